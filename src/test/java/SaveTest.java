/*
 * Saves a started egg with a name, a changed palette and sound off, then checks that loading
 * brings each of them back. It also checks that a save whose record was overwritten with seven
 * zero bytes is refused, leaving an egg at stage 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest
{
	@Test
	public void loadGivesBackThePetThePaletteAndTheFlags()
	{
		MainCanvas canvas = Phone.start();
		Egg egg = canvas.egg;
		egg.update(Phone.minute(2));
		egg.setName(new char[] {'K', 'I', 'W', 'I', 0});
		canvas.nextColour();
		canvas.setSound(false);
		canvas.saveGame();
		int[] saved = egg.data.clone();
		
		// Reset, the palette and sound are changed here so the assertions below pass only if
		// loadGame restores each value.
		egg.reset();
		canvas.nextColour();
		canvas.setSound(true);
		assertTrue(canvas.loadGame());
		assertArrayEquals(saved, egg.data);
		assertEquals("KIWI", egg.readString(230));
		assertEquals(1, canvas.metrics[2]);
		assertFalse(TamagoCanvas.soundOn);
		assertTrue(TamagoCanvas.vibrationOn);
	}
	
	@Test
	public void aRecordLoadRefusesLeavesAFreshEgg() throws Exception
	{
		MainCanvas canvas = Phone.start();
		canvas.egg.update(Phone.minute(2));
		canvas.saveGame();
		RecordStore store = RecordStore.openRecordStore("tamago.dat", false);
		// Record 1 of the saved store becomes seven zero bytes, which loadGame must refuse.
		store.setRecord(1, new byte[7], 0, 7);
		store.closeRecordStore();
		
		assertFalse(canvas.loadGame());
		assertEquals(0, canvas.egg.getStage());
		assertEquals(0, canvas.egg.data[233]);
	}
}
