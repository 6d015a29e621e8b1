package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * STAND-IN for the Nokia UI API's DirectUtils, which no package registry serves. It hands out a
 * DirectGraphics that draws through MIDP 2.0 Graphics, turning the flip bits into a Sprite transform.
 */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// The rotation values (90, 180, 270) are ignored here, while Nokia's
				// DirectGraphics rotates by them.
				boolean h = (manipulation & 0x2000) != 0;
				boolean v = (manipulation & 0x4000) != 0;
				int t = h ? (v ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
						: (v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
