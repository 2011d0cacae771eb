import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet, and the pet it keeps. The whole state is data and state, saved as one record.
 *
 * <p>data: 1 record count, 3 + 15k the records {face, weight, age, name...}, 228 sound (0x4) and
 * vibration (0x8), 230..232 name, 233 weight, 234 the weight games leave, 235 hearts, 236 light
 * off, 237 sleep, 238 play, 239 energy, 240 kind (0 while an egg), 241 age in days, 242 minute
 * the egg was laid, then hatched, 244 palette, 251 hearts full, 259 and 278 minute of the last time
 * step, 272 attention.</p>
 */
public final class Egg extends MIDlet
{
	/** Minutes between two time steps. */
	private static final int STEP = 30;
	
	public int[] data = new int[280];
	
	/** 0 egg, 2 idle, 5 asleep, 8 eating, 10 playing, 11 cheering. */
	public int state;
	
	public PetSprite sprite = new PetSprite();
	
	/** Set by load, so that applyLoadedFlag brings back the sheet of the loaded pet. */
	public boolean loadedFlag;
	
	private MainCanvas canvas;
	
	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new MainCanvas();
			canvas.egg = this;
			canvas.start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	protected void pauseApp()
	{
		if (canvas.ready)
		{
			canvas.saveGame();
		}
	}
	
	protected void destroyApp(boolean unconditional)
	{
		pauseApp();
	}
	
	/**
	 * 0 for the egg, then 1 under two days, 2 under five and 3 after.
	 */
	public final int getStage()
	{
		if (data[240] == 0)
		{
			return 0;
		}
		return (data[241] < 2) ? 1 : ((data[241] < 5) ? 2 : 3);
	}
	
	/**
	 * Chars are packed two to an int, the first in the high half; the string ends at a 0 char.
	 */
	public final String readString(int index)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = index; (data[i] >>> 16) != 0; i++)
		{
			buffer.append((char) (data[i] >>> 16));
			if ((data[i] & 0xFFFF) == 0)
			{
				break;
			}
			buffer.append((char) (data[i] & 0xFFFF));
		}
		return buffer.toString();
	}
	
	/** Stores up to five letters, ended by a 0 char, at 230. */
	public final void setName(char[] name)
	{
		for (int i = 0; i < 3; i++)
		{
			data[230 + i] = (name[2 * i] << 16) | ((2 * i + 1 < name.length) ? name[2 * i + 1] : 0);
		}
	}
	
	/**
	 * A new egg. The records and the settings, below 229, stay.
	 */
	public final void reset()
	{
		for (int i = 229; i < data.length; i++)
		{
			data[i] = 0;
		}
		state = 0;
		applyLoadedFlag(true);
	}
	
	public final void applyLoadedFlag(boolean flag)
	{
		if (flag)
		{
			sprite.image = TamagoCanvas.loadEggImage(getStage(), data[240]);
		}
		loadedFlag = false;
	}
	
	/**
	 * Steps the pet to the given minute. The egg is laid at its first step and hatches a minute
	 * later; then every STEP minutes play and energy fall, and sleep too unless the light is off,
	 * when it rises.
	 */
	public final synchronized void update(int minute)
	{
		if (data[240] == 0)
		{
			if (data[242] == 0)
			{
				data[242] = minute;
			}
			else if (minute - data[242] >= 1)
			{
				data[240] = TamagoCanvas.randomRange(1, 11);
				data[242] = data[259] = data[278] = minute;
				data[233] = data[234] = 5;
				data[237] = data[238] = data[239] = 4;
				state = 2;
				applyLoadedFlag(true);
			}
			return;
		}
		int stage = getStage();
		while (minute - data[278] >= STEP)
		{
			data[278] += STEP;
			data[237] = DataStreamReader.clamp(data[237] + ((data[236] != 0) ? 1 : -1), 0, 4);
			data[238] = Math.max(0, data[238] - 1);
			data[239] = Math.max(0, data[239] - 1);
			data[241] = (data[278] - data[242]) / 1440;
		}
		data[259] = data[278];
		applyLoadedFlag(getStage() != stage);
		care();
	}
	
	/**
	 * Keeps the flags that follow the stats: attention while sleep, play or energy is 0, whose
	 * turning on vibrates and sounds, and the full hearts.
	 */
	private void care()
	{
		int attention = ((data[237] == 0) || (data[238] == 0) || (data[239] == 0)) ? 1 : 0;
		if ((attention == 1) && (data[272] == 0))
		{
			canvas.vibrate(500);
			SoundBank.play(0);
		}
		data[272] = attention;
		data[251] = (data[235] >= 8) ? 1 : 0;
	}
	
	/** A meal gives energy and 1 weight, a snack play and 2 weight. */
	public final synchronized void feed(boolean snack)
	{
		state = 8;
		data[snack ? 238 : 239] = Math.min(4, data[snack ? 238 : 239] + 1);
		data[233] += snack ? 2 : 1;
		care();
	}
	
	public final synchronized void setLight(boolean on)
	{
		data[236] = on ? 0 : 1;
		state = on ? 2 : 5;
	}
	
	/** A won game gives play and a heart; every game costs 1 weight, down to the hatching weight. */
	public final synchronized void play(boolean won)
	{
		state = won ? 11 : 10;
		if (won)
		{
			data[238] = Math.min(4, data[238] + 1);
			data[235] = Math.min(8, data[235] + 1);
		}
		data[233] = Math.max(data[234], data[233] - 1);
		care();
	}
	
	/**
	 * Adds a hatched pet to the records as {face, weight, age, name}; past 15 the oldest goes.
	 */
	public final synchronized void archive()
	{
		if (data[240] == 0)
		{
			return;
		}
		if (data[1] == 15)
		{
			System.arraycopy(data, 18, data, 3, 15 * 14);
			data[1]--;
		}
		int offset = 3 + 15 * data[1]++;
		data[offset] = data[240];
		data[offset + 1] = data[233];
		data[offset + 2] = data[241];
		System.arraycopy(data, 230, data, offset + 3, 3);
	}
	
	public final boolean isSoundEnabled()
	{
		return (data[228] & 0x4) != 0;
	}
	
	public final void setSoundEnabled(boolean b)
	{
		data[228] = b ? (data[228] | 0x4) : (data[228] & ~0x4);
	}
	
	public final boolean isVibrationEnabled()
	{
		return (data[228] & 0x8) != 0;
	}
	
	public final void setVibrationEnabled(boolean b)
	{
		data[228] = b ? (data[228] | 0x8) : (data[228] & ~0x8);
	}
	
	public final void save(RecordStore store) throws IOException, RecordStoreException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(state);
		for (int i = 0; i < data.length; i++)
		{
			out.writeInt(data[i]);
		}
		byte[] record = bytes.toByteArray();
		if (store.getNumRecords() == 0)
		{
			store.addRecord(record, 0, record.length);
		}
		else
		{
			store.setRecord(1, record, 0, record.length);
		}
	}
	
	/**
	 * Returns false, and changes nothing, when the record does not hold a whole state.
	 */
	public final boolean load(RecordStore store) throws IOException, RecordStoreException
	{
		byte[] record = store.getRecord(1);
		if ((record == null) || (record.length != 4 * (1 + data.length)))
		{
			return false;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		state = in.readInt();
		for (int i = 0; i < data.length; i++)
		{
			data[i] = in.readInt();
		}
		loadedFlag = true;
		return true;
	}
}
