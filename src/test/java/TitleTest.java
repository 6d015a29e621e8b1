/*
 * Drives the title menu the way a player would, with Game.key presses and waits on GameScreen's
 * static screenState. It then checks the results in the game's fields, in the current Displayable
 * and in the RMS record stores the next start reads. One test covers the sound level, one the help
 * and about forms, and one the role list: creating, refusing, entering, loading and deleting
 * roles. Each test first calls toTitle, because an earlier test may have left the game on any
 * screen.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The title menu: sound level, help and about, roles. */
public class TitleTest {
	GameScreen gs = Game.start();

	/** Back to the title menu from wherever the game is, its first item selected. */
	void toTitle() {
		// enterTitle is called only when the game is off the title (state 101); the wait then lets
		// the title finish building before the selection loop reads titleMenu.
		if (GameScreen.screenState != 101) {
			gs.enterTitle();
			Game.waitState(101);
		}
		while (gs.titleMenu.getSelectedIndex() != 0) {
			Game.key(1);
		}
	}

	/**
	 * The 200 ms sleep gives a display change, started by the last key or command, time to land
	 * before getCurrent is read.
	 */
	static Displayable current() {
		Game.sleep(200);
		return AppMain.display.getCurrent();
	}

	/**
	 * Records are read as ids 1..n in RLS2's store order, each as the UTF string at its start;
	 * opening with create true gives an empty array when no role exists yet.
	 */
	static String[] roles() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("RLS2", true);
		String[] names = new String[rs.getNumRecords()];
		for (int i = 0; i < names.length; i++) {
			names[i] = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i + 1))).readUTF();
		}
		rs.closeRecordStore();
		return names;
	}

	@Test
	public void soundLevelCyclesAndIsKept() throws Exception {
		toTitle();
		Game.key(2);
		String[] seen = new String[4];
		for (int i = 0; i < 4; i++) {
			int before = GameScreen.soundLevel;
			Game.key(5);
			int level = GameScreen.soundLevel;
			// Each press raises the level by one modulo 4: from 3 it wraps to 0, so four presses
			// visit every level once and end on the starting one.
			assertEquals((before + 1) % 4, level);
			seen[level] = GameScreen.levelNames[level];
			assertEquals(level, GameScreen.settings[0]);
			if (level == 1) {
				assertNotNull("sound on makes a player", gs.music);
			}
			// what the next start reads (GameScreen constructor): byte 0 of ST2's record 1
			RecordStore rs = RecordStore.openRecordStore("ST2", true);
			assertEquals(level, rs.getRecord(1)[0]);
			rs.closeRecordStore();
		}
		// seen is filled by level, not by press order, so it lists the names 0..3 whichever level
		// the loop started from.
		assertArrayEquals(new String[] {"关", "低", "中", "高"}, seen);
		assertEquals(101, GameScreen.screenState);
	}

	@Test
	public void helpAndAboutAndBack() {
		toTitle();
		Game.key(2);
		Game.key(2);
		for (int i = 0; i < 2; i++) {
			Game.key(5);
			Displayable d = current();
			assertTrue(d instanceof InfoForm);
			assertEquals(i == 0 ? "游戏帮助" : "关于游戏", d.getTitle());
			String text = ((StringItem) ((Form) d).get(0)).getText();
			assertTrue(text, i == 0 ? text.contains("按键说明") : text.contains(GameConfig.helpText));
			((InfoForm) d).commandAction(null, d);
			assertSame("返回 shows the canvas again", gs, current());
			Game.key(2);
		}
	}

	@Test
	public void rolesCreateEnterDelete() throws Exception {
		toTitle();
		Game.key(5);
		Game.waitState(38);
		int before = roles().length;
		// Slot 0 of the role list is the create entry, so roles begin at slot 1.
		assertEquals("新建角色", Menu.items[0]);
		Game.key(5);
		Form form = (Form) current();
		gs.nameField.setString("  ");
		gs.commandAction(gs.okCommand, form);
		assertSame("a blank name is refused", form, current());
		gs.nameField.setString("amy");
		gs.commandAction(gs.okCommand, form);
		assertSame(gs, current());
		assertEquals(before + 1, roles().length);
		assertEquals("amy", roles()[before]);
		assertEquals("the newest role comes first", "amy", Menu.items[1]);
		Game.key(5);
		form = (Form) current();
		gs.nameField.setString("amy");
		gs.commandAction(gs.okCommand, form);
		assertSame("a duplicate name is refused", form, current());
		gs.commandAction(gs.backCommand, form);
		assertSame(gs, current());
		assertEquals(before + 1, roles().length);
		// deleting a name the list does not hold leaves the list as it was
		gs.saveRoleRecord("bea", false, 0);
		String[] kept = roles();
		gs.deleteRole("nobody");
		assertArrayEquals(kept, roles());
		gs.deleteRole("bea");

		// a new role starts the new game
		Game.key(2);
		Game.key(5);
		Game.waitState(39);
		Game.key(5);
		Game.waitFor(new Game.Check() {
			public boolean ok() {
				return GameScreen.screenState != 13 && GameScreen.controlState == 5;
			}
		}, 10000);
		assertEquals("the new-game script /1.s ran", 236, gs.player.y);
		gs.player.money = 4321;
		// 4321 is a marker that the load further down must bring back.
		gs.saveGame();

		// an old one loads its save
		toTitle();
		assertNotNull("the title picture again", gs.titleImage);
		Game.key(5);
		Game.key(2);
		Game.key(5);
		Game.key(5);
		Game.waitState(105);
		assertEquals(4321, gs.player.money);

		toTitle();
		Game.key(5);
		Game.key(2);
		Game.key(5);
		Game.key(2);
		Game.key(5);
		Game.waitState(84);
		Game.key(2);
		Game.key(5);
		Game.waitState(38);
		assertEquals(before, roles().length);
		assertFalse(java.util.Arrays.asList(Menu.items).contains("amy"));
		// Opening with create true succeeds even after the delete, so zero records shows the
		// role's save was emptied or removed.
		RecordStore save = RecordStore.openRecordStore("ROLE2amy", true);
		assertEquals("the role's save is gone", 0, save.getNumRecords());
		save.closeRecordStore();
		Game.key(7);
		Game.waitState(101);
	}
}
