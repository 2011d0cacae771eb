/*
 * Stand-in for the Nokia UI API, which no package registry serves. The vibrator is a device, so
 * startVibra prints one line with the level and the duration instead. It holds only what this
 * MIDlet calls.
 */
package com.nokia.mid.ui;

public final class DeviceControl
{
	private DeviceControl()
	{
	}
	
	public static void startVibra(int level, long duration)
	{
		System.out.println("vibra: level " + level + ", " + duration + " ms");
	}
}
