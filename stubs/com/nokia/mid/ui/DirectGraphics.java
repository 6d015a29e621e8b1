package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * STAND-IN for the Nokia UI API's DirectGraphics, which no package registry serves. Only the member
 * the game calls is here: drawing an image flipped (0x2000 horizontal, 0x4000 vertical).
 */
public interface DirectGraphics {
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
