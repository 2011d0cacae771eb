import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;

/**
 * The tones of the /sn resource: one short[][] whose entries are {note, milliseconds, ...} pairs.
 */
public final class SoundBank
{
	private static short[][] sounds;
	
	public static final void load(DataInputStream in) throws IOException
	{
		sounds = (short[][]) DataStreamReader.readTypedArray(in);
	}
	
	/**
	 * Plays one entry while sound is on. A failure to play is ignored, since a phone may have no
	 * audio device.
	 */
	public static final void play(int index)
	{
		if (!TamagoCanvas.soundOn)
		{
			return;
		}
		try
		{
			short[] tones = sounds[index];
			for (int i = 0; i < tones.length; i += 2)
			{
				Manager.playTone(tones[i], tones[i + 1], 80);
			}
		}
		catch (Exception exception)
		{
		}
	}
}
