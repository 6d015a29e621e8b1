import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Scene music and the song request menu. This machine has no sound device, so MMAPI opens
 * no player: the tests check what the game decides, the MidiPlayer it makes (its file) and whether
 * it was told to play or stop.
 */
public class MusicTest {
	@Test
	public void sceneMusicAndSongRequests() {
		// Both are set before the scene, so its music starts at 中.
		GameScreen.settings[0] = GameScreen.soundLevel = 2; // sound 中
		InGameMenuTest.toScene();
		GameScreen gs = InGameMenuTest.gs;
		MidiPlayer scene = GameScreen.music;
		assertEquals("/1.mid", scene.path);
		assertTrue(scene.playing);
		// the song request stand by the owner: 天空之城 (item 4) plays /3.mid instead
		InGameMenuTest.talkTo(4, 4);
		assertEquals(94, GameScreen.screenState);
		for (int i = 0; i < 4; i++) {
			Game.key(2);
		}
		Game.key(5);
		assertEquals(95, GameScreen.screenState);
		// The scene's player is stopped before the song starts, so only one of them plays.
		assertFalse(scene.playing);
		assertEquals("/3.mid", GameScreen.music.path);
		assertTrue(GameScreen.music.playing);
		// 取消 opens the list again, item 0 is the title theme; 确定 back to the scene with it playing
		Game.key(4);
		Game.key(5);
		assertEquals(94, GameScreen.screenState);
		Game.key(5);
		Game.key(5);
		assertEquals(11, GameScreen.screenState);
		MidiPlayer song = GameScreen.music;
		assertEquals("/main.mid", song.path);
		assertTrue(song.playing);
		// sound 高 keeps it, 关 stops it, 低 plays it again
		Game.key(6);
		Game.key(2);
		Game.key(2);
		boolean[] playing = {true, false, true};
		for (int i = 0; i < 3; i++) {
			Game.key(5);
			assertEquals(playing[i], song.playing);
		}
		// Changing the level reuses the same player instead of making a new one.
		assertSame(song, GameScreen.music);
		assertEquals("声音：低", Menu.items[3]);
		Game.key(7);
		assertEquals(11, GameScreen.screenState);
	}

	/** A new game lets the scenes choose the music again; a requested song is kept into a bar; with sound off a pick is not played. */
	@Test
	public void songKeptSceneMusicBackSoundOff() {
		GameScreen.settings[0] = GameScreen.soundLevel = 1;
		InGameMenuTest.toScene();
		GameScreen gs = InGameMenuTest.gs;
		// Files are numbered one below the track: track 3 plays /2.mid, 9 plays /8.mid, 1 plays
		// /0.mid.
		gs.playTrack(3);
		assertEquals("/2.mid", GameScreen.music.path);
		gs.roleName = "音乐";
		gs.saveGame();
		InGameMenuTest.load(true); // the saved role opens in the city
		Game.waitState(105);
		// Loading drops the requested song, and the city plays /0.mid.
		assertEquals("/0.mid", GameScreen.music.path);
		gs.playTrack(9);
		gs.mapCursorX = 20;
		gs.mapCursorY = 180;
		Game.sleep(100);
		Game.key(5); // into bar 1
		// The song from playTrack(9) is kept into the bar instead of the bar's own /1.mid.
		assertEquals("/8.mid", GameScreen.music.path);
		assertTrue(GameScreen.music.playing);
		// With sound off a pick still makes the player but does not start it.
		GameScreen.settings[0] = 0;
		gs.playTrack(1);
		assertEquals("/0.mid", GameScreen.music.path);
		assertFalse(GameScreen.music.playing);
		// Puts 中 back for the tests that run after this one in the JVM.
		GameScreen.settings[0] = GameScreen.soundLevel = 2;
	}
}
