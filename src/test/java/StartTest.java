/*
 * Starts the shared game and checks that it reaches the title screen, state 101, with its menu,
 * pictures, nine box tiles and five items.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsMainMenu() {
		GameScreen gs = Game.start();
		assertEquals(101, GameScreen.screenState);
		assertNotNull(gs.titleMenu);
		assertFalse("both logos were shown", GameConfig.tomFlag || GameConfig.hknFlag);
		assertEquals("the nine box tiles from co.pak", 9, GameScreen.frameImages.length);
		assertNotNull("title picture", gs.titleImage);
		assertNotNull("title label panel", gs.titlePanelImage);
		assertArrayEquals(new String[] {"开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"}, GameScreen.mainMenuItems);
	}
}
