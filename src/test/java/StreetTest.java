import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** A new game in bar 1 (walking, talking, the door) and entering the bars from the city map. */
public class StreetTest {
	GameScreen gs = Game.start();

	/** Holds an arrow until the check holds, lets it go and waits until the player stands still. */
	void hold(int arrow, Game.Check until) {
		// The arrow is released by its negated key code. The wait is capped at 8000 ms, and the
		// 200 ms pause lets the last step finish before the caller reads the position.
		Game.key(arrow);
		Game.waitFor(until, 8000);
		gs.keyReleased(-arrow);
		Game.sleep(200);
	}

	Game.Check state(final int s) {
		return new Game.Check() {
			public boolean ok() {
				return GameScreen.screenState == s;
			}
		};
	}

	Game.Check talkTarget(final int n) {
		return new Game.Check() {
			public boolean ok() {
				return GameScreen.talkTarget == n;
			}
		};
	}

	/** True once the player has not moved for a while (blocked). */
	Game.Check stopped() {
		return new Game.Check() {
			int x = -1, y = -1, same;

			public boolean ok() {
				// This counts polls in a row with an unchanged position. The first poll never
				// counts because x and y start at -1, and the check holds after 26 equal polls. It
				// keeps state, so each hold needs a fresh one.
				same = GameScreen.player.x == x && GameScreen.player.y == y ? same + 1 : 0;
				x = GameScreen.player.x;
				y = GameScreen.player.y;
				return same > 25;
			}
		};
	}

	/** Waits until the scene script has run, closing the tip and notice pages on the way. */
	void waitScene() {
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				// State 13 still counts as busy. Only once it has passed does 5 close the tip and
				// notice pages.
				return GameScreen.controlState == 5 && GameScreen.sceneBuffer != null && GameScreen.screenState != 13;
			}
		}, 10000);
		Game.sleep(150);
		// This loop has no bound: it keeps pressing 5 for as long as state 11 does not come.
		while (GameScreen.screenState != 11) {
			Game.key(5);
		}
	}

	/** A new game in bar 1, loaded as the role menu loads it. */
	void newGame() {
		InGameMenuTest.toScene();
	}

	@Test
	public void newGameWalkTalkAndLeave() throws Exception {
		if (GameScreen.screenState != 101) {
			gs.enterTitle();
			Game.waitState(101);
		}
		// Key 1 moves the selection up, so this ends on the first title item.
		while (gs.titleMenu.getSelectedIndex() != 0) {
			Game.key(1);
		}
		InGameMenuTest.noNotices();
		Game.key(5); // 开始游戏 -> role list
		Game.key(5); // 新建角色
		gs.nameField.setString("阿六");
		gs.commandAction(gs.okCommand, null);
		// Row 0 of the role list is 新建角色 and the newest role is row 1, so one step down reaches
		// the role just made.
		Game.key(2); // the new role
		Game.key(5);
		Game.key(5); // 进入游戏: a new role runs /1.s
		waitScene();
		assertEquals(1, gs.currentBar);
		assertEquals(5, GameScreen.spriteCount); // player, owner, guest, girl, song stand
		// This is the start cell that /1.s gives a new role.
		assertEquals(103, GameScreen.player.x);
		assertEquals(236, GameScreen.player.y);
		// the guest walks about on his own; then he is made to stand, so he does not get in the way
		final PlayerData guest = GameScreen.sprites[2];
		final int gx = guest.x, gy = guest.y;
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return guest.x != gx || guest.y != gy;
			}
		}, 20000);
		// The guest's position is taken first, and he is stopped only after he has been seen to
		// move on his own.
		guest.index = 11;
		guest.setState((byte) 0);

		// right until the wall: column 10 (x 210..230) is wall, the player's point (x + 12) stops at 209
		hold(4, stopped());
		// Worked: the wall starts at x 210, so the player's point stops at 209 and his x at 209 -
		// 12 = 197.
		assertEquals(209 - 12, GameScreen.player.x);
		// back under the girl (x 166), up into her, and her intro talk: 14 pages, then bar 2 opens for good
		hold(3, new Game.Check() {
			public boolean ok() {
				return GameScreen.player.x <= 175;
			}
		});
		hold(1, talkTarget(3));
		Game.key(5);
		assertEquals(111, GameScreen.screenState);
		for (int i = 0; i < 14; i++) {
			Game.key(5);
		}
		assertEquals(11, GameScreen.screenState);
		// The open flag is also written to byte 2 of BUY2's record 1, which the next lines read
		// back.
		assertEquals(1, gs.openBars[2]);
		RecordStore rs = RecordStore.openRecordStore("BUY2", false);
		assertEquals(1, rs.getRecord(1)[2]);
		rs.closeRecordStore();

		// left to the owner's and the door's column, up into him: 5 opens the bar menu
		hold(3, new Game.Check() {
			public boolean ok() {
				return GameScreen.player.x <= 113;
			}
		});
		hold(1, talkTarget(1));
		Game.key(5);
		assertEquals(106, GameScreen.screenState);
		assertNotNull(gs.ownerMenu);
		Game.key(7);
		assertEquals(11, GameScreen.screenState);

		// down onto the door cell: out.s takes the player to the city map
		hold(2, state(105));
		assertNotNull(gs.cityMapImage);
	}

	/** Holds arrows on the city map until the cursor is over the bar. */
	void cursorTo(final int bar, int arrowX, int arrowY) {
		// The index is the bar number, and only bars 1, 2, 3, 7 and 8 have an x. The cursor counts
		// as there within 10 px.
		final int x = new int[] {0, 20, 60, 120, 0, 0, 0, 110, 30}[bar];
		hold(arrowX, new Game.Check() {
			public boolean ok() {
				return Math.abs(gs.mapCursorX - x) <= 10;
			}
		});
		// The vertical arrow is held until the hovered bar becomes currentBar.
		hold(arrowY, new Game.Check() {
			public boolean ok() {
				return gs.currentBar == bar;
			}
		});
	}

	static int bought(int bar) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("BUY2", true);
		// Opening with true creates BUY2 when it is missing, so a store with no record reads as
		// not bought.
		int b = rs.getNumRecords() > 0 ? rs.getRecord(1)[bar] : 0;
		rs.closeRecordStore();
		return b;
	}

	@Test
	public void enterBarsFromTheCityMap() throws Exception {
		newGame();
		hold(2, state(105)); // out of bar 1's door
		// Bar state and cursor are set directly, so the test does not depend on what earlier tests
		// left.
		gs.openBars[2] = 1; // opened by the girl's intro in bar 1 (unlockReward(2))
		gs.openBars[3] = 0;
		gs.openBars[8] = 0;
		gs.ticketCount = 1; // tickets come only by SMS, which the stand-in never pays
		gs.mapCursorX = 20;
		gs.mapCursorY = 180;

		// bar 3 is closed: the ticket dialog; 取消 keeps the ticket, 确定 uses it
		cursorTo(3, 4, 1);
		Game.key(5);
		assertEquals(86, GameScreen.screenState);
		// Key 4 moves to 取消 before 5 is pressed, so the ticket must still be 1 afterwards.
		Game.key(4);
		Game.key(5);
		assertEquals(105, GameScreen.screenState);
		assertEquals(1, gs.ticketCount);
		Game.key(5);
		// The city music is kept here so that entering the bar can be shown to swap the player.
		MidiPlayer cityMusic = gs.music;
		Game.key(5);
		assertEquals(0, gs.ticketCount);
		assertEquals(1, bought(3));
		waitScene();
		assertEquals(3, gs.currentBar);
		assertEquals(3, gs.mapNumber); // map /3.m from /3.pak
		assertEquals("/3.pak", gs.loadedPack);
		assertNotSame(cityMusic, gs.music);

		// BUY2 keeps it open: in again without a ticket
		hold(2, state(105));
		cursorTo(3, 4, 1); // the held arrow may have moved the cursor on
		Game.key(5);
		waitScene();
		assertEquals(3, gs.currentBar);
		hold(2, state(105));

		// bar 8 stays locked until the other bars are open; with no ticket every closed bar says so
		gs.ticketCount = 1;
		cursorTo(8, 3, 2);
		Game.key(5);
		assertEquals(90, GameScreen.screenState);
		// The first 5 closes the locked notice (90). The ticket is then zeroed, so the second
		// press gives 87, which shows that the no-ticket page comes before the locked check.
		Game.key(5);
		gs.ticketCount = 0;
		Game.key(5);
		assertEquals(87, GameScreen.screenState);
		Game.key(5); // the SMS offer (88): its first item is refused unpaid, back to the map
		Game.key(5);
		assertEquals(105, GameScreen.screenState);
		assertEquals(0, gs.ticketCount);

		// bar 2 (y 204..270, below the 176x220 screen's cursor limit of 200) is open: in without a ticket
		cursorTo(2, 4, 2);
		Game.key(5);
		waitScene();
		assertEquals(2, gs.currentBar);
		assertEquals("/2.pak", gs.loadedPack);
	}

	/** A sprite of the player's size whose point (x + 12, y + 16) stands at (px, py), facing 1 up, 2 left, 5 right or 6 down; not on the map's sprite list. */
	static PlayerData probe(int px, int py, int facing) {
		PlayerData p = new PlayerData(px - 12, py - 16);
		p.width = 24;
		p.height = 32;
		p.facing = facing;
		return p;
	}

	@Test
	public void wallsAndTheCounterGap() {
		if (GameScreen.screenState != 11 || gs.currentBar != 1) {
			newGame();
		}
		// bar 1's map on 240x320: 11 x 13 cells of 21 x 24 px, walls round the border, the counter in row 3 open at column 5
		assertEquals(21, gs.cellWidth);
		assertEquals(24, gs.cellHeight);
		// The index is row * 11 + column. Pixel 21 is the first of column 1, and 47 is the last of
		// row 1 (24..47).
		assertEquals(1 * 11 + 1, gs.tileIndexAt(21, 24));
		assertEquals(1 * 11 + 0, gs.tileIndexAt(20, 47));
		assertFalse(gs.canMove(probe(21, 30, 2))); // left into the border wall
		assertTrue(gs.canMove(probe(21, 30, 5)));
		// Column 5 spans x 105..125, so x 104 is still in column 4, which is counter.
		assertFalse(gs.canMove(probe(104, 96, 1))); // up into the counter
		assertTrue(gs.canMove(probe(105, 96, 1))); // up through its gap
		PlayerData p = probe(23, 30, 6);
		gs.moveSprite(p, 2, 5); // an NPC walks the way it faces: 2 px left, then the wall stops it
		assertEquals(9, p.x);
		assertEquals(2, p.facing);
		// an idle NPC stopped facing the wall turns and walks on
		for (int i = 0; i < 5000 && p.x == 9 && p.y == 14; i++) {
			gs.updateNpc(p);
		}
		assertTrue("a blocked NPC walks again", p.x != 9 || p.y != 14);
	}

	/** Standing on an event cell whose walk-on script has run (bar 1's door), 5 runs that cell's script again. */
	@Test
	public void fiveOnAnEventCellRunsItsScript() {
		newGame();
		// controlState is put back to 5 only once the player stands on the door cell, so the first
		// script run comes from the 5 key.
		GameScreen.controlState = 4; // as while a map loads: walking onto the door runs nothing
		hold(2, new Game.Check() {
			public boolean ok() {
				return GameScreen.player.y + 16 >= 266; // the player's point on the door cell (column 5, row 11: y 264..287)
			}
		});
		GameScreen.controlState = 5;
		assertEquals(11, GameScreen.screenState);
		Game.key(5); // out.s: to the city map
		Game.waitState(105);
	}

	/** An image a scene script names and its pak lacks is left out when the map picture is built. */
	@Test
	public void mapPictureWithoutAMissingImage() {
		if (GameScreen.screenState != 11) {
			newGame();
		}
		Vector v = new Vector();
		v.addElement("map 1,/t.png");
		v.addElement("image /none.png,0,0");
		GameScreen.controlState = 4;
		gs.scriptLines = v;
		gs.scriptLine = 0;
		GameScreen.screenState = 13;
		// controlState 3 is set last, after the lines, the start index and state 13 are in place.
		GameScreen.controlState = 3;
		waitScene();
		assertNull("the map picture is built and its images let go", GameScreen.cachedImages);
	}

	@Test
	public void scriptRunsALineAFrameWaitsForItsPageAndHandsBack() {
		if (GameScreen.screenState != 11) {
			newGame();
		}
		GameScreen.player.money = 100;
		Vector v = new Vector();
		v.addElement("money 1");
		v.addElement("money 1");
		v.addElement("money 1");
		v.addElement("page 老板:,你好,2");
		v.addElement("money 10");
		GameScreen.controlState = 4;
		gs.scriptLines = v;
		gs.scriptLine = 0;
		int f0 = GameScreen.frameTick;
		GameScreen.controlState = 3;
		while (GameScreen.screenState != 12) {
			// At most one line runs per frame. Worked: after three "money 1" lines and the page,
			// money is 103; "money 10" runs only once the page is closed, giving 113.
			assertTrue("one line a frame", GameScreen.player.money - 100 <= GameScreen.frameTick - f0 + 1);
			Game.sleep(5);
		}
		Game.sleep(300);
		assertEquals("the page holds the script", 103, GameScreen.player.money);
		assertEquals(3, GameScreen.controlState);
		Game.key(5);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.controlState == 5;
			}
		}, 2000);
		assertEquals(113, GameScreen.player.money);
		assertEquals(11, GameScreen.screenState);
	}
}
