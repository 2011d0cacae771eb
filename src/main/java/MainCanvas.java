/*
 * Runs the game on one thread: run builds the off-screen buffer, loads text, images and the saved
 * pet, then each loop steps the Egg to the current minute and calls step with the pending key.
 * step dispatches on mode, each screen drawing itself and picking the next; show switches screens
 * and restarts tick and phase, which time animations and sub-stages. returnMode records where a
 * back key or a CHOICE dialog returns, so RECORDS, GUIDE and HELP serve both the main menu and the
 * pet's icons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. Its thread loads the game, then steps the current screen ten times a second:
 * each step takes the pending key, draws into an off-screen image and repaints, and paint copies
 * that image to the display.
 */
public final class MainCanvas extends TamagoCanvas implements Runnable
{
	// The screens, kept in mode. In GAME, drawDialog leaves out the extra heart.
	static final int LOADING = 0, COMPANY = 1, LOGO = 2, TITLE = 3, MAIN_MENU = 4, PET = 5, GAME = 6,
			FEED = 7, LIGHT = 8, STATUS = 9, CLOCK = 10, GROWTH = 11, NAME = 12, OPTIONS = 13,
			GAME_MENU = 14, CHOICE = 15, RECORDS = 16, GUIDE = 17, GUIDE_PAGE = 18, HELP = 19,
			ABOUT = 20;
	
	// Translated keys.
	static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, SELECT = 8, LEFT_SOFT = 0x0F02,
			RIGHT_SOFT = 0x0F04, KEY1 = '1', KEY2 = '2', KEY3 = '3';
	
	// What the CHOICE screen asks.
	static final int SOUND = 0, VIBRATION = 1, EXIT = 2, NEW_EGG = 3;
	
	/**
	 * Kinds by guide position; GUIDE's 0..10 clamp matches its 11 entries.
	 */
	private static final int[] KINDS = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
	};
	
	/**
	 * paint draws nothing until run has created this image.
	 */
	private Image buffer;
	private SplashScreen splash;
	/**
	 * Setting it to null ends the run loop after the current step.
	 */
	private Thread thread;
	
	/** Steps spent in the current screen, or in its current phase. */
	private int tick;
	/**
	 * Sub-stage of a screen, such as guess then reveal in GAME; show resets it.
	 */
	private int phase;
	/** The option of a screen's own list: meal or snack, on or off, yes or no, the guide's kind. */
	int item;
	int page;
	private int scroll;
	private int choice;
	/**
	 * Where RIGHT_SOFT in a shared screen, or a closing CHOICE dialog, goes back to.
	 */
	private int returnMode;
	/** The stage the player has seen; a higher one shows the growth screen. */
	private int shownStage;
	/**
	 * In GAME, the digit shown and the one drawn after the guess.
	 */
	private int digit, nextDigit;
	
	public final void start()
	{
		thread = new Thread(this);
		thread.start();
	}
	
	protected final void paint(Graphics screen)
	{
		if (buffer != null)
		{
			screen.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void run()
	{
		buffer = Image.createImage(getWidth(), getHeight());
		g = TextRenderer.graphics = buffer.getGraphics();
		computeLayout();
		loadLanguages();
		loadLanguageText();
		drawTitle();
		repaint();
		wrapAllText();
		loadGame();
		loadIconImage();
		loadImages();
		splash = new SplashScreen(this);
		// Taken from the loaded pet, so stepPet shows no growth screen for a stage already seen.
		shownStage = egg.getStage();
		// Egg.pauseApp saves only once this is set, so a pause while loading writes nothing.
		ready = true;
		show(COMPANY);
		while (thread != null)
		{
			// Minutes since the epoch; the Egg steps on every screen, so the pet ages even while
			// menus are open.
			egg.update((int) (System.currentTimeMillis() / 60000));
			step(consumeKey());
			tick++;
			repaint();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException exception)
			{
			}
		}
	}
	
	private void step(int key)
	{
		boolean select = (key == SELECT) || (key == LEFT_SOFT);
		int last;
		switch (mode)
		{
			case COMPANY:
			{
				splash.drawBackground();
				if (tick >= 15)
				{
					show(LOGO);
				}
				break;
			}
			case LOGO:
			{
				splash.drawLogo();
				if (tick >= 15)
				{
					splash.loadImages();
					show(TITLE);
				}
				break;
			}
			case TITLE:
			{
				splash.update(true);
				if (key > 0)
				{
					splash.releaseImages();
					selection = 0;
					show(MAIN_MENU);
				}
				break;
			}
			case MAIN_MENU:
			{
				selection = move(key, selection, 6);
				drawMainMenu(selection);
				if (select)
				{
					returnMode = MAIN_MENU;
					open(selection);
				}
				break;
			}
			case OPTIONS:
			{
				// 0 back, 1 sound, 2 vibration, 3 colour, 4 new egg; back lands on main menu entry
				// 3, the options entry.
				selection = move(key, selection, 4);
				drawOptionsMenu(selection);
				if (select && (selection == 0))
				{
					selection = 3;
					show(MAIN_MENU);
				}
				else if (select && (selection == 4))
				{
					openChoice(NEW_EGG, 1);
				}
				else if (select)
				{
					changeSetting(selection - 1);
				}
				break;
			}
			case GAME_MENU:
			{
				// 0..2 pass to changeSetting unchanged; 3 returns to the main menu.
				selection = move(key, selection, 3);
				drawGameMenu(selection);
				if (key == RIGHT_SOFT)
				{
					toPet();
				}
				else if (select && (selection == 3))
				{
					selection = 0;
					show(MAIN_MENU);
				}
				else if (select)
				{
					changeSetting(selection);
				}
				break;
			}
			case CHOICE:
			{
				// item 0 is yes, 1 no; select applies it, the right soft key only cancels, and
				// both return to the screen that opened the dialog.
				item = move(key, item, 1);
				if (choice <= VIBRATION)
				{
					drawDialogChoice(item, strings[5], strings[8], null, true);
				}
				else
				{
					drawDialogChoice(item, strings[10], strings[13], (choice == EXIT) ? exitLines : newEggLines, true);
				}
				if (select)
				{
					choose(choice, item == 0);
				}
				if (select || (key == RIGHT_SOFT))
				{
					show(returnMode);
				}
				break;
			}
			case RECORDS:
			{
				// Two records per page: 3 records give last 1, while 0 or 1 give 0.
				last = Math.max(0, (egg.data[1] - 1) / 2);
				page = turn(key, page, last);
				drawRecords(page, last);
				back(key);
				break;
			}
			case GUIDE:
			{
				// Up and down step by one, left and right by two: item 4 with RIGHT becomes 6, and
				// 10 stays 10.
				item = DataStreamReader.clamp(item + ((key == DOWN) ? 1 : 0) - ((key == UP) ? 1 : 0)
						+ ((key == RIGHT) ? 2 : 0) - ((key == LEFT) ? 2 : 0), 0, 10);
				drawIconGrid(item, 10, KINDS);
				if (select)
				{
					page = 0;
					show(GUIDE_PAGE);
				}
				back(key);
				break;
			}
			case GUIDE_PAGE:
			{
				// A kind with 7 entries at 3 per page has pages 0..2.
				last = (pageCounts[item] - 1) / itemsPerPage;
				page = turn(key, page, last);
				drawGuidePage(KINDS[item], page, last);
				if (key == RIGHT_SOFT)
				{
					show(GUIDE);
				}
				break;
			}
			case HELP:
			{
				last = wrappedPages.length - 1;
				if (turn(key, page, last) != page)
				{
					page = turn(key, page, last);
					scroll = 0;
				}
				scroll = scroll(key, wrappedPages[page].length);
				drawHelpPage(page, last, scroll, scroll(0, wrappedPages[page].length));
				back(key);
				break;
			}
			case ABOUT:
			{
				scroll = scroll(key, wrappedLines.length);
				drawAboutPage(scroll, scroll(0, wrappedLines.length));
				back(key);
				break;
			}
			case NAME:
			{
				enterName(key, select);
				drawKeyboard(0);
				break;
			}
			case PET:
			{
				stepPet(key, select);
				break;
			}
			case GROWTH:
			{
				// Slides 10 a step to -130, reached after 13 steps; keys count only from then, and
				// after 40 steps the screen closes anyway.
				metrics[19] = Math.max(-130, metrics[19] - 10);
				drawGrowth(shownStage, egg.data[240]);
				if ((tick >= 40) || ((metrics[19] == -130) && (key > 0)))
				{
					toPet();
				}
				break;
			}
			case FEED:
			case LIGHT:
			{
				stepCare(key, select);
				break;
			}
			case GAME:
			{
				drawFrame(true, false, true);
				drawChar(5, (char) ('0' + digit), 0x0F + 30, 56);
				// UP wins only on a strictly higher digit, DOWN only on a strictly lower one, so
				// an equal digit loses.
				if ((phase == 0) && ((key == UP) || (key == DOWN)))
				{
					nextDigit = randomRange(0, 9);
					egg.play((key == UP) ? (nextDigit > digit) : (nextDigit < digit));
					phase = 1;
					tick = 0;
				}
				else if (phase == 1)
				{
					drawChar(5, (char) ('0' + nextDigit), 0x0F + 60, 56);
				}
				if (((phase == 1) && (tick >= 15)) || (key == KEY3))
				{
					toPet();
				}
				break;
			}
			case STATUS:
			{
				switch (page)
				{
					case 0:
					{
						drawWeightPage();
						break;
					}
					case 1:
					{
						drawPlayPage();
						break;
					}
					case 2:
					{
						drawSleepPage();
						break;
					}
					case 3:
					{
						drawEnergyBar();
						break;
					}
					default:
					{
						drawInfoPage();
						break;
					}
				}
				// && binds tighter than ||, so page advances only on select or KEY2; going past 4,
				// or KEY3, returns to the pet.
				if ((select || (key == KEY2)) && (++page > 4) || (key == KEY3))
				{
					toPet();
				}
				break;
			}
			case CLOCK:
			{
				// Scrolls the clock in, holds it until a key, then scrolls back.
				if (phase != 1)
				{
					// 14 a step, clamped at -134: from 0 it goes -14, ..., -126, -134, so ten
					// steps each way.
					metrics[19] = DataStreamReader.clamp(metrics[19] + ((phase == 0) ? -14 : 14), -134, 0);
				}
				drawPet();
				drawClock();
				if ((phase == 1) && (key > 0))
				{
					phase = 2;
				}
				else if ((phase == 0) && (metrics[19] == -134))
				{
					phase = 1;
				}
				else if ((phase == 2) && (metrics[19] == 0))
				{
					toPet();
				}
				break;
			}
		}
	}
	
	/** Runs an entry of the main menu. */
	private void open(int entry)
	{
		switch (entry)
		{
			case 0:
			{
				toPet();
				break;
			}
			case 1:
			{
				page = 0;
				show(RECORDS);
				break;
			}
			case 2:
			{
				item = 0;
				show(GUIDE);
				break;
			}
			case 3:
			{
				selection = 0;
				show(OPTIONS);
				break;
			}
			case 4:
			{
				page = scroll = 0;
				show(HELP);
				break;
			}
			case 5:
			{
				scroll = 0;
				show(ABOUT);
				break;
			}
			default:
			{
				openChoice(EXIT, 1);
				break;
			}
		}
	}
	
	/** 0 sound, 1 vibration, 2 colour, from the options and the in-game menu. */
	private void changeSetting(int setting)
	{
		if (setting == 0)
		{
			// The dialog opens on the current setting: 0, yes, when on, 1 when off.
			openChoice(SOUND, soundOn ? 0 : 1);
		}
		else if (setting == 1)
		{
			openChoice(VIBRATION, vibrationOn ? 0 : 1);
		}
		else
		{
			nextColour();
			metrics[22] = 1;
		}
	}
	
	private void openChoice(int asked, int selected)
	{
		choice = asked;
		item = selected;
		// So the dialog returns to whichever of MAIN_MENU, OPTIONS or GAME_MENU opened it.
		returnMode = mode;
		show(CHOICE);
	}
	
	private void choose(int asked, boolean yes)
	{
		if (asked == SOUND)
		{
			setSound(yes);
		}
		else if (asked == VIBRATION)
		{
			setVibration(yes);
			// Vibrates once, so the player feels it is on.
			vibrate(300);
		}
		else if (yes && (asked == EXIT))
		{
			saveGame();
			thread = null;
			egg.notifyDestroyed();
		}
		else if (yes)
		{
			// archive runs before reset, which clears 229 and up, the name and stats it copies;
			// shownStage 0 makes the next hatch a stage change.
			egg.archive();
			egg.reset();
			shownStage = 0;
		}
	}
	
	private void stepPet(int key, boolean select)
	{
		// An unnamed pet gets NAME first, whose toPet comes back here; the stage still differs, so
		// GROWTH follows.
		if (egg.getStage() != shownStage)
		{
			if (egg.data[230] == 0)
			{
				nameEntry = new char[5];
				cursorIndex = 0;
				show(NAME);
			}
			else
			{
				shownStage = egg.getStage();
				metrics[19] = 0;
				show(GROWTH);
			}
			return;
		}
		if ((key == RIGHT) || (key == KEY1))
		{
			// Slots 0..8 wrap both ways; KEY3 sets -1, no icon, so select does nothing until an
			// arrow picks one.
			metrics[21] = (metrics[21] + 1) % 9;
		}
		else if (key == LEFT)
		{
			metrics[21] = (metrics[21] <= 0) ? 8 : (metrics[21] - 1);
		}
		else if (key == KEY3)
		{
			metrics[21] = -1;
		}
		else if (key == RIGHT_SOFT)
		{
			selection = 0;
			show(GAME_MENU);
			return;
		}
		drawPet();
		if ((select || (key == KEY2)) && (metrics[21] >= 0))
		{
			runIcon(metrics[21]);
		}
	}
	
	/** The icon actions: 0 feed, 1 light, 2 play, 3 status, 4 clock, 5 records, 6 guide, 7 help, 8 menu. */
	private void runIcon(int slot)
	{
		returnMode = PET;
		page = scroll = item = 0;
		switch (slot)
		{
			case 0:
			{
				show(FEED);
				break;
			}
			case 1:
			{
				// Opens on the light's state, 0 on and 1 off, as setLight(item == 0) reads it.
				item = egg.data[236];
				show(LIGHT);
				break;
			}
			case 2:
			{
				digit = randomRange(0, 9);
				show(GAME);
				break;
			}
			case 3:
			{
				show(STATUS);
				break;
			}
			case 4:
			{
				show(CLOCK);
				break;
			}
			case 5:
			{
				show(RECORDS);
				break;
			}
			case 6:
			{
				show(GUIDE);
				break;
			}
			case 7:
			{
				show(HELP);
				break;
			}
			default:
			{
				selection = 0;
				show(GAME_MENU);
				break;
			}
		}
	}
	
	/** FEED and LIGHT: a two-item menu, then the meal eaten or the light fading out. */
	private void stepCare(int key, boolean select)
	{
		if (phase == 0)
		{
			item = move(key, item, 1);
			if (mode == FEED)
			{
				drawCareMenu(item, labels[5], labels[6]);
			}
			else
			{
				drawCareMenu(item, strings[5], strings[8]);
			}
			if (select && (mode == FEED))
			{
				// FEED item 1 is the snack; LIGHT item 0 turns the light on.
				egg.feed(item == 1);
			}
			else if (select)
			{
				egg.setLight(item == 0);
			}
			if (select)
			{
				phase = 1;
				tick = 0;
			}
		}
		else if (mode == FEED)
		{
			// Three eating frames, then the weight scrolls in.
			if (tick >= 15)
			{
				metrics[19] = Math.max(-64, metrics[19] - 8);
			}
			// tick / 5 gives frame 0 until tick 5, frame 1 until 10, then frame 2 holds.
			drawMeal(spriteSheet, Math.min(2, tick / 5), item);
		}
		else if (item == 1)
		{
			drawFade(tick);
		}
		// A meal leaves after 40 steps, turning the light on leaves at once and off after 6 fading
		// steps; KEY3 leaves anytime.
		if ((key == KEY3) || ((phase == 1) && ((mode == FEED) ? (tick >= 40) : ((item == 0) || (tick >= 6)))))
		{
			toPet();
		}
	}
	
	/** The pet window: hearts, icons and the pet, or the dark room while the light is off. */
	private void drawPet()
	{
		drawFrame(true, true, true);
		int stage = egg.getStage() - 1;
		if (egg.data[236] != 0)
		{
			drawBadge((tick / 5) & 1);
		}
		else if (stage < 0)
		{
			short[] frame = bannerRegions[0][(tick / 4) % 3];
			drawSprite(egg.sprite.image, 120, 112, frame[2], frame[3], frame[0], frame[1]);
		}
		else
		{
			short[] frame = animationFrames[stage][egg.data[240]][(tick / 4) & 1];
			short[] steps = stageData[stage][egg.data[240]];
			// 16 path points, x at 1 + 2 * step and y at 2 + 2 * step, each held 4 steps, so the
			// walk repeats every 64 steps.
			int step = (tick / 4) % 16;
			drawSprite(egg.sprite.image, steps[1 + 2 * step], steps[2 + 2 * step], frame[2], frame[3], frame[0], frame[1]);
		}
		drawNotifications(true);
	}
	
	/** cursorIndex 0..25 adds a letter, 26 takes the name when it has one, 27 removes a letter. */
	private void enterName(int key, boolean select)
	{
		if ((key == LEFT) || (key == RIGHT))
		{
			// Adding 27 is one back modulo 28, so LEFT from 0 wraps to 27.
			cursorIndex = (cursorIndex + ((key == LEFT) ? 27 : 1)) % 28;
		}
		else if ((key == UP) || (key == DOWN))
		{
			// Clamped, not wrapped: 20 with DOWN becomes 27, 5 with UP becomes 0.
			cursorIndex = DataStreamReader.clamp(cursorIndex + ((key == UP) ? -9 : 9), 0, 27);
		}
		int length = 0;
		while ((length < 5) && (nameEntry[length] != '\0'))
		{
			length++;
		}
		if (select && (cursorIndex < 26) && (length < 5))
		{
			nameEntry[length] = (char) ('A' + cursorIndex);
		}
		else if (select && (cursorIndex == 27) && (length > 0))
		{
			nameEntry[length - 1] = '\0';
		}
		else if (select && (cursorIndex == 26) && (length > 0))
		{
			egg.setName(nameEntry);
			toPet();
		}
	}
	
	private void show(int screen)
	{
		mode = screen;
		tick = 0;
		phase = 0;
		metrics[22] = 1;
	}
	
	private void toPet()
	{
		metrics[19] = 0;
		// The egg, state 0, keeps its state; a hatched pet becomes idle, or asleep while the light
		// is off.
		if (egg.state != 0)
		{
			egg.state = (egg.data[236] != 0) ? 5 : 2;
		}
		show(PET);
	}
	
	private void back(int key)
	{
		if (key == RIGHT_SOFT)
		{
			show(returnMode);
		}
	}
	
	/** Up and down move a menu selection over 0..last. */
	private static int move(int key, int value, int last)
	{
		return DataStreamReader.clamp(value + ((key == DOWN) ? 1 : 0) - ((key == UP) ? 1 : 0), 0, last);
	}
	
	/** Left and right turn a page over 0..last. */
	private static int turn(int key, int value, int last)
	{
		return DataStreamReader.clamp(value + ((key == RIGHT) ? 1 : 0) - ((key == LEFT) ? 1 : 0), 0, last);
	}
	
	/** Up and down scroll over a text of the given lines; the last scroll shows its last line. */
	private int scroll(int key, int lines)
	{
		// With a font height of 11, 100 / 10 = 10 lines fit, so a 25-line text scrolls over 0..15.
		int shown = 100 / (TextRenderer.getFontHeight(2) - 1);
		return move(key, scroll, Math.max(0, lines - shown));
	}
}
