import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The in-game settings and info menus, saving, and a saved role read back. */
public class InGameMenuTest {
	static GameScreen gs;

	/** loadGame from the test thread: the game loop first idles on the loading screen, so it does not walk the sprites loadGame clears. */
	static void load(boolean saved) {
		gs = Game.start();
		// Control 4 and state 13 hold the loop on the loading screen; the 150 ms let it get there
		// before loadGame clears the sprites.
		GameScreen.controlState = 4;
		GameScreen.screenState = 13;
		Game.sleep(150);
		gs.loadGame(saved);
	}

	/** No notices on the way into a scene: the 3 bonus movie tickets (92, then a video), a date (126), a used ticket (93). */
	static void noNotices() {
		gs = Game.start();
		// Clears every flag the scene entry checks, so the load goes straight to the scene.
		gs.movieBonusPending = false;
		gs.movieBonusNotice = false;
		gs.onDate = false;
		gs.ticketUsedNotice = false;
	}

	/** A new game in bar 1 (state 11, the player in control), its first tip page closed. */
	static void toScene() {
		noNotices();
		load(false);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				// controlState 5 with a scene buffer means the scene has been built.
				return GameScreen.controlState == 5 && GameScreen.sceneBuffer != null;
			}
		}, 10000);
		Game.sleep(150);
		// State 12 is a tip page, and fire closes each one.
		while (GameScreen.screenState == 12) {
			Game.key(5);
		}
		Game.waitState(11);
	}

	/** Stands the player just below (arrow 1) or left of (arrow 4) sprite n, bumps into it and talks (key 5). */
	static void talkTo(final int n, int arrow) {
		PlayerData o = GameScreen.sprites[n];
		// Below: same x, y at the sprite's y plus half its height. Left: x one sprite width to the
		// left, same y.
		GameScreen.player.x = arrow == 1 ? o.x : o.x - o.width;
		GameScreen.player.y = arrow == 1 ? o.y + o.height / 2 : o.y;
		// Cleared so the wait below only passes on a bump with sprite n.
		GameScreen.talkTarget = 0;
		Game.key(arrow);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.talkTarget == n;
			}
		}, 3000);
		// Releasing the arrow lets the player stop (state 0) before fire talks.
		gs.keyReleased(-arrow);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.player.state == 0;
			}
		}, 2000);
		Game.key(5);
	}

	static int records(String store) throws Exception {
		// Opened with create set to true, so a store that doesn't exist yet reads as 0 records and
		// is left created.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	@Test
	public void menusSaveAndSaveAndExit() throws Exception {
		toScene();
		gs.roleName = "菜单";
		// the info menu (right soft key): 显示好感度, 门票数量, 帮助, each back to the scene on a key
		int[] shown = {115, 91, 14};
		for (int i = 0; i < 3; i++) {
			Game.key(7);
			assertEquals(19, GameScreen.screenState);
			for (int k = 0; k < i; k++) {
				Game.key(2);
			}
			Game.key(5);
			assertEquals(shown[i], GameScreen.screenState);
			Game.key(5);
			assertEquals(11, GameScreen.screenState);
		}
		// the settings menu (left soft key), drawn over the scene at the top left, opens on 返回游戏
		Game.key(6);
		assertEquals(18, GameScreen.screenState);
		assertEquals("the menu's box", 827, pixel(4, 4));
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		// 保存游戏: the toast, then the scene; the role's store holds the save
		assertEquals(0, records("ROLE2菜单"));
		Game.key(6);
		// One down, from 返回游戏 to 保存游戏.
		Game.key(2);
		Game.key(5);
		// State 107 is the toast; the loop goes back to 11 on its own.
		assertEquals(107, GameScreen.screenState);
		Game.waitState(11);
		assertEquals(1, records("ROLE2菜单"));
		// 保存退出 saves what changed since and goes back to the title with its pictures
		GameScreen.player.money = 4321;
		GameScreen.titleImage = null; // 进入游戏 from the role menu drops the title pictures
		GameScreen.titlePanelImage = null;
		// Three downs reach 保存退出.
		Game.key(6);
		Game.key(2);
		Game.key(2);
		Game.key(2);
		Game.key(5);
		assertEquals(101, GameScreen.screenState);
		assertNotNull(GameScreen.titleImage);
		assertNotNull(GameScreen.titlePanelImage);
		// The saved role opens in the city (105), and money must read back 4321.
		load(true);
		Game.waitState(105);
		assertEquals(4321, GameScreen.player.money);
	}

	/** Out of a bar on the city map, the settings and info menus are painted over the city. */
	@Test
	public void menusOverTheCityAfterABar() {
		toScene();
		Game.key(2); // down onto bar 1's door
		Game.waitState(105);
		// Released so the player doesn't keep walking on the map.
		gs.keyReleased(-2);
		Game.key(6);
		assertEquals(18, GameScreen.screenState);
		assertEquals("the settings menu's box", 827, pixel(4, 4));
		// On the map the right soft key closes the settings menu, and a second press opens the
		// info menu.
		Game.key(7);
		assertEquals(105, GameScreen.screenState);
		Game.key(7);
		assertEquals(19, GameScreen.screenState);
		// The info menu's box stands lower, at 26,44.
		assertEquals("the info menu's box", 827, pixel(26, 44));
		Game.key(7);
		assertEquals(105, GameScreen.screenState);
	}

	/** Paints the screen as it stands and reads one pixel's colour. */
	static int pixel(int x, int y) {
		// Paints into an off-screen image of the canvas size, so nothing has to reach the display.
		Image shot = Image.createImage(gs.canvasWidth, gs.canvasHeight);
		gs.paint(shot.getGraphics());
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so colours compare as 0xRRGGBB.
		return px[0] & 0xffffff;
	}

	/** Every value saveGame writes comes back from loadGame(true) (the city the save opens takes 5 stamina). */
	@Test
	public void saveLayoutRoundTrip() {
		toScene();
		gs.roleName = "存档";
		// Each field gets its own value, none of them a new game's, so a dropped or swapped field
		// shows.
		PlayerData p = GameScreen.player;
		p.money = 987654;
		p.stamina = 61;
		p.charm = 62;
		p.mood = 63;
		p.affinityA = 299;
		p.affinityB = 498;
		p.affinityC = 797;
		p.hasGirlA = true;
		p.hasGirlC = true;
		gs.movieBonusPending = true;
		gs.ticketCount = 7;
		gs.bundle3Sent = 1;
		gs.bundle5Sent = 2;
		gs.tipCounter = 21;
		gs.girlsWon = 2;
		gs.mapCursorX = 111;
		gs.mapCursorY = 122;
		gs.movieBonusNotice = true;
		gs.giftsToGirlA = 3;
		gs.giftsToGirlB = 4;
		gs.giftsToGirlC = 5;
		gs.movieTickets = 23;
		gs.isEnabled = true;
		// Static settings saved with the role and read back with it.
		GameConfig.playerName = "名";
		PlayerData.userId = "12345";
		gs.saveGame();

		load(true);
		Game.waitState(105);
		Game.sleep(100);
		p = GameScreen.player;
		assertEquals(987654, p.money);
		// Stamina is 61 - 5 = 56 after the city the save opens.
		assertArrayEquals(new int[] {56, 62, 63, 299, 498, 797}, new int[] {p.stamina, p.charm, p.mood, p.affinityA, p.affinityB, p.affinityC});
		// hasGirlB is left false, so a flag read into the wrong slot shows.
		assertTrue(p.hasGirlA && !p.hasGirlB && p.hasGirlC && gs.movieBonusPending && gs.movieBonusNotice && gs.isEnabled);
		assertArrayEquals(new int[] {7, 1, 2, 21, 2, 111, 122, 3, 4, 5, 23},
				new int[] {gs.ticketCount, gs.bundle3Sent, gs.bundle5Sent, gs.tipCounter, gs.girlsWon, gs.mapCursorX, gs.mapCursorY,
						gs.giftsToGirlA, gs.giftsToGirlB, gs.giftsToGirlC, gs.movieTickets});
		assertEquals("名", GameConfig.playerName);
		assertEquals("12345", PlayerData.userId);
	}
}
