/*
 * Build step: makes the MIDlet's binary resources from the readable sources in src/main/data.
 * Usage: java ResourceGenerator.java SOURCE_FOLDER OUTPUT_FOLDER
 *
 * Each *.src file holds directives; '#' starts a comment and commas count as spaces.
 *   file NAME          starts the output file NAME
 *   short N            a raw 16-bit value
 *   bytes {N ...}      raw bytes
 *   strings {...}      a string list, nested to any depth: each level a short length, each string
 *                      in modified UTF-8 (DataStreamReader.readStringArray and readStringMatrix)
 *   array TAG {...}    a typed array for DataStreamReader.readTypedArray: the tag byte, each level
 *                      a short length, values as bytes (tags 0, 1), shorts (2 to 5) or ints (6)
 *   png W H RRGGBB     a W x H image of one flat colour
 * A value or a list followed by *N stands N times.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ResourceGenerator
{
	private static final Pattern TOKEN = Pattern.compile("#[^\\n]*|\"(?:\\\\.|[^\"\\\\])*\"|\\*\\d+|[{}]|[^\\s,{}\"#*]+");
	
	private final List<String> tokens = new ArrayList<>();
	private int next;
	
	public static void main(String[] args) throws IOException
	{
		Path out = Files.createDirectories(Paths.get(args[1]));
		try (DirectoryStream<Path> sources = Files.newDirectoryStream(Paths.get(args[0]), "*.src"))
		{
			for (Path source : sources)
			{
				new ResourceGenerator(new String(Files.readAllBytes(source), StandardCharsets.UTF_8)).write(out);
			}
		}
	}
	
	private ResourceGenerator(String text)
	{
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find())
		{
			if (!matcher.group().startsWith("#"))
			{
				tokens.add(matcher.group());
			}
		}
	}
	
	private void write(Path out) throws IOException
	{
		ByteArrayOutputStream buffer = null;
		DataOutputStream data = null;
		String name = null;
		while (next < tokens.size())
		{
			String word = tokens.get(next++);
			if (word.equals("file"))
			{
				save(out, name, buffer);
				name = tokens.get(next++);
				data = new DataOutputStream(buffer = new ByteArrayOutputStream());
			}
			else if (word.equals("short"))
			{
				data.writeShort((Integer) value());
			}
			else if (word.equals("bytes"))
			{
				for (Object b : (List<?>) value())
				{
					data.writeByte((Integer) b);
				}
			}
			else if (word.equals("strings"))
			{
				writeNested(data, value(), 0);
			}
			else if (word.equals("array"))
			{
				int tag = (Integer) value();
				data.writeByte(tag);
				writeNested(data, value(), (tag < 2) ? 1 : ((tag == 6) ? 4 : 2));
			}
			else if (word.equals("png"))
			{
				BufferedImage image = new BufferedImage((Integer) value(), (Integer) value(), BufferedImage.TYPE_INT_RGB);
				int colour = Integer.parseInt(tokens.get(next++), 16);
				for (int y = 0; y < image.getHeight(); y++)
				{
					for (int x = 0; x < image.getWidth(); x++)
					{
						image.setRGB(x, y, colour);
					}
				}
				ImageIO.write(image, "png", data);
			}
			else
			{
				throw new IOException("unknown directive: " + word);
			}
		}
		save(out, name, buffer);
	}
	
	private static void save(Path out, String name, ByteArrayOutputStream buffer) throws IOException
	{
		if (name != null)
		{
			Files.write(out.resolve(name), buffer.toByteArray());
		}
	}
	
	/** Reads a number, a quoted string or a {...} list, whose items may carry a *N repeat. */
	private Object value()
	{
		String token = tokens.get(next++);
		if (token.startsWith("\""))
		{
			return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
		}
		if (!token.equals("{"))
		{
			return Integer.decode(token);
		}
		List<Object> list = new ArrayList<>();
		while (!tokens.get(next).equals("}"))
		{
			Object item = value();
			int count = tokens.get(next).startsWith("*") ? Integer.parseInt(tokens.get(next++).substring(1)) : 1;
			list.addAll(Collections.nCopies(count, item));
		}
		next++;
		return list;
	}
	
	private static void writeNested(DataOutputStream data, Object value, int width) throws IOException
	{
		if (value instanceof List)
		{
			List<?> list = (List<?>) value;
			data.writeShort(list.size());
			for (Object item : list)
			{
				writeNested(data, item, width);
			}
		}
		else if (value instanceof String)
		{
			data.writeUTF((String) value);
		}
		else if (width == 1)
		{
			data.writeByte((Integer) value);
		}
		else if (width == 2)
		{
			data.writeShort((Integer) value);
		}
		else
		{
			data.writeInt((Integer) value);
		}
	}
}
