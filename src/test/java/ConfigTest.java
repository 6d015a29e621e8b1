/*
 * Checks that GameConfig.get returns a setting from the running MIDlet's JAD, or the given default
 * otherwise.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class ConfigTest {
	@Test
	public void settingComesFromTheJadElseItsDefault() {
		Game.start();
		assertEquals("http://127.0.0.1:8088/bbs/lite/", GameConfig.get(AppMain.app, "Forum-URL", "x"));
		assertEquals("1.5元", GameConfig.get(AppMain.app, "SMS-Price", "1.5元"));
		assertFalse(GameConfig.communityEnabled);
	}
}
