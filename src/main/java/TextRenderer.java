/*
 * Draws and measures text on the shared graphics field, which must be assigned before drawText or
 * drawChars is called. A numeric type selects the font and the colour: type 6 draws in red and all
 * others in black. Only types 0 and 6 are measured with headerFont, while every other type, 3
 * included, is measured with bodyFont. wrapText and appendWrappedLines split a string into lines
 * narrower than a width, preferring breaks at spaces and cutting inside a word when a piece is
 * still too wide.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	public static Graphics graphics;
	
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public static final void drawText(int type, String text, int x, int y, int anchor)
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
		// Draws chars[0] to chars[length - 1], and anchor 0 places the text by its top-left
		// corner.
		graphics.drawChars(chars, 0, length, x, y, 0);
	}
	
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
	
	public static final String[] wrapText(String text, int width, int type)
	{
		Vector lines = new Vector();
		appendWrappedLines(lines, text, width, type);
		String[] result = new String[lines.size()];
		// The Vector is copied so callers get a plain array in line order.
		lines.copyInto(result);
		return result;
	}
	
	/**
	 * With 6-pixel characters and width 40, "ab cd efgh" (60 pixels) grows its candidate to index
	 * 5, then to the text end, 10, because no space remains. That is too wide, so the cut backs
	 * off to 6; no space follows it, the backward scan finds index 5, and "ab cd " is added with
	 * lineStart 6. The remaining "efgh" measures 24 and is added as the last line.
	 */
	public static final void appendWrappedLines(Vector lines, String text, int width, int type)
	{
		// Check if the width exceeds the specified one.
		if (stringWidth(type, text) > width)
		{
			// lineStart is the start of the current line, nextBreak the next candidate break (a space
			// index or the text end), and lastBreak the previous candidate.
			int lineStart = 0;
			int nextBreak = 1, lastBreak = 1;
			while (lineStart < nextBreak)
			{
				if (stringWidth(type, text.substring(lineStart, nextBreak)) < width)
				{
					if (nextBreak == text.length())
					{
						lines.addElement(text.substring(lineStart, nextBreak));
						break;
					}
				}
				else
				{
					// Requires a positive width: with a width of 0 or less even the empty prefix
					// fails, lastBreak drops below lineStart and substring throws.
					while (stringWidth(type, text.substring(lineStart, lastBreak)) >= width)
					{
						lastBreak--;
					}
					
					int nextSpace = text.indexOf(' ', lastBreak + 1);
					if (nextSpace == -1)
					{
						int space = lastBreak;
						while (space > lineStart)
						{
							space--;
							if (text.charAt(space) == ' ')
							{
								break;
							}
						}
						
						// If an earlier space exists past lineStart + 1, the line breaks just after
						// it and the space stays at the line end. Otherwise the hard cut at
						// lastBreak is kept.
						if (space > lineStart + 1)
						{
							lastBreak = space + 1;
						}
						
						lines.addElement(text.substring(lineStart, lastBreak));
						lineStart = lastBreak;
					}
					else
					{
						lines.addElement(text.substring(lineStart, lastBreak));
						// Skips the character at lastBreak, so the next line does not begin with the
						// break character.
						lineStart = lastBreak + 1;
					}
				}
				lastBreak = nextBreak;
				nextBreak = text.indexOf(' ', nextBreak + 1);
				if (nextBreak == -1)
				{
					// Once no space remains, both candidates jump to the text end, so the rest is
					// measured as one piece.
					lastBreak = nextBreak = text.length();
				}
			}
		}
		else
		{
			lines.addElement(text);
		}
	}
}
