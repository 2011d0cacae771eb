/*
 * Exits through the main menu's last entry, answering yes, then clears the pet and expects
 * loadGame to bring back the saved name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitSavesThePet()
	{
		MainCanvas canvas = Phone.start();
		Phone.petScreen(canvas);
		Phone.mainMenu(canvas);
		for (int i = 0; i < 6; i++)
		{
			Phone.press(canvas, Phone.DOWN);
		}
		Phone.press(canvas, Phone.SELECT);
		// UP moves the dialog from no to yes.
		Phone.press(canvas, Phone.UP);
		Phone.press(canvas, Phone.SELECT);
		
		canvas.egg.reset();
		assertTrue(canvas.loadGame());
		assertEquals("PET", canvas.egg.readString(230));
	}
}
