/**
 * What the menus call back on the game screen, and the image transforms the painters use.
 */
public interface GameCallback {
	/** DirectGraphics-style transforms used by drawImageFlipped. */
	int bottomLeftTransform = 1;
	/**
	 * These values are passed as they are to drawImageFlipped.
	 */
	int mirrorTransform = 2;
	int bottomRightTransform = 3;

	/** Called by a menu when its item is confirmed. */
	void handleMenuAction(Object screen, int screenId, int selected);
}
