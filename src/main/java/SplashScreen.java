/*
 * Draws the start-up screens on the owner canvas's Graphics: a centred backdrop, then a logo
 * screen with patterned strips along the top and bottom edges, then an animated title screen. On
 * its first call after drawBackground, drawLogo releases the backdrop and loads the logo images.
 * loadImages must run before update, because every redraw uses the title and egg images. update is
 * driven once per tick; a state value of 0 starts the animation, 1 continues it and 2 makes it
 * return false, while reset puts it back to 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
	/**
	 * Tick thresholds in a 21-tick cycle at which the banner moves to its next frame; they are not
	 * per-frame lengths.
	 */
	private static final short[] FRAME_DURATIONS = new short[] {
		5, 15, 20
	};
	
	private TamagoCanvas owner;
	
	private int frameIndex;
	private int sequenceIndex;
	
	public static Image aeggImage;
	
	private Image titleImage;
	
	private short[] state = new short[17];
	
	public Image brImage = null;
	
	public Image logoCenterImage = null;
	
	public Image logoPatternImage = null;
	
	public SplashScreen(TamagoCanvas owner)
	{
		this.owner = owner;
	}
	
	public final void releaseImages()
	{
		aeggImage = null;
		titleImage = null;
	}
	
	public final void drawBackground()
	{
		if (brImage == null)
		{
			brImage = TamagoCanvas.loadImage("br.png");
		}
		Graphics g = owner.g;
		
		int width = owner.getWidth();
		int height = owner.getHeight();
		// Translating by the negated current offset moves the origin back to the screen's top-left
		// corner.
		int translateX = 0 - g.getTranslateX();
		int translateY = 0 - g.getTranslateY();
		g.translate(translateX, translateY);
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, width, height);
		g.fillRect(0, 0, width, height);
		// Centring uses a width 12 pixels narrower, which shifts the image 6 pixels right; for a
		// 176x208 screen and a 100x80 image, x = (176 - 88) / 2 = 44 and y = 64 - 10 = 54.
		final int imageWidth = brImage.getWidth() - 12;
		final int imageHeight = brImage.getHeight();
		final int x = (width - imageWidth) / 2;
		final int y = (height - imageHeight) / 2 - imageHeight / 8;
		g.drawImage(brImage, x, y, 20);
	}
	
	public final void drawLogo()
	{
		// A non-null backdrop marks the first call after drawBackground; if drawBackground never
		// ran, the logo images are not loaded here and only the white fill is drawn.
		if (brImage != null)
		{
			brImage = null;
			logoCenterImage = TamagoCanvas.loadImage("logo_center.png");
			logoPatternImage = TamagoCanvas.loadImage("logo_pattern.png");
		}
		Graphics g = owner.g;
		
		final int translateX = 0 - g.getTranslateX();
		final int translateY = 0 - g.getTranslateY();
		g.translate(translateX, translateY);
		final int screenWidth = TamagoCanvas.screenWidth;
		final int screenHeight = TamagoCanvas.screenHeight;
		g.setColor(0xFF, 0xFF, 0xFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if ((logoCenterImage != null) && (logoPatternImage != null))
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			final int centerWidth = logoCenterImage.getWidth();
			final int centerHeight = logoCenterImage.getHeight();
			g.drawImage(logoCenterImage, (screenWidth - centerWidth) >> 1, (screenHeight - centerHeight) >> 1, 20);
			final int patternWidth = logoPatternImage.getWidth();
			final int patternHeight = logoPatternImage.getHeight();
			int x = 0;
			int y;
			// Tiles repeat from x = 0 until they pass the screen width, and the clip cuts off any
			// overhang of the last tile.
			for (y = 0; x < screenWidth; x += patternWidth)
			{
				g.drawImage(logoPatternImage, x, y, 20);
			}
			y = screenHeight - patternHeight;
			for (x = 0; x < screenWidth; x += patternWidth)
			{
				g.drawImage(logoPatternImage, x, y, 20);
			}
		}
	}
	
	public final void loadImages()
	{
		aeggImage = TamagoCanvas.loadImage("aegg00.png");
		titleImage = TamagoCanvas.loadImage("title.png");
	}
	
	public final void reset()
	{
		logoCenterImage = null;
		logoPatternImage = null;
		state[0] = 0;
	}
	
	public final boolean update(boolean refresh)
	{
		while (true)
		{
			switch (state[0])
			{
				case 0:
				{
					// Case 0 has no break, so the first call also runs case 1 in the same pass.
					sequenceIndex = frameIndex = 0;
					drawFrame(refresh);
					state[0]++;
				}
				case 1:
				{
					// With thresholds 5, 15 and 20, the banner advances when the counter reaches
					// 5, 15 and 20, and the counter then wraps from 20 to 0, so one full cycle
					// spans 21 calls.
					if (frameIndex >= FRAME_DURATIONS[sequenceIndex])
					{
						sequenceIndex++;
						sequenceIndex %= FRAME_DURATIONS.length;
						drawFrame(refresh);
					}
					frameIndex++;
					frameIndex %= 21;
					state[0] = 1;
					return true;
				}
				case 2:
				{
					return false;
				}
			}
		}
	}
	
	private void drawFrame(boolean refresh)
	{
		Graphics g = owner.g;
		owner.clearScreen(0xFFA59C);
		g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
		int imageWidth = titleImage.getWidth();
		int imageHeight = titleImage.getHeight();
		// Subtraction binds tighter than the shift, so this is (screenWidth - imageWidth) / 2.
		int x = TamagoCanvas.screenWidth - imageWidth >> 1;
		int y = 0;
		y += owner.offsetY;
		int menuY = y + 58;
		g.drawImage(titleImage, x, y, 20);
		int bX = x + (imageWidth - TamagoCanvas.bannerRegions[0][sequenceIndex][2]) / 2;
		int bY = y + (imageHeight - TamagoCanvas.bannerRegions[0][sequenceIndex][3]) / 2 - 4;
		owner.drawImageAt(aeggImage, bX, bY, TamagoCanvas.bannerRegions[0][sequenceIndex][2], TamagoCanvas.bannerRegions[0][sequenceIndex][3], TamagoCanvas.bannerRegions[0][sequenceIndex][0], TamagoCanvas.bannerRegions[0][sequenceIndex][1]);
		int smallStackHeight = TextRenderer.getFontHeight(3) - (TextRenderer.getFontHeight(3) / 5);
		final int COPYRIGHT_STACK_HEIGHT = smallStackHeight * 3;
		
		g.setClip(0, 0, TamagoCanvas.screenWidth, TamagoCanvas.screenHeight);
		int areaX = x;
		// The strip starts at screenHeight minus the text stack or at the title's bottom edge,
		// whichever is higher; with a 208 screen, a 36 stack, y = 0 and a 160-high title, 172
		// becomes 160 and the text starts at 160 + 6 + 2 = 168.
		int areaY = y + ((TamagoCanvas.screenHeight - y) - COPYRIGHT_STACK_HEIGHT);
		if (areaY > y + imageHeight)
		{
			areaY = y + imageHeight;
		}
		int areaH = TamagoCanvas.screenHeight - areaY;
		g.setColor(0xFFA59C);
		g.fillRect(areaX, areaY, imageWidth, areaH);
		g.setColor(0);
		g.drawLine(areaX, areaY, areaX + imageWidth, areaY);
		y = areaY + ((areaH - COPYRIGHT_STACK_HEIGHT) / 2);
		y += 2;
		x = 0;
		TextRenderer.drawText(3, "(C) Sample Publisher 2004", x + (TamagoCanvas.screenWidth >> 1), y, 17);
		TextRenderer.drawText(3, "Developed by", x + (TamagoCanvas.screenWidth >> 1), y + smallStackHeight, 17);
		TextRenderer.drawText(3, "Sample Studio", x + (TamagoCanvas.screenWidth >> 1), y + (smallStackHeight << 1), 17);
		// The prompt is only tested on redraws, which happen at counter values 0, 5, 15 and 20; 0,
		// 5 and 20 pass the test and 15 does not.
		if (refresh && (frameIndex % 4 < 2))
		{
			x = 0;
			TextRenderer.drawText(3, TamagoCanvas.labels[16], x + (TamagoCanvas.screenWidth >> 1), menuY - 33, 17);
			TextRenderer.drawText(3, TamagoCanvas.labels[20], x + (TamagoCanvas.screenWidth >> 1), menuY, 17);
		}
	}
}
