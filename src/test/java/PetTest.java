/*
 * Steps the Egg past its last step, data[278], and checks what feeding, light, play, time and age
 * do to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PetTest
{
	@Test
	public void feedLightAndPlayChangeTheStatsTheyName()
	{
		MainCanvas canvas = Phone.start();
		Phone.petScreen(canvas);
		int[] data = canvas.egg.data;
		canvas.egg.update(data[278] + 60);
		assertEquals(2, data[239]);
		int weight = data[233];
		
		// '1' is expected to land on slot 0, feed; '2' opens it and SELECT takes item 0, the meal.
		Phone.press(canvas, '1');
		Phone.press(canvas, '2');
		Phone.press(canvas, Phone.SELECT);
		assertEquals(3, data[239]);
		assertEquals(weight + 1, data[233]);
		
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.PET);
		Phone.press(canvas, Phone.RIGHT);
		Phone.press(canvas, '2');
		Phone.press(canvas, Phone.DOWN);
		Phone.press(canvas, Phone.SELECT);
		assertEquals(1, data[236]);
		// Light off: sleep, 2 after the earlier steps, rises to 3.
		canvas.egg.update(data[278] + 30);
		assertEquals(3, data[237]);
		
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.PET);
		Phone.press(canvas, Phone.RIGHT);
		Phone.press(canvas, Phone.SELECT);
		int play = data[238];
		int hearts = data[235];
		Phone.press(canvas, Phone.UP);
		// A win adds 1 to both play and hearts, a loss to neither, and the game's weight cost
		// cancels the meal.
		assertEquals(data[238] - play, data[235] - hearts);
		assertEquals(weight, data[233]);
	}
	
	@Test
	public void aTimeStepLowersTheStatsAndCallsOnceForAttention()
	{
		MainCanvas canvas = Phone.start();
		Phone.petScreen(canvas);
		int[] data = canvas.egg.data;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Three steps take sleep, play and energy from 4 to 1 with no call; the fourth brings
			// them to 0 and calls once, and the fifth calls no more.
			canvas.egg.update(data[278] + 90);
			assertEquals(1, data[237]);
			assertEquals(0, data[272]);
			canvas.egg.update(data[278] + 30);
			assertEquals(0, data[238]);
			assertEquals(1, data[272]);
			canvas.egg.update(data[278] + 30);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("vibra: level 50, 500 ms", printed.toString().trim());
	}
	
	@Test
	public void anAgePastAStageBoundaryGrowsThePet()
	{
		MainCanvas canvas = Phone.start();
		Phone.petScreen(canvas);
		Object sheet = canvas.egg.sprite.image;
		assertEquals(1, canvas.egg.getStage());
		// Two days after hatching the age is 2, stage 2, and the sheet is reloaded.
		canvas.egg.update(canvas.egg.data[242] + 2 * 1440);
		assertEquals(2, canvas.egg.getStage());
		assertNotSame(sheet, canvas.egg.sprite.image);
		Phone.waitFor(canvas, () -> canvas.mode == MainCanvas.GROWTH);
	}
}
