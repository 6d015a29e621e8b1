import static org.junit.Assert.*;

import org.junit.Test;

/** Every SMS purchase, answered unpaid by the billing stand-in, grants nothing. */
public class SmsPurchaseTest {
	GameScreen gs;

	void assertNothingGranted() {
		// 300 coins as set before each step, and no tickets of either kind.
		assertEquals(300, GameScreen.player.money);
		assertEquals(0, gs.ticketCount);
		assertEquals(0, gs.movieTickets);
	}

	@Test
	public void unpaidPurchasesGrantNothing() {
		InGameMenuTest.toScene();
		gs = InGameMenuTest.gs;
		GameScreen.player.money = 300;
		gs.ticketCount = 0;
		gs.movieTickets = 0;
		gs.bundle3Sent = 0;
		gs.bundle5Sent = 0;
		// 5000 coins from the settings menu: 是 (6) stays on the offer, 否 (7) back to the menu
		Game.key(6);
		// Up from 返回游戏 wraps to the last item, the 5000 coins.
		Game.key(1);
		Game.key(5);
		assertEquals(127, GameScreen.screenState);
		Game.key(6);
		assertEquals(127, GameScreen.screenState);
		Game.key(7);
		assertEquals(18, GameScreen.screenState);
		Game.key(7);
		assertEquals(11, GameScreen.screenState);
		// 20 movie tickets, offered by 观看视频 at the owner with no ticket left
		InGameMenuTest.talkTo(1, 1);
		// Three downs from 闲谈 reach 观看视频; with no ticket left it offers the 20 tickets (79).
		Game.key(2);
		Game.key(2);
		Game.key(2);
		Game.key(5);
		assertEquals(79, GameScreen.screenState);
		Game.key(6);
		assertEquals(79, GameScreen.screenState);
		Game.key(7);
		assertEquals(11, GameScreen.screenState);
		assertNothingGranted();
		// ticket bundles, offered in the city at a locked bar with no ticket: each one unpaid goes back to the city
		gs.roleName = "短信";
		// Saved and loaded back so the game opens in the city.
		gs.saveGame();
		InGameMenuTest.load(true);
		Game.waitState(105);
		Game.sleep(100);
		GameScreen.player.money = 300;
		GameScreen.openBars[3] = 0;
		for (int k = 0; k < 4; k++) {
			// The cursor is set again every round before entering the locked bar.
			gs.mapCursorX = 120;
			gs.mapCursorY = 60;
			Game.sleep(100);
			Game.key(5);
			assertEquals(87, GameScreen.screenState);
			Game.key(5);
			assertEquals(88, GameScreen.screenState);
			// k downs pick each of the four offers in turn.
			for (int i = 0; i < k; i++) {
				Game.key(2);
			}
			Game.key(5);
			assertEquals(105, GameScreen.screenState);
			GameScreen.player.money = 300; // entering a bar short of money costs mood only
			assertNothingGranted();
		}
		assertEquals("no bundle step paid", 0, gs.bundle3Sent + gs.bundle5Sent);
	}

	/** The 3 and 5 ticket bundles take 2 and 3 paid SMS; the steps paid are kept, the grant comes with the last one. */
	@Test
	public void bundleSteps() {
		InGameMenuTest.toScene();
		gs = InGameMenuTest.gs;
		GameScreen.player.money = 100;
		gs.ticketCount = 1;
		gs.movieTickets = 2;
		gs.bundle3Sent = 1;
		gs.bundle5Sent = 2;
		gs.buyBundle(1);
		// Unpaid, so the kept step counts stay at 1 and 2.
		gs.buyBundle(2);
		assertEquals(105, GameScreen.screenState);
		assertEquals(1, gs.bundle3Sent);
		assertEquals(2, gs.bundle5Sent);
		assertEquals(1, gs.ticketCount);
		// paid is static, so it is reset in finally to keep it off for the tests that follow.
		SmsPayment.paid = true;
		try {
			gs.buyBundle(1);
		} finally {
			SmsPayment.paid = false;
		}
		assertEquals(89, GameScreen.screenState);
		// The paid step is the second of 2, so the count goes back to 0 and 3 tickets come: 1 + 3
		// = 4.
		assertEquals(0, gs.bundle3Sent);
		assertEquals(4, gs.ticketCount);
		// With it come 15 movie tickets (2 + 15 = 17) and 6000 coins (100 + 6000 = 6100).
		assertEquals(17, gs.movieTickets);
		assertEquals(6100, GameScreen.player.money);
		Game.key(5);
		assertEquals(105, GameScreen.screenState);
	}
}
