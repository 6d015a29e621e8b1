import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the one game screen and shows it.
 */
public class AppMain extends MIDlet {
	public static Display display;
	public static GameScreen gameScreen;
	public static AppMain app;

	public AppMain() {
		app = this;
	}

	protected void startApp() {
		// startApp runs again after every pause. The settings and the screen are built only on the
		// first call.
		if (gameScreen == null) {
			display = Display.getDisplay(this);
			GameConfig.load(this);
			gameScreen = new GameScreen();
		}
		display.setCurrent(gameScreen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void openUrl(String url) {
		try {
			platformRequest(url);
		} catch (Exception e) {
		}
	}

	/** The custom exit: open the exit target, then end the MIDlet. */
	public void showExit(String target) {
		// openUrl swallows any failure of platformRequest, so the MIDlet still ends.
		openUrl(target);
		quit();
	}

	public static void quit() {
		app.notifyDestroyed();
	}
}
