import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** In a bar: the owner's menu, gambling with a guest, the bartender job, the girls. */
public class BarTest {
	/**
	 * Shared by the helpers. Each test sets them through toBar or rules.
	 */
	static GameScreen gs;
	static PlayerData p;

	/** A new game in bar 1 (state 11, the player in control), the player's stats set. */
	static void toBar(int money, int charm, int mood) {
		InGameMenuTest.toScene();
		gs = InGameMenuTest.gs;
		p = GameScreen.player;
		p.money = money;
		p.charm = charm;
		p.mood = mood;
		p.stamina = 50;
	}

	/** Walks into sprite n (1 owner, 2 guest, 3 girl) from below and presses 5: its script opens its menu. */
	static void talkTo(int n) {
		InGameMenuTest.talkTo(n, 1);
		// This waits until the script leaves state 11, for at most 3 s.
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.screenState != 11;
			}
		}, 3000);
	}

	/** Picks item i of the menu on screen (it opens on item 0) and confirms. */
	static void pick(int i) {
		for (int k = 0; k < i; k++) {
			// Key 2 moves down, which in a one-column menu is the next item.
			Game.key(2);
		}
		Game.key(5);
	}

	static void waitFor(final Game.Check c) {
		// The long timeout covers animations such as the video and the dice roll.
		Game.waitFor(c, 30000);
	}

	/** For the rule tests: the game's screen and a player (none before the first game). */
	static void rules() {
		gs = Game.start();
		// A player built at 0,0 starts with stamina 100 and mood 100.
		if (GameScreen.player == null) {
			GameScreen.player = new PlayerData(0, 0);
		}
		p = GameScreen.player;
	}

	/**
	 * This takes the first GameScreen method with this name and argument count, private ones
	 * included. Overloads with the same count are not told apart.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(gs, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void ownerChatShopWorkVideoDance() {
		toBar(1000, 32, 60); // pay = computePayout(x) = 2x at charm 32, mood 40..80
		talkTo(1);
		assertEquals(106, GameScreen.screenState);
		pick(0); // 闲谈
		assertEquals(12, GameScreen.screenState);
		assertEquals("酒吧老板:", gs.pageTitle);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);

		talkTo(1);
		pick(1); // 购买: bar 1's list opens on 啤酒－－50元
		assertEquals(110, GameScreen.screenState);
		Game.key(5);
		assertEquals(12, GameScreen.screenState);
		// The beer costs 50: 1000 - 50 = 950. Stamina goes from 50 to 55 and mood from 60 to 61.
		assertEquals(950, p.money);
		assertEquals(55, p.stamina);
		assertEquals(61, p.mood);
		for (String line : GameScreen.pageLines) { // the receipt ends inside its frame, right of the owner's portrait
			// Text starting 15 px plus the portrait width in must end by canvasWidth - 10.
			assertTrue(line, 15 + GameScreen.ownerHeadImage.getWidth() + BaseCanvas.textFont.stringWidth(line) <= gs.canvasWidth - 10);
		}
		Game.key(5);

		gs.movieTickets = 1;
		talkTo(1);
		pick(3); // 观看视频: a movie ticket is spent
		assertEquals(78, GameScreen.screenState);
		assertEquals(0, gs.movieTickets);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		// The video adds 10 stamina (55 to 65), 1 charm and 2 mood.
		assertEquals(65, p.stamina);
		assertEquals(33, p.charm);
		assertEquals(63, p.mood);
		// the TV slides in, frames /I0../I38 of image1.pak play twice, then state 81 slides it out
		waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.screenState == 81;
			}
		});
		assertEquals(2, gs.videoLoops);
		assertNotNull(gs.videoFrame);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		assertFalse(gs.tvShown);

		talkTo(1);
		pick(2); // 跳舞
		assertEquals(109, GameScreen.screenState);
		Game.key(5);
		Game.key(5);
		assertEquals(62, gs.workStep);
		// Starting at the last arrow keeps the test from playing the whole dance.
		gs.arrowCount = 20; // the last of the 21 arrows
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.workStep == 63;
			}
		});
		long money = p.money;
		int earned = gs.workScore;
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		assertEquals(money + earned, p.money);
		// The dance costs 10 stamina: 65 to 55.
		assertEquals(55, p.stamina);

		// work in a bar whose owner offers jobs (bar 2's menu: 闲谈 购买 工作 聊天交友)
		gs.currentBar = 2;
		gs.jobOffer = 3;
		p.charm = 32;
		gs.hasWorked = false;
		money = p.money;
		talkTo(1);
		pick(2);
		assertEquals(117, GameScreen.screenState);
		assertEquals(2, gs.jobType); // 推销啤酒: stamina 30, pay computePayout(100)
		Game.key(5);
		assertEquals(118, GameScreen.screenState);
		// At charm 32 and mood 63 the pay is 2 x 100 = 200. Stamina drops by 30, from 55 to 25.
		assertEquals(money + 200, p.money);
		assertEquals(25, p.stamina);
		Game.key(5);
		assertEquals("3.5 s of work first", 118, GameScreen.screenState);
		Game.sleep(3500);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		talkTo(1);
		pick(2);
		assertEquals("once a visit", 12, GameScreen.screenState);
		assertEquals(money + 200, p.money);
		Game.key(5);
	}

	@Test
	public void gamblingDiceCardsDarts() {
		toBar(5000, 50, 60);
		talkTo(2); // bar 1's guest: 闲谈 / 玩骰子
		assertEquals(106, GameScreen.screenState);
		int stamina = p.stamina; // a guest's talk may cost 1
		pick(1);
		assertEquals(108, GameScreen.screenState);
		assertEquals(1, gs.miniGame);
		Game.key(5);
		assertEquals(51, gs.gameStep);
		// This moves the cursor to the third of the five digits. The two presses of key 1 below
		// make it 2, for a bet of 00200.
		while (gs.digitIndex != 2) {
			Game.key(4);
		}
		Game.key(1);
		Game.key(1); // bet 00200
		Game.key(5);
		assertEquals(200, gs.bet);
		assertEquals(4800, p.money);
		Game.key(3); // 大
		Game.key(5);
		assertEquals(53, gs.gameStep);
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.gameStep == 54;
			}
		});
		int sum = gs.diceValues[0] + gs.diceValues[1] + gs.diceValues[2];
		// A sum over 7 wins on 大 and pays double the stake: 4800 + 400 = 5200.
		assertEquals(sum > 7 ? 0 : 1, gs.resultIndex);
		assertEquals(sum > 7 ? 5200 : 4800, p.money);
		Game.key(5); // another bet: 0 is refused (55), back to the digits after a second
		Game.key(5);
		assertEquals(55, gs.gameStep);
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.gameStep == 51;
			}
		});
		Game.key(7);
		assertEquals(11, GameScreen.screenState);
		// stamina was read after the talk, so only the dice session's cost shows here.
		assertEquals(stamina - 2, p.stamina);

		// cards (a guest whose script says game 2): a red card pays 4x the stake taken
		gs.executeCommand("chat 客人,要不要来玩两把?,2");
		long money = p.money;
		pick(1);
		Game.key(5);
		while (gs.digitIndex != 1) {
			Game.key(4);
		}
		Game.key(1); // bet 01000
		Game.key(5);
		assertEquals(money - 1000, p.money);
		Game.key(4);
		Game.key(5);
		assertEquals(54, gs.gameStep);
		// The 1000 stake goes when the bet is placed. A win pays back 4000, for 3000 net.
		assertEquals(gs.resultIndex == 0 ? money + 3000 : money - 1000, p.money);
		Game.key(7);

		// darts (game 3): three throws each, 100 a ring of the difference
		gs.executeCommand("chat 客人,要不要来玩两把?,3");
		money = p.money;
		stamina = p.stamina;
		pick(1);
		Game.key(5);
		assertEquals(56, gs.gameStep);
		for (int i = 0; i < 3; i++) {
			Game.key(5); // across
			Game.key(5); // down: the dart lands
			assertEquals(54, gs.gameStep);
			// The throws left count down 2, 1, 0.
			assertEquals(2 - i, gs.dartsLeft);
			Game.key(5);
		}
		assertEquals(53, gs.gameStep);
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.animStep > 15;
			}
		});
		Game.key(5);
		assertEquals(58, gs.gameStep);
		int[] a = gs.playerThrows, b = gs.rivalThrows;
		assertEquals(a[0] + a[1] + a[2] - b[0] - b[1] - b[2], gs.dartMargin);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		// Each ring of margin is worth 100, and a negative margin costs money.
		assertEquals(money + gs.dartMargin * 100, p.money);
		assertEquals(stamina - 5, p.stamina);
	}

	/** Holds 5 on the bottle under the cursor until it holds n parts (the loop pours one a frame). */
	static void pour(final int n) {
		Game.key(5);
		// Polling every 2 ms stops the pour close to n. keyReleased ends the hold that key 5
		// began.
		while (gs.workStep == 62 && new int[] {gs.pouredA, gs.pouredB, gs.pouredC}[GameScreen.cursor] < n) {
			Game.sleep(2);
		}
		gs.keyReleased(-5);
	}

	@Test
	public void bartenderPours() {
		toBar(100, 10, 60); // charm 16 or less, mood 40..80: the pay is the score
		gs.currentBar = 2;
		gs.jobOffer = 1;
		gs.hasWorked = false;
		talkTo(1);
		pick(2); // 工作: 调酒师
		assertEquals(113, GameScreen.screenState);
		Game.key(5);
		Game.key(5);
		assertEquals(62, gs.workStep);
		// The ratio parts add up to 10, and 10 x 4 = 40 parts.
		int[] want = {gs.targetA * 4, gs.targetB * 4, gs.targetC * 4}; // the ratio on the left, 40 parts in all
		pour(want[0]);
		Game.key(2);
		pour(want[1]);
		Game.key(2);
		pour(40); // pouring stops by itself at 40 parts in all
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.workStep == 63;
			}
		});
		int[] got = {gs.pouredA, gs.pouredB, gs.pouredC};
		assertEquals(40, got[0] + got[1] + got[2]);
		// For example, want 16/12/12 and get 17/12/11: 170 - 16 - 0 - 8 = 146, plus 10 for the
		// exact second bottle, gives 156.
		int score = 170 - 16 * Math.abs(got[0] - want[0]) - 8 * Math.abs(got[1] - want[1]) - 8 * Math.abs(got[2] - want[2]);
		for (int i = 0; i < 3; i++) {
			score += got[i] == want[i] ? 10 : 0;
		}
		assertEquals(Math.max(score, 0), gs.workScore);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		assertEquals(100 + Math.max(score, 0), p.money);
		// The job costs 15 stamina: 50 to 35.
		assertEquals(35, p.stamina);
	}

	@Test
	public void girlMeetChatDrinkGiftGameDate() {
		toBar(5000, 50, 60);
		gs.introTalk = false; // bar 1's first talk with her is done (the city clears it)
		talkTo(3); // 拜金女: 要请美女喝酒吗?
		assertEquals(111, GameScreen.screenState);
		Game.key(5);
		assertEquals(112, GameScreen.screenState);
		assertTrue(p.hasGirlA);
		// The drink costs 50 and adds 1 charm.
		assertEquals(4950, p.money);
		assertEquals(51, p.charm);
		Game.key(5);

		talkTo(3);
		assertEquals(114, GameScreen.screenState);
		assertEquals(2, gs.girlMenuItems.length); // 聊天, 请喝酒
		pick(0);
		pick(1); // topic 房产: she likes it
		assertEquals(124, GameScreen.screenState);
		Game.sleep(3000);
		assertEquals(124, GameScreen.screenState);
		Game.waitState(12);
		assertEquals(GameScreen.chatReplies[0], gs.pageLines[0]);
		assertEquals(2, p.affinityA);
		// A chat adds 2 affinity and costs 2 stamina.
		assertEquals(48, p.stamina);
		Game.key(5);
		talkTo(3);
		pick(0);
		assertEquals("one chat a visit", "我们今天聊了很久了！", gs.pageLines[0]);
		Game.key(5);

		talkTo(3);
		pick(1);
		pick(4); // 人头马－220元
		Game.waitState(12);
		assertEquals(5, p.affinityA);
		// 4950 - 220 = 4730. The drink adds 3 affinity.
		assertEquals(4730, p.money);
		Game.key(5);

		p.affinityA = 120; // 120/3 = 40: a game entry and a gift
		talkTo(3);
		assertEquals("聊天 请喝酒 玩游戏 送礼物", String.join(" ", gs.girlMenuItems));
		pick(3);
		pick(4); // 珠宝－330元
		assertEquals(12, GameScreen.screenState);
		assertEquals(124, p.affinityA);
		// 4730 - 330 = 4400. The gift adds 4 affinity.
		assertEquals(4400, p.money);
		Game.key(5);

		// darts with her: her reply in the box, then 5 settles her favour
		talkTo(3);
		pick(2);
		pick(2); // 玩飞标
		assertTrue(gs.withGirl);
		Game.key(5);
		for (int i = 0; i < 3; i++) {
			Game.key(5);
			Game.key(5);
			Game.key(5);
		}
		waitFor(new Game.Check() {
			public boolean ok() {
				return gs.animStep > 15;
			}
		});
		Game.key(5);
		Game.sleep(200);
		assertEquals(108, GameScreen.screenState);
		assertEquals(58, gs.gameStep);
		int stamina = p.stamina;
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		// Darts with her add 3 affinity on a win and take 2 on a loss. A tie leaves it at 124.
		assertEquals(gs.dartMargin > 0 ? 127 : gs.dartMargin < 0 ? 122 : 124, p.affinityA);
		assertFalse(gs.withGirl);
		assertEquals(stamina - 5, p.stamina);

		// a date at 哈瓦那 (bar 3) while it is closed (bar 2 open): the bar is not open yet
		p.affinityA = 299;
		gs.openBars[2] = 1;
		gs.openBars[3] = 0;
		talkTo(3);
		pick(3); // 约会
		Game.key(2);
		Game.key(5);
		assertEquals(12, GameScreen.screenState);
		assertEquals("您还没有开启该酒吧!", gs.pageLines[0]);
		Game.key(5);
		assertFalse(gs.onDate); // the refused date ends: the next bar entered is no date show
		// open, the date takes her to the cap: the stage advances to the pictures
		gs.openBars[3] = 1;
		talkTo(3);
		pick(3); // 约会
		assertEquals(123, GameScreen.screenState);
		Game.key(2);
		Game.key(5);
		Game.waitState(126);
		assertEquals(3, gs.currentBar);
		long money = p.money;
		stamina = p.stamina;
		int won = gs.girlsWon;
		Game.key(5);
		Game.sleep(3500);
		Game.key(5);
		assertEquals(103, GameScreen.screenState);
		assertEquals(300, p.affinityA);
		// The date costs 1000 money and 20 stamina, and affinity stops at the cap of 300.
		assertEquals(money - 1000, p.money);
		assertEquals(stamina - 20, p.stamina);
		assertEquals(won + 1, gs.girlsWon);
		assertNotNull(GameScreen.wonImage1);
		Game.sleep(3100);
		Game.key(6); // 继续游戏
		assertEquals(11, GameScreen.screenState);
	}

	@Test
	public void payoutFollowsMoodAndCharmAndStatsAreClamped() throws Exception {
		rules();
		int[][] cases = { // mood, charm, computePayout(100)
				{30, 10, 80}, {60, 16, 100}, {90, 10, 120}, {60, 32, 200}, {90, 50, 375}, {30, 50, 250}};
		for (int[] c : cases) {
			p.mood = c[0];
			p.charm = c[1];
			assertEquals(c[2], call("computePayout", 100));
		}
		p.money = 10;
		// 10 - 11 clamps to 0, and 1000000 clamps to 999999.
		call("addMoney", -11);
		assertEquals(0, p.money);
		call("addMoney", 1000000);
		assertEquals(999999, p.money);
		for (String s : new String[] {"adjustStamina", "adjustCharm", "adjustMood"}) {
			// 200 clamps to 100, -250 clamps to 0, and +30 then gives 30.
			call(s, 200);
			call(s, -250);
			call(s, 30);
		}
		assertEquals(30, p.stamina);
		assertEquals(30, p.charm);
		assertEquals(30, p.mood);
	}

	@Test
	public void affinityCapsOncePerGirlThenThePageAdvancesTheStage() throws Exception {
		toBar(0, 0, 60);
		String[] add = {"addAffinityA", "addAffinityB", "addAffinityC"};
		int[] cap = {300, 500, 800};
		for (int i = 0; i < 3; i++) {
			gs.stageUpPending = false;
			call(add[i], -5);
			// -5 first clamps to 0, so cap - 1 lands one below the cap.
			call(add[i], cap[i] - 1);
			assertFalse(gs.stageUpPending);
			call(add[i], 10);
			assertTrue(gs.stageUpPending);
			gs.stageUpPending = false;
			call(add[i], 10);
			assertFalse("only the step that reaches the cap", gs.stageUpPending);
		}
		assertEquals(300, p.affinityA);
		assertEquals(500, p.affinityB);
		assertEquals(800, p.affinityC);
		int won = gs.girlsWon;
		gs.stageUpPending = true; // a girl's reply page closed at the cap
		gs.showPage("拜金女：", "哈，你还算了解我！", 1);
		Game.key(5);
		assertEquals(103, GameScreen.screenState);
		assertEquals(won + 1, gs.girlsWon);
		Game.key(7);
		assertEquals("keys wait 3 s", 103, GameScreen.screenState);
	}

	@Test
	public void dartRingsDealerThrowsAndDiceSettle() throws Exception {
		rules();
		assertEquals(10, call("ringScore", 41, 49)); // the cursor over the bull
		assertEquals(8, call("ringScore", 21, 49)); // 20 px off
		assertEquals(3, call("ringScore", 0, 0)); // a corner still scores the outer ring
		for (int i = 0; i < 200; i++) {
			int s = (Integer) call("rollScore");
			assertTrue(s >= 3 && s <= 10);
		}
		// the roll settles 2.5 s after it started: over 7 with 大 (cursor 1), up to 7 with 小 (2)
		Image screen = Image.createImage(176, 220), cup = Image.createImage(56, 62);
		// Each row holds three dice, the cursor, and 1 when the bet wins. A sum of 8 on 大 wins, 7
		// on 大 loses, 7 on 小 wins, and 15 on 小 loses.
		int[][] rolls = {{2, 3, 3, 1, 1}, {2, 3, 2, 1, 0}, {2, 3, 2, 2, 1}, {5, 5, 5, 2, 0}};
		for (int[] r : rolls) {
			gs.withGirl = false;
			GameScreen.cupFrames = new Image[] {cup};
			gs.diceValues = new int[] {r[0], r[1], r[2]};
			GameScreen.cursor = r[3];
			gs.bet = 100;
			// The roll started 3 s ago, past the 2.5 s settle time, so one draw settles it.
			gs.animStartTime = System.currentTimeMillis() - 3000;
			p.money = 0;
			call("drawDiceShake", screen.getGraphics());
			assertEquals(54, gs.gameStep);
			assertEquals(r[4] == 1 ? 0 : 1, gs.resultIndex);
			// From a balance of 0, a won bet of 100 pays back 200.
			assertEquals(r[4] == 1 ? 200 : 0, p.money);
		}
	}
}
