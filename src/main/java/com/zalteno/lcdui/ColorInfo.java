package com.zalteno.lcdui;

/**
 * A font colour given as 0xRRGGBB.
 */
public class ColorInfo {

	private int _rgb = 0;

	public ColorInfo(int aRgb) {
		_rgb = aRgb;
	}
}
