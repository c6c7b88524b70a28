/*
 * Canvas base whose static lord field every subclass shares.
 */
package com.mivaza.games.lord;

import javax.microedition.lcdui.Canvas;

public abstract class MainCanvas extends Canvas {
	
	protected static LordMain lord;
	
}
