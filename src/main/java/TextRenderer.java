import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font and colour lookup keyed by an integer type. The static graphics field must be assigned
 * before any draw call.
 */
public final class TextRenderer
{
	public static Graphics graphics;
	
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public static final void drawText(int type, String text, int x, int y, int anchor)
	{
		// Type 6 draws in red and every other type draws in black.
		int color = (type == 6) ? 0xFF0000 : 0x000000;
		switch (type)
		{
			case 0:
			{
				graphics.setFont(headerFont);
				break;
			}
			case 1:
			case 2:
			{
				graphics.setFont(bodyFont);
				break;
			}
			case 3:
			{
				graphics.setFont(smallFont);
				break;
			}
			case 6:
			{
				graphics.setFont(headerFont);
				break;
			}
			default:
			{
				graphics.setFont(bodyFont);
				break;
			}
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}
	
	public static final void drawChars(int type, char[] chars, int length, int x, int y)
	{
		int color = (type == 6) ? 0xFF0000 : 0x000000;
		switch (type)
		{
			case 0:
			{
				graphics.setFont(headerFont);
				break;
			}
			case 1:
			{
				graphics.setFont(bodyFont);
				break;
			}
			case 3:
			{
				graphics.setFont(bodyFont);
				break;
			}
			case 6:
			{
				graphics.setFont(headerFont);
				break;
			}
			default:
			{
				graphics.setFont(bodyFont);
				break;
			}
		}
		graphics.setColor(color);
		// This always draws from offset 0. An anchor of 0 is treated by MIDP as TOP|LEFT.
		graphics.drawChars(chars, 0, length, x, y, 0);
	}
	
	/**
	 * Width and height queries use headerFont for types 0 and 6 and bodyFont for all others, so
	 * they never measure with smallFont.
	 */
	public static final int stringWidth(int type, String text)
	{
		switch (type)
		{
			case 0:
			case 6:
			{
				return headerFont.stringWidth(text);
			}
			case 1:
			{
				return bodyFont.stringWidth(text);
			}
			default:
			{
				return bodyFont.stringWidth(text);
			}
		}
	}
	
	public static final int charWidth(int type, char ch)
	{
		switch (type)
		{
			case 0:
			case 6:
			{
				return headerFont.charWidth(ch);
			}
			case 1:
			{
				return bodyFont.charWidth(ch);
			}
			default:
			{
				return bodyFont.charWidth(ch);
			}
		}
	}
	
	public static final int getFontHeight(int type)
	{
		switch (type)
		{
			case 0:
			case 6:
			{
				return headerFont.getHeight();
			}
			case 1:
			{
				return bodyFont.getHeight();
			}
			default:
			{
				return bodyFont.getHeight();
			}
		}
	}
	
	/**
	 * Returns the text split into lines, with at least one element.
	 */
	public static final String[] wrapText(String text, int width, int type)
	{
		Vector lines = new Vector();
		appendWrappedLines(lines, text, width, type);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	public static final void appendWrappedLines(Vector lines, String text, int width, int type)
	{
		// Check if the width exceeds the specified one.
		if (stringWidth(type, text) > width)
		{
			// marker1 is the start of the current line, marker2 the next candidate break (a space
			// index or the text end), and marker3 the previous candidate.
			int marker1 = 0;
			int marker2 = 1, marker3 = 1;
			while (marker1 < marker2)
			{
				if (stringWidth(type, text.substring(marker1, marker2)) < width)
				{
					if (marker2 == text.length())
					{
						lines.addElement(text.substring(marker1, marker2));
						break;
					}
				}
				else
				{
					// Walks back one character at a time until the piece fits, so a single word
					// wider than the line is cut mid-word.
					while (stringWidth(type, text.substring(marker1, marker3)) >= width)
					{
						marker3--;
					}
					
					int marker4 = text.indexOf(' ', marker3 + 1);
					if (marker4 == -1)
					{
						int marker5 = marker3;
						while (marker5 > marker1)
						{
							marker5--;
							if (text.charAt(marker5) == ' ')
							{
								break;
							}
						}
						
						// If an earlier space exists past marker1 + 1, the line breaks just after
						// it and the space stays at the line end. Otherwise the hard cut at
						// marker3 is kept.
						if (marker5 > marker1 + 1)
						{
							marker3 = marker5 + 1;
						}
						
						lines.addElement(text.substring(marker1, marker3));
						marker1 = marker3;
					}
					else
					{
						lines.addElement(text.substring(marker1, marker3));
						// Skips the character at marker3, so the next line does not begin with the
						// break character.
						marker1 = marker3 + 1;
					}
				}
				marker3 = marker2;
				marker2 = text.indexOf(' ', marker2 + 1);
				if (marker2 == -1)
				{
					marker3 = marker2 = text.length();
				}
			}
		}
		else
		{
			lines.addElement(text);
		}
	}
}
