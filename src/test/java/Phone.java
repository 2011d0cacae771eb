import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless, once for the test JVM, and drives its canvas as the player's keys do.
 */
final class Phone
{
	static MainCanvas start()
	{
		if (TamagoCanvas.instance == null)
		{
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Egg"});
		}
		MainCanvas canvas = (MainCanvas) TamagoCanvas.instance;
		waitFor(canvas, () -> canvas.ready);
		return canvas;
	}
	
	/** Presses and releases a key, then waits until the canvas has taken it. */
	static void press(MainCanvas canvas, int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		waitFor(canvas, () -> canvas.metrics[0] == -1);
		pause(150);
	}
	
	static void waitFor(MainCanvas canvas, java.util.function.BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
		}
	}
	
	/** A minute the given number of minutes after now, ahead of the canvas's own clock. */
	static int minute(int later)
	{
		return (int) (System.currentTimeMillis() / 60000) + later;
	}
	
	static void pause(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException exception)
		{
		}
	}
}
