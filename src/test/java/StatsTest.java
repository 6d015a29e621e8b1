import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Stats over time, the low stat tips, game over, the result and credits. */
public class StatsTest {
	GameScreen gs;

	static void waitFrame(final int tick) {
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				// Strictly past tick, so at least one frame's decay has run after the values were
				// set.
				return GameScreen.frameTick > tick;
			}
		}, 5000);
	}

	/**
	 * Joins the page's lines to compare them with one tipTexts entry.
	 */
	static String page() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < GameScreen.pageLines.length; i++) {
			b.append(GameScreen.pageLines[i]);
		}
		return b.toString();
	}

	@Test
	public void gameOverThenResultAndCredits() {
		InGameMenuTest.toScene();
		gs = InGameMenuTest.gs;
		// no stamina and the mood running out: game over, any key after a moment leads to the title
		GameScreen.player.stamina = 0;
		GameScreen.player.mood = 1;
		// 2040 + 8 = 2048 = 32 x 64. Mood 1 drops to 0 there, and with stamina 0 the game ends
		// (102).
		GameScreen.frameTick = 2040; // mood drops at the next multiple of 64
		Game.waitState(102);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return gs.gameOverTicks > 5;
			}
		}, 3000);
		GameScreen.titleImage = null; // as after 进入游戏 from the role menu
		Game.key(5);
		assertEquals(101, GameScreen.screenState);
		assertNotNull(GameScreen.titleImage);

		// a girl's affinity at its cap: the next page closed shows the result, 7 (完成游戏) the credits
		InGameMenuTest.toScene();
		gs.roleName = "完成";
		gs.stageUpPending = true;
		InGameMenuTest.talkTo(1, 1);
		assertEquals(106, GameScreen.screenState);
		Game.key(5); // 闲谈
		assertEquals(12, GameScreen.screenState);
		Game.key(5);
		assertEquals(103, GameScreen.screenState);
		assertEquals(1, gs.girlsWon);
		Game.sleep(3100);
		// the white fade has cleared: the soft keys' red prompts (继续游戏, 完成游戏) stand at the bottom
		Image shot = Image.createImage(gs.canvasWidth, gs.canvasHeight);
		gs.paint(shot.getGraphics());
		int[] row = new int[gs.canvasWidth * 20];
		// A 20-row strip from y 285, near the bottom of the 320-high screen.
		shot.getRGB(row, 0, gs.canvasWidth, 0, 285, gs.canvasWidth, 20);
		int red = 0;
		for (int i = 0; i < row.length; i++) {
			// Counts the pixels that read as red: red over 180, green and blue under 80.
			red += (row[i] >> 16 & 0xff) > 180 && (row[i] >> 8 & 0xff) < 80 && (row[i] & 0xff) < 80 ? 1 : 0;
		}
		assertTrue("the prompts show", red > 50);
		Game.key(7);
		assertEquals(15, GameScreen.screenState);
		int y = gs.creditsY;
		Game.sleep(300);
		// creditsY falls over time as the text moves up.
		assertTrue("the credits scroll up", gs.creditsY < y);
		Game.key(5);
		assertEquals(101, GameScreen.screenState);
		gs.roleName = "完成";
		InGameMenuTest.load(true);
		Game.waitState(105);
		assertEquals("the finished game was saved", 1, gs.girlsWon);
	}

	/** Short of money (under 10): mood -1 every 128 frames, charm -1 at frame 30 of 256; short of stamina: mood -1 every 64, charm -1 at 100 of 128; over only with stamina and mood at 0. */
	@Test
	public void decayAndGameOverCondition() {
		InGameMenuTest.toScene();
		PlayerData p = GameScreen.player;
		p.money = 5;
		p.mood = 50;
		p.charm = 50;
		// 1024 = 8 x 128 lies in the frames run, so mood drops once; none of them is frame 30 of
		// 256.
		GameScreen.frameTick = 1022;
		waitFrame(1025);
		assertEquals(49, p.mood);
		assertEquals(50, p.charm);
		// 1310 = 5 x 256 + 30, so charm drops; no multiple of 128 lies in between.
		GameScreen.frameTick = 1308;
		waitFrame(1311);
		assertEquals(49, p.mood);
		assertEquals(49, p.charm);
		p.money = 100;
		p.stamina = 5;
		// 1344 = 21 x 64, so mood drops with stamina short.
		GameScreen.frameTick = 1342;
		waitFrame(1345);
		assertEquals(48, p.mood);
		assertEquals(49, p.charm);
		// 1380 = 10 x 128 + 100, so charm drops.
		GameScreen.frameTick = 1378;
		waitFrame(1381);
		assertEquals(48, p.mood);
		assertEquals(48, p.charm);
		p.mood = 0;
		Game.sleep(300);
		// Mood 0 alone does not end the game.
		assertEquals("stamina left: not over", 11, GameScreen.screenState);
		p.stamina = 0;
		Game.waitState(102);
	}

	/** Past the first tips, entering a scene short of money shows the money tip; short of stamina (money kept) the stamina tip. */
	@Test
	public void lowMoneyAndStaminaTips() {
		for (int i = 0; i < 2; i++) {
			gs = Game.start();
			gs.movieBonusPending = false;
			gs.movieBonusNotice = false;
			gs.onDate = false;
			gs.ticketUsedNotice = false;
			// Past the first tips, so the tip shown depends on money and stamina.
			gs.tipCounter = 9;
			InGameMenuTest.load(false); // a new role: no money, full stamina
			if (i == 1) {
				GameScreen.player.money = 500;
				GameScreen.player.stamina = 7;
			}
			Game.waitState(12);
			// tipTexts[6] is the money tip and tipTexts[5] the stamina tip.
			assertEquals(GameScreen.tipTexts[6 - i], page());
			Game.key(5);
			assertEquals(11, GameScreen.screenState);
		}
	}
}
