import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The forum, the quiz and 聊天交友 in the browser overlay, against the forum stand-in. */
public class ForumTest {
	GameScreen gs;

	@Test
	public void forumAndQuizThroughTheBrowser() throws Exception {
		gs = Game.start();
		// Port 0 lets the OS pick a free port; the socket is closed so ForumServer can bind that
		// port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ForumServer server = new ForumServer(port);
		GameConfig.forumUrl = "http://127.0.0.1:" + port + "/bbs/lite/";
		gs.roleName = "阿明";
		gs.loadGame(false);
		// Up to 40 rounds of 250 ms, 10 s in all, for bar 1 with the player in control (state 11,
		// control 5).
		for (int i = 0; i < 40 && !(GameScreen.screenState == 11 && GameScreen.controlState == 5); i++) {
			if (GameScreen.screenState == 92 || GameScreen.screenState == 78) {
				Game.key(5); // the new game's ticket notice and video
			}
			Game.sleep(250);
		}
		assertEquals(1, gs.currentBar);

		// 开心辞典 (bar 1's owner menu, item 4): three right answers, then the 6# link sets the score
		ownerMenu(4);
		Game.waitState(82);
		Game.key(5);
		Game.waitState(83);
		// Each answer link loads the next page; page() waits for it before the next key goes in.
		page("第1题");
		follow(1); // 大麦
		page("第2题");
		follow(2); // 法国
		page("第3题");
		follow(1); // 橡木桶
		page("答对3题，答错0题");
		follow(1); // [领取积分] 6#score 300
		assertEquals(300, gs.scores);
		long money = GameScreen.player.money;
		follow(1); // [领取300游戏币] 6#money 300, the entry below
		assertEquals(money + 300, GameScreen.player.money);
		follow(1); // [返回游戏] 9#
		// 9# closes the browser, and loadState goes to 4.
		assertEquals(4, gs.browser.loadState);
		// The quiz ends with a message from the game, which the key below closes.
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return "太简单了？去爱尔兰试试吧，那里有更多的考验等着你！".equals(gs.messageText);
			}
		}, 3000);
		Game.key(5);
		Game.waitState(11);

		// 聊天交友 (item 5): a topic, back (8#), the topic again, a reply through the text box, close (9#)
		ownerMenu(5);
		page("吧街论坛");
		follow(1);
		page("楼主:");
		follow(2); // [返回] 8#
		assertEquals("吧街论坛", gs.browser.pageLines[0][0]);
		follow(0); // the selection is back on the topic
		page("楼主:");
		follow(1); // [回复] 1#
		ForumPageView b = gs.browser;
		// [回复] hands the display to the browser's text box; the reply is typed after whatever text
		// the box already holds.
		assertSame(b.inputBox, AppMain.display.getCurrent());
		b.inputBox.setString(b.inputBox.getString() + "今晚 见 good night");
		// Submits as the OK command would: the reply is sent and the game canvas comes back.
		b.commandAction(new Command("提交", Command.OK, 1), b.inputBox);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return AppMain.display.getCurrent() == gs;
			}
		}, 3000);
		page("楼主:");
		// The new reply is the first line under 楼主, signed with the roleName set above.
		assertEquals("阿明:今晚 见 good night", b.pageLines[1][0]);

		// a page sent with no length, longer than 1024 bytes, comes in whole; [返回] 8# leads back
		server.server.createContext("/bbs/lite/long", ex -> {
			// Lines end in \007. Each post line is at least 18 UTF-8 bytes, so 100 of them go well
			// past 1024.
			StringBuffer sb = new StringBuffer("101#[返回]<link=8#>\007");
			for (int i = 1; i <= 100; i++) {
				sb.append("第" + i + "楼:今晚见\007");
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			// A length of 0 makes the body chunked, so the browser gets no declared length and has
			// to read to the end.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		b.loadUrl("long", true);
		page("[返回]");
		assertEquals("第100楼:今晚见", b.pageLines[100][0]);
		// The selection starts on [返回], so fire follows 8# back to the topic.
		Game.key(5);
		assertEquals("阿明:今晚 见 good night", b.pageLines[1][0]);
		follow(4); // [返回游戏] 9#
		assertEquals(4, b.loadState);
		assertEquals("back in the owner menu", 106, GameScreen.screenState);
		Game.key(7);
		Game.waitState(11);

		// the server down: one silent retry, then the failure page
		server.stop();
		ownerMenu(5);
		// 10 s leaves time for the silent retry against the closed port.
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return gs.browser.loadState == 1 && "加载失败！".equals(gs.browser.pageLines[0][0]);
			}
		}, 10000);
		assertEquals("[重新加载]", gs.browser.pageLines[1][0]);
		assertEquals("[返回游戏]", gs.browser.pageLines[2][0]);
		// Down to [返回游戏], then select it.
		Game.key(2);
		Game.key(5);
		assertEquals(4, gs.browser.loadState);
		assertEquals(106, GameScreen.screenState);
		Game.key(7);
	}

	/** Talks to the bar owner (sprite 1, set as the one the player walked into) and picks an item of his menu. */
	void ownerMenu(int item) {
		// Set directly instead of walking into the owner; fire then talks to him.
		GameScreen.talkTarget = 1;
		Game.key(5);
		Game.waitState(106);
		// Items are counted from 0 at the top.
		for (int i = 0; i < item; i++) {
			Game.key(2);
		}
		Game.key(5);
	}

	/** Waits until the browser shows a loaded page starting with the given line. */
	void page(final String first) {
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				ForumPageView b = gs.browser;
				return b != null && b.loadState == 1 && b.pageLines != null && b.pageLines[0][0].startsWith(first);
			}
		}, 5000);
	}

	/** Moves the selection from the top down to entry n and selects it. */
	void follow(int n) {
		for (int i = 0; i < n; i++) {
			Game.key(2);
		}
		Game.key(5);
	}
}
