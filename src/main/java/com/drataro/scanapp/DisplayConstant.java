/*
 * Holds the screen width and height as shared static ints, which stay 0 until other code assigns
 * them.
 */
package com.drataro.scanapp;

class DisplayConstant {
	public	static int displayWidth;
	public	static int displayHeight;
}
