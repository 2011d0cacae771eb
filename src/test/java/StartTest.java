/*
 * Starts the MIDlet headless and checks what it loads: the language, a string, the page headers,
 * the sprite regions and the key map. Then SELECT (-5) on the title screen must open the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void reachesTheTitleWithTheResourcesLoaded()
	{
		MainCanvas canvas = Phone.start();
		assertEquals(1, TamagoCanvas.languageCount);
		assertEquals("English", TamagoCanvas.languageTexts[0]);
		assertEquals("Loading...", TamagoCanvas.strings[21]);
		assertEquals(11, TamagoCanvas.pageHeaders.length);
		assertTrue(TamagoCanvas.spriteRegions.length >= 89);
		assertEquals(-5, TamagoCanvas.keyMap[3]);
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.TITLE);
		Phone.press(canvas, -5);
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.MAIN_MENU);
	}
}
