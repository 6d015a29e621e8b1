/*
 * Drives Menu directly through handleKey, checking list and grid movement with wrap-around,
 * scrolling of the visible rows, the selection clamped on refresh, message box wrapping, and that
 * confirming reaches the static Menu.gameScreen callback.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
	static final String[] BARS = {"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};

	/**
	 * What the recording callback got on its last call; -1 until it is called.
	 */
	Object gotScreen;
	int gotId = -1, gotSelected = -1;
	String[] gotItems;

	/**
	 * Menu.gameScreen is static, so the stub set by a test would otherwise stay in place for later
	 * tests in the same JVM.
	 */
	@After
	public void tearDown() {
		// back to the running game's screen, if a test started it
		Menu.gameScreen = AppMain.gameScreen;
	}

	@Test
	public void movesInAList() {
		Menu m = new Menu(null, new String[] {"a", "b", "c"}, 0, 0, 3, 1, 100);
		m.handleKey(2);
		// 56 is the digit 8 and moves down like arrow 2: 0, then 1, then 2.
		m.handleKey(56);
		assertEquals(2, m.getSelectedIndex());
		m.handleKey(2);
		assertEquals("wraps to the top", 0, m.selectedIndex);
		m.handleKey(1);
		assertEquals("wraps to the bottom", 2, m.selectedIndex);
		// 50 (digit 2) moves up from 2 to 1, and the selection then stays there.
		m.handleKey(50);
		m.handleKey(4);
		m.handleKey(52);
		m.handleKey(7);
		assertEquals("left/right/7 do nothing in a list", 1, m.selectedIndex);
	}

	@Test
	public void movesInA4x2Grid() {
		Menu m = new Menu("请选择约会地点:", BARS, 0, 25, 4, 2, 70);
		// Eight items in 4 rows of 2, numbered along each row: arrow 4 moves right, from 0 to 1.
		m.handleKey(4);
		assertEquals(1, m.selectedIndex);
		m.handleKey(56);
		assertEquals(3, m.selectedIndex);
		m.handleKey(52);
		assertEquals(2, m.selectedIndex);
		// Digit 2 goes up from 2 to 0; arrow 1 from the top row lands in the same column of the
		// bottom row, 6.
		m.handleKey(50);
		m.handleKey(1);
		assertEquals("up from the top row wraps to the bottom row", 6, m.selectedIndex);
		// Digit 6 goes right to 7; arrow 2 then wraps to 1 in the top row.
		m.handleKey(54);
		m.handleKey(2);
		assertEquals("down from the bottom row wraps to the top row", 1, m.selectedIndex);
		m.handleKey(3);
		m.handleKey(3);
		assertEquals("left from 0 wraps to the last item", 7, m.selectedIndex);
		assertEquals(0, m.topRow);
	}

	@Test
	public void scrollsPastTheVisibleRows() {
		// Six items with 3 rows visible: four downs reach 4 with rows 2 to 4 shown; going up to 1
		// puts row 1 on top; wrapping from 0 to 5 shows rows 3 to 5.
		Menu m = new Menu("选择角色", new String[] {"新建角色", "1 a", "2 b", "3 c", "4 d", "5 e"}, 0, 0, 3, 1, 90);
		for (int i = 0; i < 4; i++) {
			m.handleKey(2);
		}
		assertEquals(4, m.selectedIndex);
		assertEquals(2, m.topRow);
		m.handleKey(1);
		m.handleKey(1);
		m.handleKey(1);
		assertEquals(1, m.selectedIndex);
		assertEquals(1, m.topRow);
		m.handleKey(1);
		m.handleKey(1);
		assertEquals(5, m.selectedIndex);
		assertEquals(3, m.topRow);
		m.selectedIndex = 4;
		m.refresh();
		assertEquals("refresh keeps the selection", 4, m.selectedIndex);
		// Out of range, 9 is pulled back to the last index, 5.
		m.selectedIndex = 9;
		m.refresh();
		assertEquals(5, m.selectedIndex);
	}

	@Test
	public void confirmReachesHandleMenuAction() {
		Menu.gameScreen = new GameCallback() {
			public void handleMenuAction(Object screen, int screenId, int selected) {
				gotScreen = screen;
				gotId = screenId;
				gotSelected = selected;
				gotItems = Menu.items;
			}
		};
		String[] labels = {"闲谈", "购买", "跳舞"};
		Menu m = new Menu(null, labels, 0, 50, 3, 1, 90);
		// Built after m, so the check below shows that confirming m leaves m's own labels in
		// Menu.items.
		new Menu(null, new String[] {"x"}, 0, 0, 1, 1, 50);
		m.handleKey(2);
		m.handleKey(2);
		// 53 is the digit 5 and confirms like fire.
		m.handleKey(53);
		assertSame(m, gotScreen);
		assertEquals(Menu.ACTION_CONFIRM, gotId);
		assertEquals(2, gotSelected);
		assertSame("Menu.items holds the confirmed menu's items", labels, gotItems);
		gotScreen = null;
		new Menu("确定删除", new String[] {"   否", "   是"}, 80, 120, 2, 1, 95).handleKey(5);
		assertEquals(0, gotSelected);
		assertNotNull(gotScreen);
	}

	@Test
	public void messageBoxWrapsItsText() {
		// Text measuring and painting need the emulated device's fonts and images.
		Emu.init();
		String text = "当前门票剩余量为0，无法进入！门票大酬宾活动正在进行中…";
		Menu m = new Menu(text, null, 10, 10, 1, 1, 100);
		m.measure();
		m.layout();
		assertTrue(m.titleLines.length > 1);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < m.titleLines.length; i++) {
			// Each line fits the width of 100 less 12.
			assertTrue(BaseCanvas.textFont.stringWidth(m.titleLines[i]) <= 100 - 12);
			all.append(m.titleLines[i]);
		}
		assertEquals(text, all.toString());
		m.handleKey(2);
		// Moving and painting a box with no items must not throw.
		m.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
	}
}
