import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's menu and dialog box: a title (wrapped over as many lines as it needs) above a grid
 * of items, rows visible at a time and cols side by side; items are numbered row by row. With no
 * items the box is a message box that shows only its wrapped title text.
 * A menu built with the constructor alone works: the sizes are worked out on the first paint.
 */
public class Menu {
	/** Told when an item is confirmed; the GameScreen constructor sets it. */
	public static GameCallback gameScreen;
	/** The items of the menu last built, refreshed or confirmed (the array itself, not a copy). */
	public static String[] items;
	/** The only action a menu reports to handleMenuAction: an item was confirmed. */
	public static final int ACTION_CONFIRM = 0;
	private static final int MARGIN = 6;

	public int selectedIndex;
	/** 0: items centred in their cells; 1: items left-aligned (price lists, role lines). */
	public int layoutMode;
	private String title;
	private String[] labels;
	String[] titleLines;
	private int x, y, width, height;
	private int rows, cols;
	int topRow;
	private int cellWidth, cellHeight, titleHeight;
	private boolean measured;

	public Menu(String title, String[] list, int x, int y, int rows, int cols, int width) {
		this.title = title;
		this.labels = list;
		this.x = x;
		this.y = y;
		// Rows and columns are at least 1, so the divisions by cols below never divide by zero.
		this.rows = rows < 1 ? 1 : rows;
		this.cols = cols < 1 ? 1 : cols;
		this.width = width;
		// Every new Menu replaces the static items at once, even before it is shown.
		items = list;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private int count() {
		return labels == null ? 0 : labels.length;
	}

	private static Font font() {
		Font f = BaseCanvas.textFont;
		return f != null ? f : Font.getDefaultFont();
	}

	/** Works out the text sizes: title lines, row height, and widens the box if the items need it. */
	public void measure() {
		Font f = font();
		int need = 0;
		for (int i = 0; i < count(); i++) {
			// The +8 gives 4 px on each side, which matches the cx + 4 text start of layoutMode 1.
			int w = f.stringWidth(labels[i].trim()) + 8;
			if (w > need) {
				need = w;
			}
		}
		// The box only grows. For example, with cols 2 and a widest label of 60 px, the need is
		// 2*60 + 12 = 132, so a width of 100 becomes 132.
		if (cols * need + 2 * MARGIN > width) {
			width = cols * need + 2 * MARGIN;
		}
		titleLines = title == null ? null : wrapText(title, width - 2 * MARGIN, f);
		// The +2 is the gap under the title that paint adds with ty += 2.
		titleHeight = titleLines == null ? 0 : titleLines.length * f.getHeight() + 2;
		// This leaves 2 px above and below the text, since paint draws it at cy + 2.
		cellHeight = f.getHeight() + 4;
		measured = true;
	}

	/** Places the cells in the box and sets the box height; keeps selectedIndex. */
	public void layout() {
		if (!measured) {
			measure();
		}
		cellWidth = (width - 2 * MARGIN) / cols;
		// The height follows the rows actually needed. For example, 5 items with cols 2 and rows 4
		// give 3 rows, not 4.
		height = 2 * MARGIN + titleHeight + visibleRows() * cellHeight;
		refresh();
	}

	/** Brings selectedIndex back into the list and scrolls it into view; makes these the items. */
	public void refresh() {
		if (labels != null) {
			items = labels;
		}
		// Order matters here. On an empty list this sets -1, and the next check lifts it to 0.
		if (selectedIndex >= count()) {
			selectedIndex = count() - 1;
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		// This scrolls just enough to show the selected row. For example, with rows 3 and the
		// selection on row 5, topRow becomes 3.
		int row = selectedIndex / cols;
		if (row < topRow) {
			topRow = row;
		}
		if (row >= topRow + rows) {
			topRow = row - rows + 1;
		}
	}

	public void show() {
		refresh();
	}

	private int totalRows() {
		// This is ceiling division: 5 items in 2 columns make 3 rows.
		return (count() + cols - 1) / cols;
	}

	private int visibleRows() {
		return totalRows() < rows ? totalRows() : rows;
	}

	/**
	 * Keys as GameScreen.handleKey passes them (absolute key codes): 1/50 up, 2/56 down, and in a
	 * grid 3/52 left, 4/54 right, all wrapping round; 5/53 confirms. Other keys are ignored.
	 */
	public void handleKey(int key) {
		int n = count();
		int i = selectedIndex;
		// Confirm works with no items too (a message box) and then reports index 0. Unlike
		// refresh, it sets items even when labels is null.
		if (key == 5 || key == Canvas.KEY_NUM5) {
			items = labels;
			if (gameScreen != null) {
				gameScreen.handleMenuAction(this, ACTION_CONFIRM, selectedIndex);
			}
			return;
		}
		if (n == 0) {
			return;
		}
		if (key == 1 || key == Canvas.KEY_NUM2) {
			i -= cols;
			if (i < 0) {
				// Up from the top row wraps to the same column in the last row. If that cell does
				// not exist, it goes one row higher. For example, 5 items in 2 columns, from index
				// 1: 1 + 2*2 = 5 is past the end, so the result is 3.
				i = selectedIndex + (totalRows() - 1) * cols;
				if (i >= n) {
					i -= cols;
				}
			}
		} else if (key == 2 || key == Canvas.KEY_NUM8) {
			i += cols;
			if (i >= n) {
				// Down past the end goes back to the same column in the top row.
				i = selectedIndex % cols;
			}
		} else if (cols > 1 && (key == 3 || key == Canvas.KEY_NUM4)) {
			// Left and right step through the flat index, so they cross row ends and wrap between
			// the first and last item.
			i = i > 0 ? i - 1 : n - 1;
		} else if (cols > 1 && (key == 4 || key == Canvas.KEY_NUM6)) {
			i = i < n - 1 ? i + 1 : 0;
		} else {
			return;
		}
		selectedIndex = i;
		refresh();
	}

	public void paint(Graphics g) {
		if (!measured) {
			measure();
		}
		// A height of 0 means layout has not run yet, as for a menu built only by its constructor.
		if (height == 0) {
			layout();
		}
		Font f = font();
		g.setFont(f);
		if (GameScreen.frameImages != null) {
			// the game's boxes: nine tiles of co.pak's /rect.png round a dark fill
			GameScreen.drawFrame(g, x, y, width, height);
		} else {
			g.setColor(827);
			g.fillRect(x, y, width, height);
		}
		int ty = y + MARGIN;
		if (titleLines != null) {
			for (int k = 0; k < titleLines.length; k++) {
				int tx = x + MARGIN;
				// A single title line is centred. A wrapped title starts at the left margin.
				if (titleLines.length == 1) {
					tx = x + (width - f.stringWidth(titleLines[k])) / 2;
				}
				// A message box has a white title and a menu has a yellow one.
				GameScreen.drawOutlinedString(g, titleLines[k], tx, ty, 0, count() == 0 ? 0xffffff : 0xffff00);
				ty += f.getHeight();
			}
			ty += 2;
		}
		for (int r = 0; r < visibleRows(); r++) {
			for (int c = 0; c < cols; c++) {
				int i = (topRow + r) * cols + c;
				if (i >= count()) {
					// Every later cell of this row is also past the end.
					break;
				}
				int cx = x + MARGIN + c * cellWidth;
				int cy = ty + r * cellHeight;
				if (i == selectedIndex) {
					g.setColor(0xff8000);
					g.fillRect(cx, cy, cellWidth, cellHeight);
				}
				String s = labels[i].trim();
				int sx = layoutMode == 1 ? cx + 4 : cx + (cellWidth - f.stringWidth(s)) / 2;
				GameScreen.drawOutlinedString(g, s, sx, cy + 2, 0, i == selectedIndex ? 0xffff00 : 0xffffff);
			}
		}
		// Small arrows at the right edge tell that more rows lie above or below.
		int ax = x + width - MARGIN - 3;
		g.setColor(0xffff00);
		if (topRow > 0) {
			g.fillTriangle(ax, ty, ax - 3, ty + 4, ax + 3, ty + 4);
		}
		if (topRow + rows < totalRows()) {
			int by = ty + visibleRows() * cellHeight;
			g.fillTriangle(ax, by, ax - 3, by - 4, ax + 3, by - 4);
		}
	}

	/** Breaks text into lines no wider than maxWidth, and at each '\n'. */
	static String[] wrapText(String text, int maxWidth, Font f) {
		Vector v = new Vector();
		int start = 0;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n') {
				v.addElement(text.substring(start, i));
				start = i + 1;
				w = 0;
				continue;
			}
			int cw = f.charWidth(ch);
			// The i > start check lets a line take one character even when that character is wider
			// than maxWidth, so every line makes progress.
			if (w + cw > maxWidth && i > start) {
				v.addElement(text.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		// An empty text gives one empty line. A trailing '\n' adds no empty last line.
		if (start < text.length() || v.size() == 0) {
			v.addElement(text.substring(start));
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}
}
