/**
 * Key input set-up, done once when the game screen is built. MIDP 2.0 delivers the keys to the
 * canvas itself (keyPressed/keyReleased), so there is nothing to prepare on this platform.
 */
public class Input {
	/**
	 * It holds no state, so a second call changes nothing.
	 */
	public static void init() {
	}
}
