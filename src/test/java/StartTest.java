import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsMainMenu() {
		GameScreen gs = Game.start();
		assertEquals(101, GameScreen.screenState);
		assertNotNull(gs.cityMenu);
	}
}
