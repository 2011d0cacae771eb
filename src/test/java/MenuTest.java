/*
 * Drives the menus by key presses and checks the screen reached, the setting bits in data[228],
 * the colour in metrics[2] and the records Egg keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MenuTest
{
	private static void select(MainCanvas canvas, int downs)
	{
		for (int i = 0; i < downs; i++)
		{
			Phone.press(canvas, Phone.DOWN);
		}
		Phone.press(canvas, Phone.SELECT);
	}
	
	@Test
	public void theSelectionMovesAndOpensEachScreen()
	{
		MainCanvas canvas = Phone.start();
		int[] screens = {MainCanvas.RECORDS, MainCanvas.GUIDE, MainCanvas.OPTIONS, MainCanvas.HELP, MainCanvas.ABOUT,
				MainCanvas.CHOICE};
		for (int i = 0; i < screens.length; i++)
		{
			Phone.mainMenu(canvas);
			select(canvas, i + 1);
			assertEquals(screens[i], canvas.mode);
			Phone.press(canvas, Phone.RIGHT_SOFT);
			// OPTIONS has no back key; every other screen, the exit dialog included, returns to
			// MAIN_MENU.
			assertEquals((i == 2) ? MainCanvas.OPTIONS : MainCanvas.MAIN_MENU, canvas.mode);
		}
		Phone.petScreen(canvas);
		Phone.press(canvas, Phone.RIGHT_SOFT);
		assertEquals(MainCanvas.GAME_MENU, canvas.mode);
		select(canvas, 3);
		assertEquals(MainCanvas.MAIN_MENU, canvas.mode);
	}
	
	@Test
	public void soundAndVibrationChoicesSetTheirBits()
	{
		MainCanvas canvas = Phone.start();
		Phone.mainMenu(canvas);
		select(canvas, 3);
		select(canvas, 1);
		// DOWN picks no whatever the dialog opened on; it returns to OPTIONS with selection still
		// 1, so the next DOWN reaches vibration.
		select(canvas, 1);
		assertEquals(0, canvas.egg.data[228] & 0x4);
		assertEquals(MainCanvas.OPTIONS, canvas.mode);
		select(canvas, 1);
		select(canvas, 1);
		assertEquals(0, canvas.egg.data[228] & 0x8);
		
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Vibration is off now, so the dialog opens on no and UP picks yes, which vibrates
			// once for 300 ms.
			select(canvas, 0);
			Phone.press(canvas, Phone.UP);
			Phone.press(canvas, Phone.SELECT);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(0x8, canvas.egg.data[228] & 0xC);
		assertEquals("vibra: level 50, 300 ms", printed.toString().trim());
	}
	
	@Test
	public void theColourChangesThePaletteAndSurvivesSaveAndLoad()
	{
		MainCanvas canvas = Phone.start();
		int colour = (canvas.metrics[2] + 1) % 6;
		Phone.mainMenu(canvas);
		select(canvas, 3);
		// Options entry 3 is the colour, which moves on at once with no dialog.
		select(canvas, 3);
		assertEquals(colour, canvas.metrics[2]);
		canvas.saveGame();
		canvas.nextColour();
		assertTrue(canvas.loadGame());
		assertEquals(colour, canvas.metrics[2]);
	}
	
	@Test
	public void aNewEggArchivesThePetAndTheRecordsPageThroughThem()
	{
		MainCanvas canvas = Phone.start();
		Egg egg = canvas.egg;
		for (int i = 0; i < 3; i++)
		{
			Phone.petScreen(canvas);
			Phone.mainMenu(canvas);
			select(canvas, 3);
			// Options entry 4 asks for a new egg, starting on no; UP and SELECT confirm, archiving
			// the pet and clearing its name.
			select(canvas, 4);
			Phone.press(canvas, Phone.UP);
			Phone.press(canvas, Phone.SELECT);
			assertEquals("", egg.readString(230));
		}
		assertEquals(3, egg.data[1]);
		assertEquals("PET", egg.readString(3 + 15 * 2 + 3));
		Phone.mainMenu(canvas);
		select(canvas, 1);
		// Three records fit pages 0..1, so the second RIGHT is clamped.
		Phone.press(canvas, Phone.RIGHT);
		Phone.press(canvas, Phone.RIGHT);
		assertEquals(1, canvas.page);
		
		Phone.hatch(egg, 10);
		for (int weight = 1; weight <= 13; weight++)
		{
			egg.data[233] = weight;
			egg.archive();
		}
		// 3 + 12 archives fill 15 records; the 13th drops the oldest, so slot 2 holds weight 1 and
		// slot 14 weight 13.
		assertEquals(15, egg.data[1]);
		assertEquals(1, egg.data[3 + 15 * 2 + 1]);
		assertEquals(13, egg.data[3 + 15 * 14 + 1]);
	}
	
	@Test
	public void theGuideOpensAKindsPage()
	{
		MainCanvas canvas = Phone.start();
		Phone.mainMenu(canvas);
		select(canvas, 2);
		// RIGHT moves two kinds, then DOWN one, to 3.
		Phone.press(canvas, Phone.RIGHT);
		select(canvas, 1);
		assertEquals(MainCanvas.GUIDE_PAGE, canvas.mode);
		assertEquals(3, canvas.item);
		Phone.press(canvas, Phone.RIGHT_SOFT);
		assertEquals(MainCanvas.GUIDE, canvas.mode);
	}
}
