import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless, once for the test JVM, and drives its canvas as the player's keys do.
 */
final class Phone
{
	static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RIGHT_SOFT = -7;
	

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
	
	/** The main menu, reached from the title with a key, or put back from any other screen. */
	static void mainMenu(MainCanvas canvas)
	{
		waitFor(canvas, () -> canvas.mode >= MainCanvas.TITLE);
		if (canvas.mode == MainCanvas.TITLE)
		{
			press(canvas, SELECT);
		}
		canvas.selection = 0;
		canvas.mode = MainCanvas.MAIN_MENU;
		pause(150);
	}
	
	/**
	 * The pet screen with a hatched pet, its light on, its sleep, play and energy full; a pet with no name yet,
	 * hatched here or by itself, is named PET.
	 */
	static void petScreen(MainCanvas canvas)
	{
		mainMenu(canvas);
		if (canvas.egg.getStage() == 0)
		{
			hatch(canvas.egg, 0);
		}
		if (canvas.egg.data[230] == 0)
		{
			canvas.egg.setName(new char[] {'P', 'E', 'T', 0, 0});
		}
		canvas.egg.data[237] = canvas.egg.data[238] = canvas.egg.data[239] = 4;
		canvas.egg.data[236] = canvas.egg.data[272] = 0;
		press(canvas, SELECT);
		waitFor(canvas, () -> canvas.mode == MainCanvas.PET);
		pause(150);
	}
	
	/** Lays and hatches the egg, the given number of minutes ahead of the canvas's clock. */
	static void hatch(Egg egg, int later)
	{
		egg.update(minute(later + 1));
		egg.update(minute(later + 2));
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
