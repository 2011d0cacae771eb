/*
 * Stand-in for the Nokia UI API, which no package registry serves: a Canvas that puts itself in
 * full-screen mode. It holds only what this MIDlet calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
