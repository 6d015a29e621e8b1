import org.microemu.app.Headless;

/**
 * Starts the MIDlet AppMain once in this JVM, in MicroEmulator's headless device at 240x320 (the city map and the
 * bar scenes are laid out for it), with game.jad's settings and the game's classes from the test class path; tests then
 * drive the one GameScreen the MIDlet built through its key handler and read its state.
 */
public class Game {
	static GameScreen gs;

	/**
	 * Synchronized and cached, so the MIDlet starts at most once per JVM and every test shares
	 * that one game.
	 */
	static synchronized GameScreen start() {
		if (gs == null) {
			// --usesystemclassloader keeps the game classes in the test class loader, so the tests
			// read the same static fields the MIDlet writes.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "AppMain" });
			waitFor(new Check() {
				public boolean ok() {
					// State 101 is the title menu.
					return AppMain.gameScreen != null && GameScreen.screenState == 101;
				}
			}, 20000);
			gs = AppMain.gameScreen;
		}
		return gs;
	}

	interface Check {
		boolean ok();
	}

	/**
	 * Polls every 20 ms. A timeout names the state reached, so a stuck screen shows in the
	 * failure.
	 */
	static void waitFor(Check c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out, screenState " + GameScreen.screenState);
			}
			sleep(20);
		}
	}

	/** Waits until the game is in the given state. */
	static void waitState(final int state) {
		waitFor(new Check() {
			public boolean ok() {
				return GameScreen.screenState == state;
			}
		}, 10000);
	}

	/** Presses a key (the code's numbering: 1-4 arrows, 5 fire, 6/7 soft keys, 48-57 digits) and waits for the game loop to take it. */
	static void key(int code) {
		// The handler takes the negated code. keyPending clears once the loop has taken the key,
		// and the 120 ms after let it act on the key.
		gs.keyPressed(-code);
		waitFor(new Check() {
			public boolean ok() {
				return !gs.keyPending;
			}
		}, 5000);
		sleep(120);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
