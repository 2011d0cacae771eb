/*
 * Hatches a pet and drives the name screen through a refusal and a taken name.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameTest
{
	@Test
	public void theHatchedPetTakesANameAndAnEmptyOneIsRefused()
	{
		MainCanvas canvas = Phone.start();
		Phone.mainMenu(canvas);
		Phone.press(canvas, Phone.SELECT);
		Phone.hatch(canvas.egg, 0);
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.NAME);
		
		// Two LEFTs wrap the cursor 0, 27, 26; take refuses an empty name.
		Phone.press(canvas, Phone.LEFT);
		Phone.press(canvas, Phone.LEFT);
		Phone.press(canvas, Phone.SELECT);
		assertEquals(MainCanvas.NAME, canvas.mode);
		// Types A, B, B; DOWN reaches 27 to delete a B, LEFT returns to 26 to take AB.
		for (int key : new int[] {Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.DOWN,
				Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.LEFT, Phone.SELECT})
		{
			Phone.press(canvas, key);
		}
		assertEquals("AB", canvas.egg.readString(230));
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.GROWTH);
	}
}
