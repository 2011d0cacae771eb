/*
 * Loads text, key codes, sprite-region tables and images into static fields, then paints the pet
 * screens, menus, record and help pages from them on a Nokia full-screen canvas. Start-up runs
 * loadLanguages first, then loadLanguageText, wrapAllText (which also needs egg) and
 * computeLayout; loadImages and loadIconImage fetch the images. The public draw methods set up a
 * frame or panel, then place sprites through drawGauge, drawSlotAt or drawWindowImage, which map
 * game coordinates into the on-screen window with scaleX and scaleY and clip with clipRect. State
 * is shared through the metrics and layout arrays and egg.data, and every draw method paints
 * through g, which must be set first. Key events are translated and parked in metrics[0], where
 * consumeKey takes them.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Abstract game canvas for the Tamago virtual-pet MIDlet.
 *
 * <p>Loads the language list, the localized text and the sprite tables,
 * keeps the screen layout and draws the pet screen, menus and info pages.</p>
 */
public abstract class TamagoCanvas extends FullCanvas {

	public int buttonWidth = 20;
	public int buttonHeight = 20;
	public int menuWidth = 60;
	public int panelHeight = 200;
	public int iconSize = 20;
	public int bannerHeight = 120;

	/**
	 * Shared by all instances and created by the first constructor, so randomRange needs at least
	 * one canvas to have been built.
	 */
	private static Random random = null;

	/**
	 * Every draw method paints through this reference, so it must be assigned before any of them
	 * runs; clearScreen, drawFooter and the page panels leave its translation at (offsetX,
	 * offsetY).
	 */
	public Graphics g;

	/** Key codes read from the {@code /l0} resource. */
	public static final byte[] keyMap = new byte[15];

	/**
	 * The pet model; this class reads many fixed slots of egg.data, for example 1 for the record
	 * count, 233 for weight, 235 for hearts and 228 for the sound and vibration bits.
	 */
	public Egg egg;

	public boolean ready = false,
			dirty;
	/**
	 * Mirrored into bits 0x4 and 0x8 of egg.data[228] by setSound and setVibration; vibrate checks
	 * vibrationOn before each buzz.
	 */
	public static boolean soundOn, vibrationOn;
	/**
	 * drawDialog skips its extra sprite while this equals 6.
	 */
	public int mode;
	/**
	 * Hour (0-23), minute and second, filled by updateClock.
	 */
	public int[] clock = new int[3];
	/**
	 * Slots 0-4 hold the positions of the heart column and the extra icon set by
	 * applyDefaultLayout, slot 2 is the heart animation counter, and slots 23-28 keep the last
	 * drawSprite arguments.
	 */
	public int[] layout = new int[29];
	/**
	 * Slot 0 is the pending key (-1 for none), 1 the last key seen, 2 the palette index, 3-14
	 * values from computeLayout, 19 the horizontal scroll of the pet window, 20 vertical overflow,
	 * 21 the status slot and 22 a flag that forces a full repaint.
	 */
	public int[] metrics = new int[23];

	/**
	 * Last translated key code from handleKeyDown.
	 */
	public int keyCode;
	/**
	 * keyDown is set on each accepted press and cleared by consumeKey; while inputLocked is true,
	 * presses and releases are dropped before translation.
	 */
	public boolean keyDown,
			inputLocked;
	/**
	 * One flag each for the 1, 2 and 3 keys; true means the key is up, false while it is held.
	 */
	public boolean[] keysHeld = new boolean[3];

	/**
	 * Translation that clearScreen and drawFooter restore after drawing in screen coordinates;
	 * computeLayout sets offsetX to centre a 128-pixel-wide area.
	 */
	public int offsetX, offsetY;
	/**
	 * Set by computeLayout from the canvas size; clearing, footers and the title use them.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * One of the six palette colours; fills the screen behind frames and panels and covers the
	 * area right of the pet window.
	 */
	private int tintColor;
	/**
	 * backgroundImage is tiled into the window band of the frame, and tileImage is repeated along
	 * its top and bottom edges.
	 */
	private Image backgroundImage,
			tileImage;
	/**
	 * Image that every spriteRegions entry points into; loadIconImage loads it.
	 */
	public Image spriteSheet;
	/**
	 * Tiled behind menus and pages; loadImages makes it the same image as backgroundImage.
	 */
	private Image panelImage;

	private String[] captions = new String[2];
	/**
	 * Entry 0 is the showHearts flag of the last drawDialog call; drawSprite and drawStatusIcon
	 * shift sprites left for the heart column only while it is set.
	 */
	private boolean[] captionFlags = new boolean[2];

	/** Cached face sheet for the stage stored in {@link #faceIndex}. */
	private Image faceImage;
	/**
	 * Stage whose face sheet faceImage holds; -1 means none, so the next drawIconGridItem loads
	 * one.
	 */
	private int faceIndex;

	public int selection;
	/** Currently highlighted cell of the name-entry keyboard. */
	public int cursorIndex;
	/** In-progress name-entry buffer. */
	public char[] nameEntry;

	/**
	 * Stays -1 until loadLanguages runs and then holds the number of readable languages; only a
	 * positive count makes later calls return early.
	 */
	public static int languageCount = -1;
	/**
	 * After loadLanguages, the first languageCount entries of both arrays are the readable
	 * languages, in matching order.
	 */
	public static String[] languageCodes,
			languageTexts;
	/**
	 * -1 means not chosen yet, which lets loadLanguages pick one from the device locale.
	 */
	public static int languageIndex = -1;
	/**
	 * Filled by loadLanguageText; wrappedLines first holds the raw about strings and is then
	 * replaced by buildAboutLines with wrapped lines.
	 */
	public static String[] labels,
			wrappedLines,
			strings;
	/**
	 * Holds raw paragraphs per page after loadLanguageText and wrapped lines per page after
	 * wrapPages.
	 */
	public static String[][] wrappedPages;
	/**
	 * For each page, one entry per wrapped line: the sprite index to draw beside that line, or 0.
	 */
	public static int[][] pageIcons;
	/**
	 * Labels 17, 18 and 19, wrapped once when the text loads so draws need not wrap them again.
	 */
	public static String[] exitLines,
			newEggLines,
			emptyRecordsLines;
	/**
	 * The most recently built canvas; loadLanguageText uses it to find resources.
	 */
	public static TamagoCanvas instance;
	/**
	 * Indexed [stage][icon]; each entry is {srcX, srcY, width, height} in the face sheet of that
	 * stage.
	 */
	public static short[][][] iconRegions;

	/**
	 * Indexed by sprite number; each entry is {srcX, srcY, width, height} in spriteSheet.
	 */
	public static short[][] spriteRegions;
	public static short[][][] bannerRegions;
	/**
	 * Indexed [food][frame]; drawMeal reads entries 0 and 1 as the source position and 2 and 3 as
	 * the size, with frame 0 the base picture.
	 */
	public static short[][][] frameRegions;
	/**
	 * Indexed [stage][kind][frame]; drawGrowth uses frame 8, read as {srcX, srcY, width, height}.
	 */
	public static short[][][][] animationFrames;
	public static short[][] tileRegions;
	/**
	 * Indexed by food; 0 and 1 place the base picture and each later pair places one animation
	 * frame.
	 */
	public static short[][] pageRegions;
	/**
	 * Indexed [stage][kind]; drawGrowth takes the sprite position from entries 33 and 34.
	 */
	public static short[][][] stageData;
	/**
	 * Body lines that fit on one guide page, set by splitPageTexts.
	 */
	public static int itemsPerPage;
	/**
	 * Number of wrapped body lines for each of the 11 guide entries.
	 */
	public static int[] pageCounts;
	/**
	 * pageBodies holds the loaded header and body pairs until splitPageTexts replaces it with
	 * wrapped body lines.
	 */
	public static String[][] pageHeaders,
			pageBodies;
	public boolean suspended = false;
	/**
	 * Row i gives, for each paragraph of help page i, the sprite drawn beside it, 0 for none; page
	 * 0 has no icons and page 1 alternates icon paragraphs with plain ones.
	 */
	public static int[][] pageIconMap = {
		new int[0], {24, 0, 25, 0, 26, 0, 27, 0, 28, 0, 29, 0, 30, 0, 31, 0, 32, 0, 33}
	};
	/**
	 * RGB tints chosen by metrics[2], which nextColour cycles through 0-5.
	 */
	private static int[] palette = {
		3246591, 13059722, 15716917, 12413416, 14803425, 9495178
	};

	public boolean hapticsReady;

	// ---------------------------------------------------------------
	// Init + resource loading
	// ---------------------------------------------------------------

	/** Constructor — wires the singleton, sets default key flags, picks mode 0. */
	public TamagoCanvas() {
		// Static text loading and loadLanguageText reach the canvas through this field.
		instance = this;
		soundOn = true;
		vibrationOn = true;
		// -1 matches no stage, so the first icon draw loads a face sheet.
		faceIndex = -1;

		// true means released, so no key counts as held at start.
		keysHeld[0] = true;
		keysHeld[1] = true;
		keysHeld[2] = true;

		// -1 matches no case in drawSlot, so no status slot is drawn until one is chosen.
		metrics[21] = -1;
		metrics[2] = 0;
		mode = 0;

		// Only the first instance creates the generator; later instances share it.
		if (random == null)
			random = new Random();
	}

	/*
	 * Populates {@link #languageCodes}, {@link #languageTexts},
	 *           {@link #keyMap} and the sprite tables.
	 *           Idempotent — subsequent calls short-circuit on
	 *           languageCount > 0.
	 */
	public final synchronized void loadLanguages() {
		// A run that finds no readable language leaves the count at 0, so a later call does the
		// whole load again.
		if (languageCount > 0)
			return;

		languageCount = 0;
		DataInputStream dataStream = null;

		try {
			// The code after this block needs languageCodes, so the /lang resource must be
			// readable; read errors here are swallowed.
			dataStream = new DataInputStream(getClass().getResourceAsStream("/lang"));
			languageCodes = DataStreamReader.readStringArray(dataStream);
			dataStream.close();
			dataStream = null;
		} catch (Exception exception) {
		}

		int count = 0;
		// Sized for every listed code, though only the first languageCount slots are filled.
		languageTexts = new String[languageCodes.length];

		for (int i = 0; i < languageCodes.length; ++i) {
			String lang;

			// Null codes are skipped, as are codes with no text resource below.
			if ((lang = languageCodes[i]) == null)
				continue;

			InputStream stream = null;

			// A code of "en" looks for "/text__en.txt"; a missing resource drops that language.
			if ((stream = getClass().getResourceAsStream(new StringBuffer().append("/text__").append(lang).append(".txt")
					.toString())) == null)
				continue;

			String text = null;

			try {
				DataInputStream textStream = new DataInputStream(stream);
				// The leading short is skipped, and the first UTF string becomes that language's
				// entry in languageTexts.
				textStream.readShort();
				text = textStream.readUTF();
				textStream.close();
				System.gc();
			} catch (Exception exception) {
				text = null;
			}

			// Readable languages are moved to the front in place; count never exceeds i, so no
			// unread code is overwritten. Codes {en, null, de} with both files readable end as
			// {en, de, de} with a count of 2.
			if (text != null) {
				languageCodes[count] = lang;
				languageTexts[count] = text;
				++count;
			}
		}

		languageCount = count;

		// An index that has already been chosen is kept, so the locale is consulted only the first
		// time.
		if (languageIndex < 0) {
			String locale = null;

			if ((locale = System.getProperty("microedition.locale")) == null) {
				languageIndex = 0;
			} else {
				languageIndex = 0;

				// Picks the first code that prefixes the locale; a locale of "de-DE" matches "de".
				// With no match the index ends at languageCount and the check below resets it to
				// 0.
				do {
					if (languageIndex >= languageCount)
						break;

					if (locale.startsWith(languageCodes[languageIndex]))
						break;

					++languageIndex;
				} while (true);
			}
		}

		// Also clamps an index left over from a previous load that no longer fits the new list.
		if ((languageIndex < 0) || (languageIndex >= languageCount))
			languageIndex = 0;

		try {
			// Layout of /l0: a skipped short, 15 key-code bytes, then the tables read by
			// loadTables.
			dataStream = new DataInputStream(this.getClass().getResourceAsStream("/l0"));
			dataStream.readShort();
			dataStream.readFully(keyMap);
			loadTables(dataStream);
		} catch (Exception exception) {
		} finally {
			try {
				// If the resource was missing, close fails too, and that error is ignored like the
				// others.
				dataStream.close();
			} catch (Exception exception) {

			}
		}
	}

	/*
	 * Loads the sound bank and the frame images, then applies the
	 *           palette colour of the current stage.
	 */
	public final void loadImages() {
		try {
			// Any failure in this block stops the remaining loads silently and leaves those images
			// unset.
			DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/sn"));
			SoundBank.load(inputStream);

			inputStream.close();

			tileImage = loadImage("pu.png");
			backgroundImage = loadImage("p.png");
			// Panels and the pet frame share one image until loadIconImage drops both.
			panelImage = backgroundImage;
			// The palette index comes from metrics[2], which loadGame restores and nextColour
			// advances.
			tintColor = palette[metrics[2]];
		} catch (Exception exception) {
		}
	}

	private void loadTables(DataInputStream dataStream) throws IOException {
		// Each table is read in file order; the ones not kept are read only to move the stream
		// past them.
		DataStreamReader.readTypedArray(dataStream);

		DataStreamReader.readTypedArray(dataStream);

		iconRegions = (short[][][]) DataStreamReader.readTypedArray(dataStream);

		spriteRegions = (short[][]) DataStreamReader.readTypedArray(dataStream);

		bannerRegions = (short[][][]) DataStreamReader.readTypedArray(dataStream);

		frameRegions = (short[][][]) DataStreamReader.readTypedArray(dataStream);

		animationFrames = (short[][][][]) DataStreamReader.readTypedArray(dataStream);

		tileRegions = (short[][]) DataStreamReader.readTypedArray(dataStream);

		pageRegions = (short[][]) DataStreamReader.readTypedArray(dataStream);

		stageData = (short[][][]) DataStreamReader.readTypedArray(dataStream);

		DataStreamReader.readTypedArray(dataStream);

		DataStreamReader.readTypedArray(dataStream);

		// Reset to the first colour; loadImages later applies the colour stored in metrics[2].
		tintColor = palette[0];
	}

	/*
	 * Pre-computes word-wrapped line tables for the about, page and
	 *           help text.
	 */
	public final void wrapAllText() {
		// Each step replaces its table with a wrapped form, so this needs the raw tables from
		// loadLanguageText, plus egg and strings for the version line.
		buildAboutLines(wrappedLines);
		wrapPages(wrappedPages);

		splitPageTexts(pageBodies);
	}

	/*
	 * Loads the language-file body (text strings, labels, about strings,
	 *           pages and help entries). Reads via
	 *           {@link DataStreamReader#readStringArray}.
	 */
	public final void loadLanguageText() {
		try {
			// Uses languageIndex, so loadLanguages must have run first; on any error the text
			// fields keep their old values.
			DataInputStream dataStream = new DataInputStream(instance.getClass()
					.getResourceAsStream(new StringBuffer().append("/text__").append(languageCodes[languageIndex])
							.append(".txt").toString()));

			// The reads must follow the order of the sections in the file.
			strings = DataStreamReader.readStringArray(dataStream);
			labels = DataStreamReader.readStringArray(dataStream);

			// Pre-wrapped at 116 and 128 pixels so drawRecords and the dialogs can print the lines
			// as they are.
			emptyRecordsLines = TextRenderer.wrapText(labels[17], 116, 0x03);
			exitLines = TextRenderer.wrapText(labels[18], 128, 0x02);
			newEggLines = TextRenderer.wrapText(labels[19], 128, 0x02);

			wrappedLines = DataStreamReader.readStringArray(dataStream);
			wrappedPages = DataStreamReader.readStringMatrix(dataStream);
			pageBodies = DataStreamReader.readStringMatrix(dataStream);

			dataStream.close();
			dataStream = null;
		} catch (Exception exception) {

		}
	}

	/** Wraps the 11 help pages into header and body lines and sets the lines per page. */
	public static final void splitPageTexts(String[][] content) {

		// Each entry must be a {header, body} pair.
		if (content.length != 11)
			throw new IllegalArgumentException();

		int[] counts = new int[11];
		String[][] headers = new String[11][];
		String[][] bodies = new String[11][];

		for (int j = 0; j < 11; j++) {
			// Headers are wrapped to 85 pixels to fit beside the 32-pixel icon box, and bodies to
			// 114 pixels across the page.
			headers[j] = TextRenderer.wrapText(content[j][0], 85, 0x03);
			bodies[j] = TextRenderer.wrapText(content[j][1], 114, 0x02);
			counts[j] = bodies[j].length;
		}

		pageCounts = counts;
		pageHeaders = headers;
		pageBodies = bodies;

		// With a font height of 13, lines are 12 pixels apart and 71 / 12 gives 5 body lines per
		// page.
		int lineHeight = TextRenderer.getFontHeight(2) - 1;
		itemsPerPage = 71 / lineHeight;
	}

	public final void buildAboutLines(String[] aboutStrings) {
		Vector<String> vector = new Vector<>();

		for (int i = 0; i < aboutStrings.length; i++)
			TextRenderer.appendWrappedLines(vector, aboutStrings[i], 116, 2);

		// The version line is added only when the MIDlet property exists, as "<strings[24]>:
		// <version>", wrapped like the rest.
		String version = null;
		if ((version = egg.getAppProperty("MIDlet-Version")) != null)
			TextRenderer.appendWrappedLines(vector,
					new StringBuffer().append(strings[24]).append(": ").append(version).toString(),
					116, 2);

		// Replaces the field this method was given, which is why wrapAllText passes the raw array
		// only once.
		wrappedLines = new String[vector.size()];
		vector.copyInto(wrappedLines);
	}

	/**
	 * Wraps the page texts and records which wrapped line carries the
	 * icon of each paragraph.
	 *
	 * @param pages
	 *            array of pages, each a paragraph list
	 */
	public static final void wrapPages(String[][] pages) {
		// Holds the length of the longest pageIconMap row (19 for the current map), which sizes
		// iconIndexes.
		int largestIconId = 0, pageCount = pageIconMap.length;

		for (int i = 0; i < pageCount; i++)
			largestIconId = Math.max(largestIconId, pageIconMap[i].length);

		// Maps each paragraph of the current page to the index of its first wrapped line; it is
		// reused for every page.
		int[] iconIndexes = new int[largestIconId];
		pageIcons = new int[pages.length][];
		wrappedPages = new String[pages.length][];

		Vector<String> lines = new Vector<String>();

		for (int i = 0; i < pages.length; i++) {
			String[] paragraphs = pages[i];

			for (int j = 0; j < paragraphs.length; j++) {
				boolean hasIcon = false;

				// Pages beyond the map never get icons.
				if (i < pageCount) {
					if ((j < pageIconMap[i].length) && (pageIconMap[i][j] != 0))
						hasIcon = true;
				}

				// An icon paragraph gets a blank line before it, unless it starts the page, and
				// another after it, giving the icon room to sit beside its text.
				if (hasIcon && (lines.size() > 0))
					lines.addElement("");

				// Paragraphs past the array length get no recorded position.
				if (j < iconIndexes.length)
					iconIndexes[j] = lines.size();

				// The icon is attached to the first wrapped line of its paragraph, recorded just
				// above.
				TextRenderer.appendWrappedLines(lines, paragraphs[j], 116, 2);

				if (hasIcon)
					lines.addElement("");
			}

			String[] wrapped = new String[lines.size()];
			lines.copyInto(wrapped);
			wrappedPages[i] = wrapped;

			// One entry per wrapped line; any line without an icon stays 0.
			int[] iconThumb = new int[wrapped.length];

			if (i < pageCount) {
				int[] iconPerPara = pageIconMap[i];

				// On page 1, paragraph 0 carries sprite 24, so the entry at its first line becomes
				// 24; paragraphs with 0 just write 0.
				for (int j = 0; j < iconPerPara.length; j++)
					iconThumb[iconIndexes[j]] = iconPerPara[j];
			}

			pageIcons[i] = iconThumb;
			// The line buffer is emptied so the next page starts fresh.
			lines.removeAllElements();
		}
	}

	public final void computeLayout() {
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		// A 176-pixel-wide screen gives (176 - 128) / 2 = 24; narrower screens get 0.
		offsetX = Math.max(0, (screenWidth - 128) / 2);
		metrics[20] = 0;

		// Centres a 176 x 195 area, with negative offsets clamped to 0 below.
		metrics[3] = (screenWidth - 176) / 2;
		metrics[4] = (screenHeight - 195) / 2;

		if (metrics[3] < 0)
			metrics[3] = 0;

		if (metrics[4] < 0)
			metrics[4] = 0;

		metrics[5] = screenWidth;
		metrics[6] = screenHeight;

		metrics[9] = 130;
		metrics[10] = 120;
		metrics[7] = (screenWidth - metrics[9]) / 2;
		// A 208-pixel-high screen gives 29; a 170-pixel one gives -9, which the check below turns
		// into metrics[20] = 9 with metrics[8] = 0.
		metrics[8] = (screenHeight - 195 + 16);

		if (metrics[8] < 0) {
			metrics[20] = -metrics[8];
			metrics[8] = 0;
		}

		metrics[11] = 17 + 48;
		metrics[12] = 72 + 20;

		// Also sets metrics[22], so the next frame repaints the whole screen.
		applyDefaultLayout();
	}

	public final void applyDefaultLayout() {
		metrics[13] = 176;
		metrics[14] = 195;

		metrics[19] = 0;
		layout[2] = 0;
		// Reads metrics[9] and metrics[10], so computeLayout must set them first; with 130 and 120
		// the heart column sits at (94, 32) and the extra icon at (98, 2).
		layout[3] = metrics[9] - 36;
		layout[4] = (metrics[10] - 56) - 32;
		layout[0] = metrics[9] - 32;
		layout[1] = 2;

		// No status slot is selected, and the next drawDialog repaints the background and footer.
		metrics[21] = -1;
		metrics[22] = 1;
	}

	/**
	 * Opens the tamago RMS, then hands off to {@link Egg#save(javax.microedition.rms.RecordStore)}
	 * to write the current pet state, stage index, sound flag, and vibration
	 * flag.
	 */
	public final void saveGame() {
		// Does nothing while there is no pet.
		if (egg != null) {
			// The palette index travels in egg.data[244]; loadGame reads it back from there.
			egg.data[244] = metrics[2];
			egg.setSoundEnabled(soundOn);
			egg.setVibrationEnabled(vibrationOn);

			RecordStore store = null;
			try {
				// Created if missing; errors are printed and not passed on, and the store is
				// closed either way.
				store = RecordStore.openRecordStore("tamago.dat", true);
				egg.save(store);
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Exception exception) {

					}
				}
			}
		}
	}

	public final boolean loadGame() {
		// Defaults are set before reading, so every failed path leaves a reset pet with the first
		// colour.
		metrics[2] = 0;

		// egg must already exist; it is reset before any read.
		egg.reset();

		RecordStore store = null;
		boolean success = false,
				deleteStore = false;

		try {
			store = RecordStore.openRecordStore("tamago.dat", false);

			// An empty store reports no save; the finally block then resets the pet again.
			if (store.getNumRecords() == 0)
				return false;

			// A false result from egg.load is a failed load, but unlike an unexpected exception it
			// keeps the store.
			if (egg.load(store)) {
				success = true;
			} else {
				success = false;
				return false;
			}
		} catch (RecordStoreNotFoundException e) {
			// A missing store is the ordinary first-run case and deletes nothing.
			success = false;
			return false;
		} catch (Exception e) {
			// Only unexpected errors mark the store for deletion, so the next loadGame finds no
			// store instead of the same bad data.
			deleteStore = true;
			success = false;
			return false;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception exception) {

				}
			}

			// Runs before the returns in the try block complete, after the store has been closed.
			if (deleteStore) {
				try {
					RecordStore.deleteRecordStore("tamago.dat");
				} catch (Exception exception) {

				}
			}

			if (!success) {
				egg.reset();
			}
		}

		// Reached only on success; failures have already returned false.
		Thread.yield();
		egg.applyLoadedFlag(egg.loadedFlag);
		// Restores the palette index saved by saveGame and copies data[259] into data[278].
		metrics[2] = egg.data[244];
		egg.data[278] = egg.data[259];

		// Goes through the setters so the static flags and the bits of data[228] agree.
		setSound(egg.isSoundEnabled());
		setVibration(egg.isVibrationEnabled());
		return true;
	}

	public final void setSound(boolean b) {
		// Bit 0x4 of data[228]; starting from 0, setSound(true) gives 4, and setVibration(true)
		// then gives 12.
		if (b)
			egg.data[228] |= 0x0004;
		else
			egg.data[228] &= ~0x0004;

		soundOn = b;
	}

	public final void setVibration(boolean b) {
		if (b)
			egg.data[228] |= 0x0008;
		else
			egg.data[228] &= ~0x0008;

		vibrationOn = b;
	}

	public final synchronized int consumeKey() {
		// Synchronized with keyPressed, so a press cannot slip in between reading and clearing the
		// slot; metrics[1] still keeps the last key.
		int key = metrics[0];
		metrics[0] = -1;
		keyDown = false;

		return key;
	}

	/**
	 * Digits, '#' and '*' pass through as their character codes before any mapping. A digit key
	 * therefore never becomes a game action. The keyMap bytes are sign-extended, so negative
	 * device key codes can match. 0 means unmapped.
	 */
	private int translateKey(int keyValue) {
		if (((keyValue >= KEY_NUM0) && (keyValue <= KEY_NUM9)) || (keyValue == KEY_POUND) || (keyValue == KEY_STAR))
			return keyValue;

		// The first match wins; keys 11 and 12 yield the codes 0x0F02 and 0x0F04, which lie
		// outside the game-action values, and 7-10 and 3 map to the directions and FIRE.
		if (keyValue == keyMap[11])
			return 0x0F02;
		else if (keyValue == keyMap[12])
			return 0x0F04;
		else if (keyValue == keyMap[7])
			return UP;
		else if (keyValue == keyMap[8])
			return DOWN;
		else if (keyValue == keyMap[9])
			return LEFT;
		else if (keyValue == keyMap[10])
			return RIGHT;
		else if (keyValue == keyMap[3])
			return FIRE;
		else {
			// Keys not in keyMap fall back to the platform's game action, or 0 when there is none.
			int action = 0;
			if ((action = getGameAction(keyValue)) != 0)
				return action;
		}

		return 0;
	}

	public final synchronized void keyPressed(int keyCode) {
		// Locked input is dropped entirely, so neither keyDown nor the pending key changes.
		if (inputLocked)
			return;

		keyDown = true;
		// The key is translated first, so keysHeld only tracks digits, which pass through
		// unchanged.
		handleKeyDown(translateKey(keyCode));
	}

	public final synchronized void keyReleased(int keyCode) {
		if (inputLocked)
			return;

		handleKeyUp(translateKey(keyCode));
	}

	private void handleKeyDown(int key) {
		keyCode = key;
		// Slot 0 holds the key until consumeKey takes it; slot 1 keeps it afterwards.
		metrics[0] = keyCode;
		metrics[1] = keyCode;

		switch (keyCode) {
			case KEY_NUM1:
				keysHeld[0] = false;
				return;
			case KEY_NUM2:
				keysHeld[1] = false;
				return;
			case KEY_NUM3:
				keysHeld[2] = false;
				return;
		}
	}

	private void handleKeyUp(int key) {
		// Only the 1, 2 and 3 keys are tracked as held; other releases are ignored.
		switch (key) {
			case KEY_NUM1:
				keysHeld[0] = true;
				return;
			case KEY_NUM2:
				keysHeld[1] = true;
				return;
			case KEY_NUM3:
				keysHeld[2] = true;
				return;
		}
	}

	public final void updateClock() {
		Calendar calendar = Calendar.getInstance();

		// Worked example: 14:05:09 gives 50709 seconds, split back into 14, 5 and 9.
		int totalSeconds = (3600 * calendar.get(Calendar.HOUR_OF_DAY))
				+ (60 * calendar.get(Calendar.MINUTE)) + calendar.get(Calendar.SECOND);

		clock[0] = ((totalSeconds / 3600) % 24);
		clock[1] = ((totalSeconds / 60) % 60);
		clock[2] = (totalSeconds % 60);
	}

	public final void clearScreen(int color) {
		// Translation adds up, so subtracting the current values first gives an exact origin for
		// the full-screen fill.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setColor(color);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Puts back the canvas offsets that other drawing relies on.
		g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
	}

	public final void loadIconImage() {
		// Background and panel are released too, so loadImages must run again before frames or
		// panels are drawn.
		spriteSheet = null;
		backgroundImage = null;
		panelImage = null;

		spriteSheet = loadImage("icon.png");
	}

	public final void nextColour() {
		// Cycles 0 to 5; 5 wraps to 0.
		metrics[2]++;
		metrics[2] %= 6;

		tintColor = palette[metrics[2]];
	}

	public final void drawClock() {
		updateClock();

		int hour = clock[0];
		int minute = clock[1];
		int second = clock[2];

		StringBuffer buffer = new StringBuffer();

		// 12-hour clock, hours and minutes padded to two digits
		int hour12;
		// Hour 0 shows as 12 and hour 13 as 1.
		if ((hour12 = hour % 12) == 0)
			hour12 = 12;

		if (hour12 < 10)
			buffer.append('0');
		buffer.append(hour12);
		buffer.append(':');

		if (minute < 10)
			buffer.append('0');
		buffer.append(minute);

		// The time slides with the window scroll and reaches full view when metrics[19] is -134.
		int scroll = metrics[19];
		String text = buffer.toString();
		// Clip to the pet window band, which starts at (15, 43) and is 95 x 46.
		g.setClip(15, 43, 95, 46);

		// At scroll -134 this gives 15 + (8 * 95) / 130 = 20; at scroll 0 it gives 118, outside
		// the clip.
		int x = 15 + ((142 + scroll) * 95) / 130;
		TextRenderer.drawText(5, text, x, 43, 0);

		// At scroll -134 the seconds land at 15 + (98 * 95) / 130 = 86.
		x = 15 + ((232 + scroll) * 95) / 130;

		// Two ASCII digits in the shared buffer; 7 seconds becomes "07".
		charBuffer[0] = (char) (48 + second / 10);
		charBuffer[1] = (char) (48 + second % 10);

		TextRenderer.drawChars(4, charBuffer, 2, x, 43);

		// Gauge 0 is drawn before noon and gauge 1 from noon on.
		if (hour < 12)
			drawGauge(0, 150, 32);
		else
			drawGauge(1, 150, 32);
		// Until the scroll reaches -134, the area right of the window is repainted in the tint,
		// hiding anything drawn beyond it.
		if (scroll != -134)
			coverWindowRight();

		// The highlighted dot of five advances once per second. When seconds % 5 equals (dot + 1) %
		// 5, that dot is lit, so 42 s lights dot 1 and 40 s lights dot 4.
		for (int phase = second % 5, dot = 0; dot < 5; dot++) {
			if (phase == ((dot + 1) % 5))
				drawGauge(3, 130 + (36 + (dot * 6)) * 2, 40);
			else
				drawGauge(2, 130 + (36 + (dot * 6)) * 2, 40);
		}

	}

	private void coverWindowRight() {
		// Subtracting the current x translation makes the fill reach the right edge of the screen:
		// with a 176-wide screen and offset 24 it spans 41 pixels.
		int timeBarPos = g.getTranslateX();
		int barWidth = screenWidth - 111 - timeBarPos;

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(tintColor);
		g.fillRect(111, 43, barWidth, 46);
	}

	public final void drawTitle() {
		// Drawn at the origin, and the translation is left there afterwards.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setColor(0x00FFFFFF);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// The caption sits one font height above the bottom edge, centred on pinX.
		int font = 2,
				pinX = screenWidth / 2,
				pinY = screenHeight - TextRenderer.getFontHeight(font);
		TextRenderer.drawText(font, strings[21], pinX, pinY, 0x11);
	}

	public final void drawGrowth(int stageNumber, int kind) {
		// Stage numbers start at 1 here; the tables start at 0.
		int stage = stageNumber - 1;

		// A frame with the status slot but no hearts.
		drawFrame(false, true, true);
		// These x values lie one window width (metrics[9]) to the right, so drawGauge shows them
		// only once metrics[19] scrolls left.
		drawGauge(67, metrics[9] + 4, 32);
		drawGauge(68, metrics[9] + 36, 4);
		drawGauge(67, metrics[9] + 64, 32);
		drawGauge(68, metrics[9] + 96, 4);
		// Position from stageData, source region from animation frame 8.
		drawWindowImage(egg.sprite.image, stageData[stage][kind][33], stageData[stage][kind][34],
				animationFrames[stage][kind][8][2], animationFrames[stage][kind][8][3],
				animationFrames[stage][kind][8][0], animationFrames[stage][kind][8][1]);
		drawNotifications(true);
	}

	public final void drawRecords(int page, int lastPage) {
		drawPagePanel(page, lastPage, 0, 0, null, strings[11], true);

		// With no records, only the wrapped empty-records text is shown.
		if (egg.data[1] == 0) {
			drawMenuList(0x03, 64, 6, emptyRecordsLines);
			return;
		}

		// Two records per page: page 1 covers records 2 and 3, and end is clamped to the record
		// count.
		int end = Math.min(egg.data[1], 2 * page + 2),
				first = 2 * page;

		// The amount line starts four-fifths of a font height below the name.
		int boxY = 6,
				lineOff = (TextRenderer.getFontHeight(4) * 4) / 5;

		String text;
		for (int k = first; k < end; k++) {
			g.setClip(0, 0, 128, 113);
			g.setColor(0);
			g.drawRect(6, boxY - 1, 32, 32);
			g.setColor(0x00FFFFFF);
			g.fillRect(7, boxY, 31, 31);

			// Each record takes 15 data slots from slot 3: icon, quantity, then a string at offset
			// 3, so record 2 starts at 33.
			int off = 3 + (15 * k);
			int iconIndex = egg.data[off];
			int quantity = egg.data[off + 1];

			text = egg.readString(off + 3);
			// The icon is clamped to 1-11 so drawIconGridItem never rejects it.
			drawIconGridItem(DataStreamReader.clamp(iconIndex, 1, 11), 7, boxY);
			g.setClip(0, 0, 128, 113);
			// Equals boxY on each pass: 6 plus 36 per record already drawn on this page.
			int drawY = 6 + (k - first) * 36;

			TextRenderer.drawText(4, text, 43, drawY, 0);

			drawY += lineOff;
			String amount = String.valueOf(quantity);
			TextRenderer.drawText(5, amount, 43, drawY, 0);
			int width = 43 + (TextRenderer.stringWidth(5, amount) + 4);
			TextRenderer.drawText(4, labels[13], width, drawY, 0);

			boxY += 36;
		}

	}

	public final void drawMeal(Image icons, int frame,
									int food) {
		drawFrame(false, false, true);
		// Entry 0 of both tables is the base picture; frame f takes position pair 2 + 2f and
		// region 1 + f, so frame 1 uses positions 4 and 5 and region 2.
		drawSprite(icons, pageRegions[food][0], pageRegions[food][1],
				frameRegions[food][0][2], frameRegions[food][0][3],
				frameRegions[food][0][0], frameRegions[food][0][1]);

		drawWindowImage(icons, pageRegions[food][2 + frame * 2],
				pageRegions[food][3 + frame * 2],
				frameRegions[food][(1 + frame)][2],
				frameRegions[food][(1 + frame)][3],
				frameRegions[food][(1 + frame)][0],
				frameRegions[food][(1 + frame)][1]);

		int scroll;
		// With no scroll the weight text is skipped.
		if ((scroll = metrics[19]) == 0)
			return;

		// A weight below 10 is moved one digit-width right so single and double digits end at the
		// same place.
		int xPos = 15 + ((120 + scroll) * 95) / 130;

		int weight;
		if ((weight = egg.data[233]) < 10)
			xPos += TextRenderer.charWidth(5, '0');

		String text = String.valueOf(weight);
		g.setClip(15, 43, 95, 46);
		TextRenderer.drawText(5, text, xPos, 53, 0);

		xPos += TextRenderer.stringWidth(5, text);
		xPos += 4;
		TextRenderer.drawText(4, labels[13], xPos, 53, 0);

		// Until the scroll reaches -64, the area right of the window is covered in the tint.
		if (scroll != -64)
			coverWindowRight();
		drawNotifications(true);
	}

	private void drawFooter(String footer1, String footer2) {
		// When key 11 equals key 1, the two labels swap sides.
		if (keyMap[11] == keyMap[1]) {
			String text = footer1;
			footer1 = footer2;
			footer2 = text;
		}
		// Labels are drawn in screen coordinates 16 pixels above the bottom; the offsets are
		// restored afterwards.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
		int viewY = screenHeight;
		if (footer1 != null)
			TextRenderer.drawText(2, footer1, 0 + 2, viewY - 16, 0);
		// Right-aligned 2 pixels from the right edge; null labels are skipped.
		if (footer2 != null)
			TextRenderer.drawText(2, footer2,
					(screenWidth - TextRenderer.stringWidth(2, footer2)) - 2, viewY - 16,
					0);

		g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
	}

	public final void drawFrame(boolean showHearts, boolean showStatus,
								boolean showTimeBar) {
		// Always a null left label and strings[2] on the right.
		drawDialog(showHearts, showStatus, showTimeBar, null, strings[2]);

		// Later drawing is confined to the frame's inner area, which is 95 x 87 at (15, 23).
		g.setClip(15, 23, 95, 87);
	}

	public final void drawDialog(boolean showHearts, boolean showStatus,
									boolean showTimeBar, String leftLabel,
									String rightLabel) {
		captionFlags[0] = showHearts;
		captionFlags[1] = showStatus;

		captions[0] = leftLabel;
		captions[1] = rightLabel;

		// The first frame after applyDefaultLayout repaints the whole screen and the footer; later
		// frames repaint only the frame, so the footer stays.
		if (metrics[22] != 0) {
			metrics[22] = 0;
			redrawBackground();

			drawFooter(leftLabel, rightLabel);
		} else
			drawFrameBackground();

		// metrics[21] picks one of the ten slots; -1 draws nothing.
		if (showStatus)
			drawSlot(metrics[21]);

		// At most 8 hearts, in four columns of two.
		int hearts = Math.min(8, egg.data[235]);

		if (showHearts && (hearts > 0)) {
			int heartIndex = 19;

			// A 13-call cycle: sprite 19 on counts 0-5 and 12, and sprite 20 on counts 6-11.
			if (layout[2] < 6) {
				heartIndex = 19;
				layout[2]++;
			} else if (layout[2] < 12) {
				heartIndex = 20;
				layout[2]++;
			} else {
				heartIndex = 19;
				layout[2] = 0;
			}

			// Columns go left by 32 for each pair, and odd hearts sit 32 higher; 3 hearts land at
			// (94, 32), (94, 0) and (62, 32).
			for (int i = 0; i < hearts; i++) {
				int startX = layout[3];

				startX -= 32 * (i / 2);
				int y = layout[4];

				if (i % 2 != 0)
					y -= 32;
				drawGauge(heartIndex, startX, y);
			}
		}

		// Drawn only when all of these egg conditions hold, outside mode 6.
		if (showHearts && (egg.data[251] == 1) && (egg.data[257] != 1) && ((egg.state == 11) || (egg.state == 2)
				|| (egg.state == 10) || (egg.state == 8)) && (mode != 6)) {
			int startX = layout[0];

			// Moves left one column per full pair of hearts: 3 hearts give 98 - 32 = 66.
			startX -= 32 * (hearts / 2);
			int y = layout[1];

			drawGauge(21, startX, y);
		}
	}

	private void drawFrameBackground() {
		// Yellow rounded body 95 x 87 at (15, 23), with the background tiled into the window band.
		g.setClip(0, 0, getWidth(), getHeight());

		g.setColor(0xFFFF5A);
		g.fillRoundRect(0x0F, 0x17, 0x5F, 0x57, 0x6, 0x6);

		drawTiled(backgroundImage, 0x0F, 0x2B, 0x5F, 0x2E);

		// One pixel wider and taller than the body, because the outline drawn last covers width +
		// 1 and height + 1 pixels.
		g.setClip(0x0F, 0x17, 0x60, 0x58);
		// The top row starts half a tile left of x = 15 and uses four tiles; the bottom row starts
		// at 15 and uses three.
		int tileWidth = tileImage.getWidth(),
				xPos = 0x0F - (tileWidth >> 1);

		g.drawImage(tileImage, xPos, 0x19, 0x14);
		xPos += tileWidth;

		g.drawImage(tileImage, xPos, 0x19, 0x14);
		xPos += tileWidth;

		g.drawImage(tileImage, xPos, 0x19, 0x14);
		xPos += tileWidth;

		g.drawImage(tileImage, xPos, 0x19, 0x14);
		xPos = 0x0F;

		g.drawImage(tileImage, xPos, 0x5B, 0x14);
		xPos += tileWidth;

		g.drawImage(tileImage, xPos, 0x5B, 0x14);
		xPos += tileWidth;

		g.drawImage(tileImage, xPos, 0x5B, 0x14);

		g.setColor(0);
		g.drawRoundRect(0x0F, 0x17, 0x5F, 0x57, 0x6, 0x6);
	}

	public final void drawNotifications(boolean showTimeBar) {
		// The parameter is not read; slot 9 shows whenever data[272] is nonzero.
		if (egg.data[272] != 0) {
			drawSlot(9);
		}
	}

	private void drawArrows(int page, int lastPage,
							int scroll, int lastScroll) {

		g.setClip(0, 0, 0x80, 0x80);
		g.setColor(0);

		// Each arrow is a fan of 8 lines from a tip: left and right at y = 54, up and down at x =
		// 62.
		if (page > 0) {
			for (int i = 0; i < 4; i++) {
				g.drawLine(0, 54, 4, 54 + i);
				g.drawLine(0, 54, 4, 54 - i);
			}

		}

		if (page < lastPage) {
			for (int i = 0; i < 4; i++) {
				g.drawLine(123, 54 + i, 126, 54);
				g.drawLine(123, 54 - i, 126, 54);
			}

		}

		if (scroll > 0) {
			for (int i = 0; i < 4; i++) {
				g.drawLine(0x3E, 1, 0x3E - i, 4);
				g.drawLine(0x3E, 1, 0x3E + i, 4);
			}

		}

		if (scroll < lastScroll) {
			for (int i = 0; i < 4; i++) {
				g.drawLine(0x3E - i, 0x6C, 0x3E, 0x6F);
				g.drawLine(0x3E + i, 0x6C, 0x3E, 0x6F);
			}
		}
	}

	private void redrawBackground() {
		clearScreen(tintColor);
		drawFrameBackground();
	}

	private void drawSlot(int slotIndex) {
		// Slots 0-4 sit along the top and 5-9 along the bottom, using sprites 24-33; any other
		// value draws nothing.
		switch (slotIndex) {
			case 0:
				drawSlotAt(24, 1, 3);
				break;
			case 1:
				drawSlotAt(25, 24, 0);
				break;
			case 2:
				drawSlotAt(26, 55, 2);
				break;
			case 3:
				drawSlotAt(27, 76, 4);
				break;
			case 4:
				drawSlotAt(28, 98, 2);
				break;
			case 5:
				drawSlotAt(29, 1, 95);
				break;
			case 6:
				drawSlotAt(30, 23, 95);
				break;
			case 7:
				drawSlotAt(31, 49, 95);
				break;
			case 8:
				drawSlotAt(32, 74, 95);
				break;
			case 9:
				drawSlotAt(33, 102, 94);
				break;
		}
	}

	private void drawSlotAt(int slotIndex, int xPos, int yPos) {
		// Positions are scaled from a 130 x 120 game area into the 95 x 87 frame and clipped to
		// it.
		int x = 0x0F + scaleX(xPos, spriteRegions[slotIndex][2]),
				y = 0x17 + scaleY(yPos, spriteRegions[slotIndex][3]);
		drawSpriteClipped(slotIndex, x, y, 0x0F, 0x17, 0x5F, 0x57);
	}

	private int scaleX(int basePos, int spriteSize) {
		// Scales by 95/130 and centres the sprite: base 24 with width 20 gives (44 * 95) / 130 -
		// 10 = 22.
		int pos = basePos;
		pos += spriteSize;
		pos *= 0x5F;
		pos /= 0x82;
		pos -= spriteSize / 2;

		return pos;
	}

	private int scaleY(int basePos, int spriteSize) {
		// Scales by 87/120 plus one pixel: base 95 with height 16 gives (111 * 87) / 120 + 1 - 8 =
		// 73.
		int pos = basePos;
		pos += spriteSize;
		pos *= 0x57;
		pos /= 0x78;
		pos++;
		pos -= spriteSize / 2;

		return pos;
	}

	public final void drawCareMenu(int selected, String option1, String option2) {
		drawFrame(false, true, false);

		// Sprite 58 is the selection marker, and the text starts 2 pixels to its right.
		int w = spriteRegions[58][2];
		int h = spriteRegions[58][3];
		int itemHeight = TextRenderer.getFontHeight(4);
		int x = 0x0F + 2 + w + 2;
		// The first row ends at y = 66; with a font height of 12, rows start at 54 and 66.
		int y = 42 + 24 - itemHeight;

		g.setClip(0, y, screenWidth, itemHeight * 3);
		TextRenderer.drawText(4, option1, x, y, 0);
		TextRenderer.drawText(4, option2, x,
				y + itemHeight,
				0);
		// Centred on the selected row: font height 12, marker height 8 and row 1 give 54 + 12 + 2
		// = 68.
		drawSpriteRegion(58, 0x0F + 2, y + (selected * itemHeight) + ((itemHeight - h) / 2));
		drawNotifications(false);
	}

	public final void drawGuidePage(int item, int onPage, int lastPage) {
		drawPagePanel(onPage, lastPage, 0, 0, null, strings[11], false);

		g.setClip(0, 0, 128, 113);
		g.setColor(0);
		g.drawRect(6, 5, 32, 32);
		g.setColor(0x00FFFFFF);
		g.fillRect(7, 6, 31, 31);
		drawIconGridItem(item, 7, 6);
		g.setClip(0, 0, 128, 113);

		String text;
		int x = 43,
				y = 6;
		int nameHeight = TextRenderer.getFontHeight(3);

		// item counts from 1 here, while the header and body tables count from 0.
		String[] nameLines = pageHeaders[(item - 1)];

		for (int i = 0; i < nameLines.length; i++) {
			text = nameLines[i];

			TextRenderer.drawText(3, text, x, y, 0);

			y += nameHeight;
		}

		String[] descriptionLines = pageBodies[(item - 1)];

		int xPos = 7,
				yPos = 42;

		int lineHeight = TextRenderer.getFontHeight(2) - 1,
				firstItemOnPage = onPage * itemsPerPage;

		for (int j = 0; j < itemsPerPage; j++) {
			if ((firstItemOnPage + j) >= descriptionLines.length)
				return;

			text = descriptionLines[firstItemOnPage + j];

			TextRenderer.drawText(2, text, xPos, yPos, 0);

			yPos += lineHeight;
		}
	}

	private void drawPagePanel(int page, int lastPage, int scroll, int lastScroll,
								String leftLabel, String rightLabel, boolean showPageNumber) {
		// Arrows are drawn before the footer, both over the tiled 128 x 113 panel.
		clearScreen(tintColor);
		drawTiled(panelImage, 0, 0, 128, 113);
		g.setClip(0, 0, 128, 113);
		g.setColor(5199960);
		g.drawLine(0, 112, 128, 112);
		drawArrows(page, lastPage, scroll, lastScroll);
		g.setClip(0, 0, 128, 113);
		drawFooter(leftLabel, rightLabel);

		// The number shows as "2/3" in the bottom-right corner, and only when there is more than
		// one page.
		if (showPageNumber && (lastPage != 0)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append((page + 1));
			buffer.append('/');
			buffer.append((lastPage + 1));

			String text = buffer.toString();
			int w = TextRenderer.stringWidth(2, text);
			int h = TextRenderer.getFontHeight(2);

			g.setClip(0, 0, 128, 113);
			TextRenderer.drawText(2, text, 128 - w, 113 - h, 0);
		}
	}

	public final void drawIconGrid(int iconIndex, int iconCount, int[] themeIds) {
		// Four icons per page, so the index also picks the page.
		int pageNumber = iconIndex / 4;

		drawPagePanel(pageNumber, iconCount / 4, 0, 0, strings[12],
				strings[11], true);

		int pageStart = 4 * pageNumber;

		// iconCount is used as the highest index drawn (the loop runs to it inclusive), so
		// themeIds needs iconCount + 1 entries.
		int pageEnd = Math.min((pageStart + 3), iconCount);

		g.setClip(0, 0, 128, 113);

		for (int j = pageStart; j <= pageEnd; j++) {
			int x = 7, y = 6;

			// Bit 0 picks the row and bit 1 the column: j = 5 lands at (7, 42).
			if ((j & 1) != 0)
				y += 36;
			if ((j & 2) != 0)
				x += 36;
			// The selected cell gets a red border and the others black.
			if (iconIndex == j)
				g.setColor(0xFF0000);
			else
				g.setColor(0x0);

			g.drawRect(x - 1, y - 1, 32, 32);
			g.setColor(0x00FFFFFF);
			g.fillRect(x, y, 31, 31);
			drawIconGridItem(themeIds[j], x, y);
			g.setClip(0, 0, 128, 113);
		}
	}

	private void drawIconGridItem(int iconIndex, int startX, int startY) {
		// Only icons 0-11 are accepted.
		if ((iconIndex < 0) || (iconIndex > 11)) {
			throw new IllegalArgumentException();
		}

		int stage = egg.getStage();
		// The face sheet is reloaded only when the stage changes.
		if (faceIndex != stage) {
			faceIndex = stage;
			faceImage = null;
			faceImage = loadFaceImage(stage);
		}

		int thumbSize = 30;

		short[] frame = iconRegions[stage][iconIndex];

		// Centred in a 30-pixel cell: a 20-pixel-wide frame is offset by 5.
		int imageX = startX + ((thumbSize - frame[2]) / 2),
				imageY = startY + ((thumbSize - frame[3]) / 2);

		drawImageRegion(
				faceImage,
				frame[0],
				frame[1],
				frame[2],
				frame[3],
				imageX,
				imageY);
	}

	public final void drawMainMenu(int selected) {
		// Seven rows, 0 to 6; selected picks the highlighted one.
		drawMenuPanel(null);
		drawMenuLine(0, selected, strings[4]);
		drawMenuLine(1, selected, labels[0]);
		drawMenuLine(2, selected, labels[1]);
		drawMenuLine(3, selected, strings[3]);
		drawMenuLine(4, selected, strings[6]);
		drawMenuLine(5, selected, strings[7]);
		drawMenuLine(6, selected, strings[1]);
		drawMenuMarker(selected);
	}

	public final void drawGameMenu(int selected) {
		// Four rows, with strings[11] as the right footer.
		drawMenuPanel(strings[11]);

		drawMenuLine(0, selected, strings[15]);
		drawMenuLine(1, selected, strings[16]);
		drawMenuLine(2, selected, labels[3]);
		drawMenuLine(3, selected, labels[4]);
		drawMenuMarker(selected);
	}

	public final void drawOptionsMenu(int selected) {
		drawMenuPanel(null);

		drawMenuLine(0, selected, strings[14]);

		drawMenuLine(1, selected, strings[15]);
		drawMenuLine(2, selected, strings[16]);
		drawMenuLine(3, selected, labels[3]);
		drawMenuLine(4, selected, strings[22]);
		drawMenuMarker(selected);
	}

	/**
	 * Tiles the panel from y = 10 to 113 between two rules, with strings[12] as the left footer.
	 */
	private void drawMenuPanel(String footer1) {
		clearScreen(tintColor);

		drawTiled(panelImage, 0, 10, 0x80, 0x67);
		g.setClip(0, 10, 0x80, 0x67);
		g.setColor(5199960);

		g.drawLine(0, 10, 0x80, 10);

		g.drawLine(0, 0x70, 0x80, 0x70);
		drawFooter(strings[12], footer1);
	}

	/**
	 * Rows are 14 pixels apart from y = 13, and the selected row uses font 6. drawMenuMarker puts
	 * its marker 3 pixels lower on the same row.
	 */
	private void drawMenuLine(int lineIndex, int selected, String text) {
		int y = 13 + lineIndex * 14;
		int font = lineIndex != selected ? 0 : 6;

		g.setClip(0, 0, screenWidth, screenHeight);
		TextRenderer.drawText(font, text, 10, y, 0);
	}

	private void drawMenuList(int font, int x, int startY, String[] items) {
		// Each line is placed one font height below the last, starting at startY.
		int y = startY,
				lineHeight = TextRenderer.getFontHeight(font);
		g.setClip(0, 0, screenWidth, screenHeight);

		for (int i = 0; i < items.length; i++) {
			String text = items[i];
			TextRenderer.drawText(font, text, x, y, 0x11);
			y += lineHeight;
		}
	}

	private void drawListBox(int row, String[] items) {
		// The list starts one row below the given row: row 2 gives y = 55.
		int y = 13 + ((row + 1) * 14);

		drawMenuList(2, 0x40, y, items);
	}

	private void drawMenuMarker(int selected) {
		// The marker is sprite 88, at the left edge of the selected row.
		int hintY = 13 + (selected * 14) + 3;

		drawSpriteRegion(88, 1, hintY);
	}

	private void drawFramedRect(int xPos, int yPos, int width, int height,
								int padding, int fillColor, int borderColor) {
		// Padding grows the box on all sides: (50, 7, 68, 14) with padding 2 fills 72 x 18 at (46,
		// 5).
		int drawX = xPos - padding,
				drawY = yPos - padding,
				totalWidth = width + (2 * padding),
				totalHeight = height + (2 * padding);

		g.setColor(borderColor);
		// The border is drawn one pixel outside the fill on every side.
		g.drawRect(drawX - 1, drawY - 1, totalWidth + 1, totalHeight + 1);

		g.setColor(fillColor);
		g.fillRect(drawX, drawY, totalWidth, totalHeight);
	}

	public final void drawKeyboard(int onPage) {

		drawPagePanel(0, 0, 0, 0, strings[12], null, false);

		int width = 0,
				lineHeight;

		// The cell width is the widest capital letter, so every column fits any letter.
		for (int j = 65; j <= 90; j++)
			width = Math.max(width, TextRenderer.charWidth(3, (char) j));

		lineHeight = TextRenderer.getFontHeight(3);

		g.setClip(0, 0, 128, 113);

		drawFramedRect(50, 7, 68, 14, 2, 0x00FFFFFF, 0);
		drawFramedRect(10, 35, 108, 70, 2, 0x00FFFFFF, 0);

		String label = labels[12];

		TextRenderer.drawText(3, label, 8, 8, 0);

		g.setClip(0, 0, 128, 113);

		int x = 50,
				y = 7 + ((14 - lineHeight) / 2);

		// Up to five name characters are drawn, stopping at the first '\0'; the red caret follows
		// the last one.
		if (nameEntry != null) {
			for (int k = 0; (k < 5) && (nameEntry[k] != '\0'); k++) {
				drawLetter(nameEntry[k], x, y);

				x += TextRenderer.charWidth(3, nameEntry[k]);
			}
		}

		g.setClip(0, 0, 128, 113);
		g.setColor(0xFF0000);
		g.drawLine(x, y, x, y + lineHeight);

		// Nine columns across 108 pixels: with 8-pixel letters the spacing is 4, the margin 2 and
		// the step 12.
		int spacing = Math.max(0, ((108) - (9 * width)) / 8);
		int leftMargin = Math.max(0, (((108) - (9 * width)) - (8 * spacing)) / 2);
		int stepX = width + spacing;

		// Four rows across 70 pixels: with a 13-pixel font the row gap is 6, the offset 0 and the
		// row step 19.
		int rowSpacing = Math.max(0, (70 - (4 * lineHeight)) / 3);
		int rowOffset = Math.max(0, ((70) - (4 * lineHeight) - (3 * rowSpacing)) / 2);
		int rowHeight = lineHeight + rowSpacing;

		x = 10 + leftMargin;
		y = 35 + rowOffset;

		// Rows of nine: A-I, J-R and S-Z, so cursor indexes 0-25 map to letters.
		drawLetterRange('A', 'I', x, y, stepX);

		y += rowHeight;
		drawLetterRange('J', 'R', x, y, stepX);

		y += rowHeight;
		drawLetterRange('S', 'Z', x, y, stepX);

		y += rowHeight;
		// The fourth row holds the add and remove labels, centred with one letter width between
		// them.
		String addLabel = strings[25];
		String removeLabel = strings[9];

		int addWidth = TextRenderer.stringWidth(3, addLabel),
				removeWidth = TextRenderer.stringWidth(3, removeLabel);

		int addX = 10 + (108 - addWidth - width - removeWidth) / 2,
				removeX = addX + addWidth + width;

		TextRenderer.drawText(3, addLabel, addX, y, 0);
		TextRenderer.drawText(3, removeLabel, removeX, y, 0);

		g.setClip(0, 0, 128, 113);
		g.setColor(0xFF0000);

		// Label boxes start one pixel higher than letter boxes; the letter branch adds that pixel
		// back.
		y--;

		// 26 is the add label and 27 the remove label; other values are letter cells.
		if (cursorIndex == 26) {
			g.drawRect(addX - 2, y - 2, addWidth + 2, lineHeight);
		} else if (cursorIndex == 27) {
			g.drawRect(removeX - 2, y - 2, removeWidth + 2, lineHeight);
		} else {
			// Index 20 gives column 2, row 2, which is 'U'.
			int col = (cursorIndex % 9),
					row = (cursorIndex / 9);

			x = 10 + leftMargin + (col * stepX);
			y = 35 + rowOffset + (row * rowHeight);

			y++;
			g.drawRect(x - 2, y - 2, width + 1, lineHeight);
		}
	}

	private void drawLetterRange(char start, char end, int x, int y, int stepX) {
		// Each letter goes through the shared one-character buffer.
		for (int letter = start; letter <= end; letter++) {
			drawLetter((char) letter, x, y);
			x += stepX;
		}
	}

	private void drawLetter(char letter, int x, int y) {
		charBuffer[0] = letter;
		TextRenderer.drawChars(3, charBuffer, 1, x, y);
	}

	public final void drawChar(int font, char char1, int pinX, int pinY) {
		charBuffer[0] = char1;

		TextRenderer.drawChars(font, charBuffer, 1, pinX, pinY);
	}

	/**
	 * One scratch buffer shared by every instance; each text draw overwrites it, and the clock and
	 * weight pages use two slots.
	 */
	private static char charBuffer[] = new char[8];

	public final void drawSprite(Image image, int xPos, int yPos,
									int width, int height, int srcX,
									int srcY) {
		// The arguments are kept in layout[23-28] before any heart shift.
		layout[23] = xPos;
		layout[24] = yPos;
		layout[25] = width;
		layout[26] = height;
		layout[27] = srcX;
		layout[28] = srcY;

		// While the last frame showed hearts, the sprite moves left 32 per heart column: 5 hearts
		// move it 64.
		int hearts = Math.min(8, egg.data[235]);

		if (captionFlags[0])
			xPos -= 32 * (hearts / 2);

		drawWindowImage(image, xPos, yPos, width, height, srcX,
				srcY);
	}

	public final void drawStatusIcon(int iconIndex, int xPos, int yPos) {
		// Two fewer hearts, clamped to 0-8: 5 hearts give 3, a shift of 32, and
		// drawWindowImageShifted adds its own shift on top.
		int hearts = DataStreamReader.clamp(egg.data[235] - 2, 0, 8);

		if (captionFlags[0])
			xPos -= 32 * (hearts / 2);

		drawWindowImageShifted(spriteSheet, xPos, yPos, spriteRegions[iconIndex][2],
				spriteRegions[iconIndex][3], spriteRegions[iconIndex][0],
				spriteRegions[iconIndex][1]);
	}

	public final void drawSpriteCentered(int slotIndex, int pinX, int pinY) {
		drawWindowImage(spriteSheet, pinX, pinY, spriteRegions[slotIndex][2],
				spriteRegions[slotIndex][3], spriteRegions[slotIndex][0],
				spriteRegions[slotIndex][1]);
	}

	public final void drawSpriteShifted(int slotIndex, int pinX, int pinY) {
		drawWindowImageShifted(spriteSheet, pinX, pinY, spriteRegions[slotIndex][2],
				spriteRegions[slotIndex][3], spriteRegions[slotIndex][0],
				spriteRegions[slotIndex][1]);
	}

	/*
	 * Blits an image region into the pet screen area, scaling the
	 *           position from game coordinates.
	 */
	public final void drawWindowImage(Image image, int x, int y, int width, int height, int srcX, int srcY) {
		// Game x is moved by -55 plus the scroll and y by -112: (120, 140) with a 20 x 16 region
		// and no scroll lands at (67, 67).
		int dstX = scaleX(x - 120 + 65 + metrics[19], width);
		int dstY = scaleY(y - 84 - 28, height);
		drawImageRegion(image, srcX, srcY, width, height, 15 + dstX, 43 + dstY, 15, 43, 95, 46);
	}

	/*
	 * Same as {@link #drawWindowImage}, shifted left by 32 pixels once the
	 *           pet has at least two hearts.
	 */
	public final void drawWindowImageShifted(Image image, int x, int y, int width, int height, int srcX, int srcY) {
		// Capped at 2, so the shift is 0 or 32 whatever the heart count.
		int hearts = Math.min(2, egg.data[235]);

		int columns = hearts / 2;

		if (columns > 0)
			x -= columns * 32;

		int dstX = scaleX(x - 120 + 65 + metrics[19], width);
		int dstY = scaleY(y - 84 - 28, height);

		drawImageRegion(image, srcX, srcY, width, height, 15 + dstX, 43 + dstY, 15, 43, 95, 46);

	}

	public final void clearWindow() {
		// Scales by 87/120, unlike scaleX: scroll -40 gives offset -29 and width 94.
		int offset = (metrics[19] * 87) / 120;
		int w = (metrics[9] * 87) / 120;

		int x = offset + 15;

		int barWidth = w;
		// The bar is trimmed to the window: at offset -29, x starts at 15 and 65 pixels remain.
		if (x < 15) {
			barWidth -= 15 - x;
			x = 15;
		}
		if (x + barWidth > w + 15)
			barWidth = w + 15 - x;

		// Painted black over the scrolled window strip.
		g.setColor(0);
		g.setClip(x, 43, barWidth, 46);
		g.fillRect(x, 43, barWidth, 46);
	}

	public final void drawGauge(int slotIndex, int xPos, int yPos) {
		// Like drawSlotAt but adds the scroll and clips to the window band, 94 x 45 at (15, 43).
		int x = 0x0F + scaleX(xPos + metrics[19], spriteRegions[slotIndex][2]),
				y = 0x2B + scaleY(yPos, spriteRegions[slotIndex][3]);
		drawSpriteClipped(slotIndex, x, y, 0x0F, 0x2B, 0x5E, 0x2D);
	}

	public final void drawSpriteRegion(int slotIndex, int screenX, int screenY) {
		// No scaling: the sprite is copied at screen position (screenX, screenY).
		int iconX = spriteRegions[slotIndex][0],
				iconY = spriteRegions[slotIndex][1],
				width = spriteRegions[slotIndex][2],
				height = spriteRegions[slotIndex][3];

		// The clip shows only the region; the whole sheet is drawn offset so the region lands on
		// the target.
		g.setClip(screenX, screenY, width, height);
		g.drawImage(spriteSheet, screenX - iconX, screenY - iconY, 0x14);
	}

	private void drawSpriteClipped(int slotIndex, int x, int y, int clipX,
									int clipY, int clipWidth, int clipHeight) {
		// The whole sheet is drawn shifted by the region's source position, and clipRect limits
		// the visible part.
		int iconX = spriteRegions[slotIndex][0],
				iconY = spriteRegions[slotIndex][1];

		clipRect(
				x,
				y,
				spriteRegions[slotIndex][2],
				spriteRegions[slotIndex][3],
				clipX,
				clipY,
				clipWidth,
				clipHeight);

		g.drawImage(spriteSheet, x - iconX, y - iconY, 0x14);
	}

	/*
	 * Single-image blit of a source region, clipped to exactly that
	 *           region at the destination.
	 */
	private void drawImageRegion(Image image, int srcX, int srcY, int width, int height,
									int destX, int destY) {
		// 0x14 is the TOP | LEFT anchor, so the shifted sheet lines up with the destination
		// corner.
		g.setClip(destX, destY, width, height);
		g.drawImage(image, destX - srcX, destY - srcY, 0x14);
	}

	/*
	 * Blit of a source region, clipped to the intersection of the
	 *           destination region and the given clip rectangle.
	 */
	private void drawImageRegion(Image image, int srcX, int srcY, int width, int height,
									int destX, int destY, int clipX, int clipY, int clipWidth, int clipHeight) {
		// Same as above, but clipped to the overlap with the given rectangle.
		clipRect(destX, destY, width, height, clipX, clipY, clipWidth, clipHeight);
		g.drawImage(image, destX - srcX, destY - srcY, 0x14);
	}

	private void clipRect(int destX, int destY, int width, int height,
							int clipX, int clipY, int clipWidth, int clipHeight) {
		// The overlap of two rectangles: (10, 40, 20, 20) and (15, 43, 95, 46) give a 15 x 17 clip
		// at (15, 43).
		int left = Math.max(destX, clipX),
				top = Math.max(destY, clipY),
				right = Math.min(destX + width, clipX + clipWidth),
				bottom = Math.min(destY + height, clipY + clipHeight);

		// With no overlap the clip becomes empty, so the draw that follows paints nothing.
		if (((right - left) < 0) || ((bottom - top) < 0)) {
			g.setClip(0, 0, 0, 0);
			return;
		}

		g.setClip(left, top, right - left, bottom - top);
	}

	public final void drawImageAt(Image image, int destX, int destY, int sourceWidth, int sourceHeight, int sourceX, int sourceY) {
		drawImageRegion(image, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY);
	}

	private void drawTiled(Image image, int destX, int destY, int sourceWidth, int sourceHeight) {
		g.setClip(destX, destY, sourceWidth, sourceHeight);
		// Ceiling division: a 128-wide area with a 40-pixel image needs 4 columns; the clip trims
		// the overhang.
		int width = image.getWidth(),
				height = image.getHeight(),
				cols = (sourceWidth + (width - 1)) / width,
				rows = (sourceHeight + (height - 1)) / height;

		int curY = destY,
				curX;

		for (int row = 0; row < rows; row++) {
			curX = destX;

			for (int col = 0; col < cols; col++) {
				g.drawImage(image, curX, curY, 0x14);
				curX += width;
			}

			curY += height;
		}
	}

	public final void vibrate(int duration) {
		if (!vibrationOn)
			return;

		// DeviceControl.startVibra is called with a fixed level of 50 for the given duration.
		DeviceControl.startVibra(50, duration);
	}

	public static final int randomRange(int min, int max) {
		// Inclusive on both ends: for 1 to 6 the remainder lies between -5 and 5, abs gives 0-5,
		// and the result is 1-6. max must be at least min.
		return Math.abs((int) random.nextLong() % (max - min + 1)) + min;
	}

	public static final Image loadImage(String fileName) {
		Image image = null;

		try {
			// Names are resource paths under the root; there is a 50 ms pause after each load.
			image = Image.createImage(new StringBuffer().append("/").append(fileName).toString());

			try {
				Thread.sleep(50);
			} catch (InterruptedException exception) {
			}
		} catch (IOException exception) {
			// A failed load returns null, which callers must handle.
			return null;
		}

		return image;
	}

	public static final Image loadEggImage(int type, int index) {
		// Egg type 0, index 0 reuses the splash screen's image when it is loaded.
		if (type == 0) {
			if (index == 0) {
				if (SplashScreen.aeggImage != null)
					return SplashScreen.aeggImage;
			}
		}
		String name = null;

		// Index 0 loads "aeggNN.png" and any other index "eggNN.png": type 3, index 1 gives
		// "egg03.png".
		if (index == 0)
			name = buildImageName("aegg", type);
		else
			name = buildImageName("egg", type);

		return loadImage(name);
	}

	public final void resetFaceCache() {
		faceImage = null;
		faceIndex = -1;
	}

	/*
	 * Loads the face sheet ({@code faceNN.png}) for the given stage.
	 *           Returns null on failure.
	 */
	public static final Image loadFaceImage(int index) {
		return loadImage(buildImageName("face", index));
	}

	private static String buildImageName(String prefix, int index) {
		StringBuffer buffer = new StringBuffer(prefix);

		// Pads to two digits: 7 gives "face07.png" and 12 gives "face12.png".
		if (index < 10)
			buffer.append('0');
		buffer.append(index);
		buffer.append(".png");

		return buffer.toString();
	}

	/*
	 * Draws a two-option menu with optional extra lines below it.
	 */
	public final void drawDialogChoice(int selectedOption, String option1, String option2, String[] dialogLines, boolean drawBg) {
		// The right footer shows strings[23] only when drawBg is set.
		drawMenuPanel(drawBg ? strings[23] : null);
		drawMenuLine(0, selectedOption, option1);
		drawMenuLine(1, selectedOption, option2);
		drawMenuMarker(selectedOption);

		// Extra lines start below row 2, at y = 55, centred on x = 64.
		if (dialogLines != null)
			drawListBox(2, dialogLines);
	}

	/*
	 * Fills a dot pattern across the pet screen; the index selects the
	 *           starting offset of the pattern.
	 */
	public final void drawFade(int meterIndex) {
		g.setColor(0);
		g.setClip(15, 43, 95, 46);

		// Each index picks a different starting cell within the 4-pixel grid; values outside 0-6
		// draw nothing.
		switch (meterIndex) {
			case 0:
				drawDots(0, 3);
				break;
			case 1:
				drawDots(1, 1);
				break;
			case 2:
				drawDots(1, 2);
				break;
			case 3:
				drawDots(0, 0);
				break;
			case 4:
				drawDots(0, 2);
				break;
			case 5:
				drawDots(1, 0);
				break;
			case 6:
				drawDots(1, 3);
				break;
		}
	}

	/*
	 * Draws three rows of twelve 4x4 dots starting at the given
	 *           4-pixel offset.
	 */
	private void drawDots(int offsetX, int offsetY) {
		// Offsets are in 4-pixel cells: (1, 3) starts at (19, 55).
		int x = 15 + 4 * offsetX,
				y = 43 + 4 * offsetY;

		// Dots are 8 pixels apart across and 16 down, so each offset covers one of eight positions
		// of a repeating 8 x 16 grid.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 12; col++) {
				g.fillRect(x + (col * 8), y, 4, 4);
			}

			y += 16;
		}
	}

	public final void drawBadge(int slotIndex) {
		// The window is blacked out first, then sprite 86 or 87 is drawn; other values leave it
		// black.
		clearWindow();

		switch (slotIndex) {
			case 0:
				drawGauge(86, 45, 8);
				break;
			case 1:
				drawGauge(87, 45, 8);
				break;
		}
	}

	/*
	 * Paints the status page with the two two-digit counters.
	 */
	public final void drawWeightPage() {
		int stage = egg.getStage();

		drawFrame(false, true, true);

		// Both values are clamped to 0-99 so they always fit two digits.
		int weight = DataStreamReader.clamp(egg.data[233], 0, 99);
		int year = DataStreamReader.clamp(egg.data[241], 0, 99);
		int digitW = TextRenderer.charWidth(5, '0');

		// The sprite for this row is chosen by stage, starting at 71.
		drawGauge(71 + stage, 5, 8);

		charBuffer[0] = (char) (48 + weight / 10);
		charBuffer[1] = (char) (48 + weight % 10);

		g.setClip(15, 23, 95, 87);

		int centerX;
		// A leading zero is dropped and the digit moves one digit width right, so the label lands
		// in the same place: with 8-pixel digits, 7 and 42 both put it at x = 73.
		if (charBuffer[0] == '0') {
			centerX = 53 + digitW;
			charBuffer[0] = charBuffer[1];
			TextRenderer.drawChars(5, charBuffer, 1, centerX, 49);
			centerX += digitW;
		} else {
			TextRenderer.drawChars(5, charBuffer, 2, 53, 49);
			centerX = 53 + 2 * digitW;
		}
		centerX += digitW / 2;

		TextRenderer.drawText(4, labels[13], centerX, 49, 0);

		drawGauge(66, 5, 34);

		charBuffer[0] = (char) (48 + year / 10);
		charBuffer[1] = (char) (48 + year % 10);

		g.setClip(15, 23, 95, 87);

		if (charBuffer[0] == '0') {
			centerX = 53 + digitW;
			charBuffer[0] = charBuffer[1];
			TextRenderer.drawChars(5, charBuffer, 1, centerX, 70);
			centerX += digitW;
		} else {
			TextRenderer.drawChars(5, charBuffer, 2, 53, 70);
			centerX = 53 + 2 * digitW;
		}
		centerX += digitW / 2;

		TextRenderer.drawText(4, labels[14], centerX, 70, 0);

		drawNotifications(true);
	}

	/*
	 * Status page with a label and a four-step meter.
	 */
	public final void drawPlayPage() {
		drawFrame(false, true, true);
		TextRenderer.drawText(4, labels[9], 0x0F + 4, 45, 0);

		// Star count from data[238]; the sleep page uses data[237].
		drawStars(egg.data[238]);
		drawNotifications(true);
	}

	public final void drawSleepPage() {
		drawFrame(false, true, true);
		TextRenderer.drawText(4, labels[10], 0x0F + 4, 45, 0);

		drawStars(egg.data[237]);
		drawNotifications(true);
	}

	/*
	 * Status page with a label and a framed bar filled by up to four
	 *           quarters.
	 */
	public final void drawEnergyBar() {
		drawFrame(false, true, true);

		TextRenderer.drawText(4, labels[11], 0x0F + 4, 45, 0);

		g.setClip(15, 23, 95, 87);

		// Black frame with tick marks at both ends and the middle, drawn inside the frame clip.
		g.setColor(0);
		g.fillRect(20, 68, 86, 2);
		g.fillRect(20, 84, 86, 2);
		g.fillRect(18, 70, 2, 14);
		g.fillRect(106, 70, 2, 14);
		g.fillRect(18, 66, 2, 2);
		g.fillRect(62, 66, 2, 2);
		g.fillRect(106, 66, 2, 2);

		// Meter 0-4 gives 0, 3, 7, 10 or 14 segments, each 2 pixels wide on a 4-pixel step.
		int meter = DataStreamReader.clamp(egg.data[239], 0, 4);
		int startX = 21;

		int segmentCount = (14 * meter) / 4;

		for (int i = 0; i < segmentCount; i++) {
			g.fillRect(startX, 73, 2, 8);
			startX += 4;
		}

		drawNotifications(true);

	}

	/*
	 * Status page showing a label and the pet name.
	 */
	public final void drawInfoPage() {
		drawFrame(false, true, true);

		TextRenderer.drawText(4, labels[12], 0x0F + 4, 45, 0);

		// The pet name is read from data slot 230.
		String petName = egg.readString(230);

		TextRenderer.drawText(4, petName, 0x0F + 4, 66, 0);

		drawNotifications(false);
	}

	/*
	 * Paints four adjacent stars (67 = empty, 68 = full) at the four
	 *           cell x offsets and the shared y=33 row.
	 */
	private void drawStars(int starCount) {
		int spriteIndex = 0;
		int filledStar = 68;

		// Star n is filled only while the remaining count is positive: a count of 2 fills the
		// first two, 0 or less fills none, and anything over 4 fills all four.
		if (starCount > 0)
			spriteIndex = filledStar;
		else
			spriteIndex = 67;

		drawGauge(spriteIndex, 4, 33);

		starCount--;
		if (starCount > 0)
			spriteIndex = filledStar;
		else
			spriteIndex = 67;

		drawGauge(spriteIndex, 4 + 32, 33);

		starCount--;
		if (starCount > 0)
			spriteIndex = filledStar;
		else
			spriteIndex = 67;

		drawGauge(spriteIndex, (4 + 32) + 32, 33);

		starCount--;
		if (starCount > 0)
			spriteIndex = filledStar;
		else
			spriteIndex = 67;

		drawGauge(spriteIndex, ((4 + 32) + 32) + 32, 33);
	}

	/*
	 * Renders the scrolled about text from {@link #wrappedLines}.
	 */
	public final void drawAboutPage(int scroll, int lastScroll) {
		drawPagePanel(0, 0, scroll, lastScroll, null, strings[11], false);

		// Lines are drawn from index scroll while they fit above y = 107; with 12-pixel lines that
		// is eight lines, at y = 6 to 90.
		int lineHeight = TextRenderer.getFontHeight(2) - 1,
				x = 6,
				maxY = 113 - 6;

		String[] lines = wrappedLines;
		int pageY = 6;
		g.setClip(0, 0, 128, 113);

		// Stops early when the text runs out.
		while ((pageY + lineHeight) < maxY) {
			if (scroll >= lines.length)
				return;

			TextRenderer.drawText(2, lines[scroll], x, pageY, 0);
			pageY += lineHeight;
			scroll++;
		}

	}

	public final void drawHelpPage(int pageNum, int lastPage, int scroll,
										int lastScroll) {
		drawPagePanel(pageNum, lastPage, scroll, lastScroll, null,
				strings[11], true);
		int lineHeight = TextRenderer.getFontHeight(2) - 1,
				x = 6,
				maxY = 113 - 6,
				pageY = 6;

		// The line index shares its position in pageIcons, so icons stay with their line as the
		// page scrolls.
		int[] icons = pageIcons[pageNum];
		String[] lines = wrappedPages[pageNum];
		g.setClip(0, 0, 128, 113);

		while ((pageY + lineHeight) < maxY) {
			if (scroll >= lines.length)
				return;

			int iconFrame = icons[scroll];
			if (iconFrame > 0) {
				// The icon is clipped to the page margins (6, 6, 116 x 101), and its line is moved
				// right by the icon width plus 2 and down by 2.
				drawSpriteClipped(iconFrame, x, pageY, 6, 6, 116, 101);

				int iconWidth = spriteRegions[iconFrame][2];

				g.setClip(0, 0, 128, 113);
				TextRenderer.drawText(2, lines[scroll], x + iconWidth + 2, pageY + 2, 0);
			} else {
				TextRenderer.drawText(2, lines[scroll], x, pageY, 0);
			}
			pageY += lineHeight;
			scroll++;
		}

	}
}
