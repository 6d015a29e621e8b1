import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The canvas the game screen is built on: the screen size, the text font and the held-key flags
 * that the key handlers set and the movement code reads.
 */
public abstract class BaseCanvas extends Canvas {
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * Static, so Menu can measure text before any canvas exists.
	 */
	public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * This is taken once, when the canvas is built. A later change to textFont leaves it stale.
	 */
	public int lineHeight = textFont.getHeight();
	public boolean upPressed;
	public boolean downPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	public boolean firePressed;
	public boolean menuPressed;
	/** While set, every key is dropped. */
	public boolean inputLocked = false;

	/**
	 * The size is first read here, not in a constructor (MicroEmulator keeps the first size it
	 * reports), so the caller sees the full-screen size at once.
	 */
	public void setFullScreenMode(boolean mode) {
		super.setFullScreenMode(mode);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	}

	/**
	 * This keeps the size current after the first read, for example when the screen turns.
	 */
	protected void sizeChanged(int w, int h) {
		canvasWidth = w;
		canvasHeight = h;
	}
}
