/*
 * Decodes length-prefixed arrays from a DataInputStream. Every array, and every nesting level,
 * begins with a signed 16-bit count read by readShort, and its elements follow in order.
 * readTypedArray reads a one-byte tag first to choose the element type and depth, then hands each
 * innermost level to the private byte, short or int readers. String arrays and matrices use the
 * same count prefix with readUTF entries, and clamp is a standalone range helper.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class DataStreamReader
{
	/**
	 * Returned for every empty byte payload, so all empty results are the same instance.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];
	
	private static final short[] EMPTY_SHORTS = new short[0];
	
	public static final String[] readStringArray(DataInputStream in) throws IOException
	{
		// A signed 16-bit count caps the entries at 32767, and a negative count makes the
		// allocation throw NegativeArraySizeException.
		short length = in.readShort();
		String[] array = new String[length];
		for (int i = 0; i < length; i++)
		{
			array[i] = in.readUTF();
		}
		return array;
	}
	
	public static final String[][] readStringMatrix(DataInputStream in) throws IOException
	{
		short length = in.readShort();
		String[][] array = new String[length][];
		for (int i = 0; i < length; i++)
		{
			// Each row carries its own count, so rows can differ in length.
			array[i] = readStringArray(in);
		}
		return array;
	}
	
	public static final int clamp(int value, int min, int max)
	{
		// For example, clamp(15, 0, 10) takes min(10, 15) = 10 and then max(0, 10) = 10.
		return Math.max(min, Math.min(max, value));
	}
	
	public static final Object readTypedArray(DataInputStream in) throws IOException
	{
		// Tags 0 to 6 give byte[], byte[][], short[], short[][], short[][][], short[][][][] and
		// int[], so callers must cast the result.
		switch (in.readByte())
		{
			case 0:
			{
				return readByteArray(in);
			}
			case 1:
			{
				short length1 = in.readShort();
				byte[][] array1 = new byte[length1][];
				for (int i = 0; i < length1; i++)
				{
					array1[i] = readByteArray(in);
				}
				return array1;
			}
			case 2:
			{
				return readShortArray(in);
			}
			case 3:
			{
				short length1 = in.readShort();
				short[][] array1 = new short[length1][];
				for (int i = 0; i < length1; i++)
				{
					array1[i] = readShortArray(in);
				}
				return array1;
			}
			case 4:
			{
				short length1 = in.readShort();
				short[][][] array1 = new short[length1][][];
				for (int i = 0; i < length1; i++)
				{
					short length2 = in.readShort();
					array1[i] = new short[length2][];
					for (int j = 0; j < length2; j++)
					{
						array1[i][j] = readShortArray(in);
					}
				}
				return array1;
			}
			case 5:
			{
				short length1 = in.readShort();
				short[][][][] array1 = new short[length1][][][];
				for (int i = 0; i < length1; i++)
				{
					short length2 = in.readShort();
					array1[i] = new short[length2][][];
					for (int j = 0; j < length2; j++)
					{
						short length3 = in.readShort();
						array1[i][j] = new short[length3][];
						for (int k = 0; k < length3; k++)
						{
							array1[i][j][k] = readShortArray(in);
						}
					}
				}
				return array1;
			}
			case 6:
			{
				return readIntArray(in);
			}
			// Unknown type tag.
			default:
			{
				throw new IllegalStateException();
			}
		}
	}
	
	private static byte[] readByteArray(DataInputStream in) throws IOException
	{
		final int length;
		if ((length = in.readShort()) == 0)
		{
			return EMPTY_BYTES;
		}
		byte[] array = new byte[length];
		in.readFully(array, 0, length);
		return array;
	}
	
	private static short[] readShortArray(DataInputStream in) throws IOException
	{
		final int length;
		if ((length = in.readShort()) == 0)
		{
			return EMPTY_SHORTS;
		}
		short[] array = new short[length];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = in.readShort();
		}
		return array;
	}
	
	private static int[] readIntArray(DataInputStream in) throws IOException
	{
		// Unlike the byte and short readers, this one returns a new zero-length array each time
		// the count is 0.
		int[] array = new int[in.readShort()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = in.readInt();
		}
		return array;
	}
}
