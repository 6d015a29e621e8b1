import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player (stats, saved by GameScreen) and every sprite on the map (sprites[0] is the player).
 * Direction codes: facing 1 up, 2 left, 5 right, 6 down; a code and its opposite add up to 7.
 * The player's moveDirection is the mirror of its facing (left: facing 2, moveDirection 5).
 */
public class PlayerData {
	// 玩家属性
	public long money;		// 现金 0..999999
	public int stamina;		// 体力 0..100
	public int charm;		// 魅力 0..100
	public int mood;		// 心情 0..100
	public int affinityA;	// 拜金女好感 0..300
	public int affinityB;	// 格调女好感 0..500
	public int affinityC;	// 温柔女好感 0..800
	public boolean hasGirlA, hasGirlB, hasGirlC;	// 已认识
	public int level;
	public static String userId = "";	// random id, sent as &uid=

	// 精灵
	public int x, y;				// top left of the picture, map pixels
	public int width, height;		// frame size
	public int offsetX, offsetY;	// shift of the point that stands on a tile (centre + offset)
	public boolean visible = true;
	public byte state;				// 0 idle, 3 walking
	public int facing = 6;
	public int direction = 6;		// last arrow key, facing codes
	/**
	 * 1 is the mirror of the starting facing 6 (7 - 6).
	 */
	public int moveDirection = 1;
	public int backDirection = 1;
	public int moveSteps = 4;		// pixels per frame the player walks
	public int speed = 1;			// pixels per frame an NPC walks
	public int index;				// sprite kind; NPCs below 11 wander
	public String scriptName;		// script run when the player talks to this sprite
	public Image image;				// frames side by side: up, left, right, down

	public PlayerData(int x, int y) {
		this.x = x;
		this.y = y;
		// a new role starts rested and in a good mood; both at 0 would end the game at once
		stamina = 100;
		mood = 100;
	}

	/** On a new map: standing still, visible, facing down. */
	public void reset() {
		state = 0;
		visible = true;
		facing = 6;
		direction = 6;
		moveDirection = 1;
		backDirection = 1;
	}

	public void setState(byte s) {
		state = s;
	}

	public void setDirection(int d) {
		// Only the move direction changes. facing stays as it was.
		moveDirection = d;
	}

	/** Stops and faces someone who looks in direction d (the player talking to this sprite). */
	public void turnTo(int d) {
		// 7 - d gives the opposite code: a player looking up (1) makes this sprite face down (6),
		// and 2 and 5 swap.
		facing = 7 - d;
		state = 0;
	}

	public void draw(Graphics g, int scrollX, int scrollY) {
		if (image == null) {
			return;
		}
		// facing 1,2,5,6 -> frame 0..3; a picture with fewer frames shows frame 0
		int fx = (facing < 5 ? facing - 1 : facing - 3) * width;
		if (fx < 0 || fx + width > image.getWidth()) {
			fx = 0;
		}
		// x and y are map pixels, and the scroll offsets move them into screen space.
		g.drawRegion(image, fx, 0, width, height, Sprite.TRANS_NONE, x + scrollX, y + scrollY, Graphics.TOP | Graphics.LEFT);
	}
}
