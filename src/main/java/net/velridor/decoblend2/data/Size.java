package net.velridor.decoblend2.data;

/**
 * Width and height in pixels, both 0 until set.
 */
public class Size {
	public int w;
	public int h;

	public Size() {
		this.w = 0;
		this.h = 0;
	}
}
