import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerDataTest {
	@Test
	public void directionCodesMirror() {
		PlayerData p = new PlayerData(10, 20);
		// the player moving left: facing 2, moveDirection 5, back the other way
		p.setDirection(5);
		// Facing and moveDirection add up to 7: facing 2 goes with 5, facing 6 with 1.
		assertEquals(5, p.moveDirection);
		// an NPC the player talks to faces back at him and stops
		PlayerData npc = new PlayerData(0, 0);
		npc.setState((byte) 3);
		// turnTo(d) faces 7 - d, so 1 gives 6 and 2 gives 5.
		npc.turnTo(1);
		assertEquals(6, npc.facing);
		assertEquals(0, npc.state);
		npc.turnTo(2);
		assertEquals(5, npc.facing);
	}

	@Test
	public void resetOnNewMap() {
		PlayerData p = new PlayerData(10, 20);
		p.money = 500;
		p.setState((byte) 3);
		p.visible = false;
		p.facing = 2;
		p.setDirection(5);
		p.reset();
		assertEquals(0, p.state);
		assertTrue(p.visible);
		assertEquals(6, p.facing);
		assertEquals("moves down, the mirror of facing down", 1, p.moveDirection);
		assertEquals("position and stats stay", 10, p.x);
		assertEquals(500, p.money);
	}

	@Test
	public void drawsTheFrameForItsFacing() {
		Emu.init();
		// sheet of 4 frames 2x2: up red, left green, right blue, down white
		int[] rgb = new int[8 * 2];
		int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};
		for (int i = 0; i < rgb.length; i++) {
			// Column i % 8 is the pixel's x, and every two columns make one frame: red, green,
			// blue, white.
			rgb[i] = colours[(i % 8) / 2];
		}
		PlayerData p = new PlayerData(5, 6);
		p.image = javax.microedition.lcdui.Image.createRGBImage(rgb, 8, 2, false);
		p.width = 2;
		p.height = 2;
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(20, 20);
		int[] px = new int[1];
		p.facing = 5;
		// Drawn at x 5 - 3 = 2, y 6 + 1 = 7, as one 2x2 frame.
		p.draw(screen.getGraphics(), -3, 1);
		screen.getRGB(px, 0, 1, 2, 7, 1, 1);
		// Facing 5 takes the third frame, blue.
		assertEquals(0x0000ff, px[0] & 0xffffff);
		p.facing = 2;
		p.draw(screen.getGraphics(), -3, 1);
		screen.getRGB(px, 0, 1, 3, 8, 1, 1);
		// Facing 2 takes the second frame, green.
		assertEquals(0x00ff00, px[0] & 0xffffff);
	}
}
