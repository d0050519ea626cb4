/*
 * Runs a full-screen MIDP game shell on its own thread, which loops by calling updateState and
 * then repainting. keyPressed mostly just records the requested screen in nextState. updateState
 * moves state toward nextState in one of three ways: it switches at once; it goes through
 * STATE_TRANSITION, where each paint grows a menu frame by one row until the target's row count is
 * reached; or it goes through STATE_LOADING, where enterState does one load step per frame and
 * paint draws a bar from loadStep. Menus, help, settings, records and name entry are drawn here
 * from sprite tables, while play is delegated to a TombLevel built during loading. High scores,
 * their names and the saved free-escape position travel as a 39-byte record, loaded with the main
 * menu and written back on exit.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * One canvas serves every screen, so the fields menuCursor, tick and visibleRows are shared by
 * whichever screen is current, and screen changes set them to the value the next screen expects.
 */
public class TombCanvas extends Canvas implements Runnable {
	/**
	 * Key codes compared against keyCode: negative values for the soft keys, select and arrows,
	 * and the character codes of '1' to '9' for the digit keys, so the 2 key arrives as 50.
	 */
	public static final int KEY_SOFT_LEFT = -21;
	public static final int KEY_SOFT_RIGHT = -22;
	public static final int KEY_SELECT = -20;
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -6;
	public static final int KEY_LEFT = -2;
	public static final int KEY_RIGHT = -5;
	public static final int KEY_1 = 49;
	public static final int KEY_2 = 50;
	public static final int KEY_3 = 51;
	public static final int KEY_4 = 52;
	public static final int KEY_5 = 53;
	public static final int KEY_6 = 54;
	public static final int KEY_7 = 55;
	public static final int KEY_8 = 56;
	public static final int KEY_9 = 57;
	/**
	 * Screen identifiers held in state, nextState and prevState. The mode values 0x9 and 0xc to
	 * 0xe mostly serve as load targets; enterState ends every game load by setting state to
	 * STATE_GAME.
	 */
	public static final byte STATE_SPLASH = 0x0;
	public static final byte STATE_TITLE = 0x1;
	public static final byte STATE_MAIN_MENU = 0x2;
	public static final byte STATE_MODE_MENU = 0x3;
	public static final byte STATE_HELP = 0x4;
	public static final byte STATE_SETTINGS = 0x5;
	public static final byte STATE_ABOUT = 0x6;
	public static final byte STATE_RECORDS = 0x7;
	public static final byte STATE_GAME = 0x8;
	public static final byte STATE_TUTORIAL = 0x9;
	public static final byte STATE_LOADING = 0xa;
	public static final byte STATE_SOUND_PROMPT = 0xb;
	public static final byte STATE_GREEDY = 0xc;
	public static final byte STATE_FREE = 0xd;
	public static final byte STATE_SURVIVAL = 0xe;
	public static final byte STATE_TRANSITION = 0xf;
	public static final byte STATE_IN_GAME_MENU = 0x10;
	public static final byte STATE_QUIT_CONFIRM = 0x11;
	public static final byte STATE_NEXT_TOMB = 0x12;
	public static final byte STATE_NEW_OR_CONTINUE = 0x13;
	public static final byte STATE_NAME_ENTRY = 0x14;
	public static final byte STATE_GAME_OVER = 0x15;
	/**
	 * Fixed logical screen size; every layout below centers against these numbers rather than
	 * against getWidth and getHeight.
	 */
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 204;
	/**
	 * Shared music player; it is static and exitGame sets it to null.
	 */
	public static MidiPlayer sound = null;
	/**
	 * Selected item of whichever menu is open. Each menu owns its own range: main 0-5, mode 6-9,
	 * in-game 10-13, settings 14-15 and new or continue 16-17. keyPressed wraps within that range,
	 * and the switch into a menu sets its first value.
	 */
	private byte menuCursor = 0;
	/**
	 * Screen being shown and updated; while a transition or load runs it holds STATE_TRANSITION or
	 * STATE_LOADING and nextState holds the destination.
	 */
	private byte state = STATE_SPLASH;
	private byte nextState = STATE_SOUND_PROMPT;
	/**
	 * Screen that Help and Settings return to when closed.
	 */
	private byte prevState = STATE_SOUND_PROMPT;
	/**
	 * Progress of the current load in tens, from 0 to 100. enterState advances it once per frame
	 * and resets it to 0 when finished, and paint turns it into the progress bar length.
	 */
	private byte loadStep = 0;
	/**
	 * Frame rows drawn so far; paint increments it during STATE_TRANSITION and updateState
	 * compares it with the target screen's row count.
	 */
	private byte visibleRows = 0;
	/**
	 * Frame counter shared by the blinking title prompt and by name entry, where 0 means no letter
	 * is being cycled.
	 */
	private int tick = 0;
	/**
	 * Music volume from 0 to 100, changed in steps of 20 on the settings screen.
	 */
	private byte volume = 50;
	private boolean finished = false;
	/**
	 * Frame budget in milliseconds for ordinary screens; transitions use a fixed 50.
	 */
	private int frameDelay = 100;
	private static final String soundPromptText = "是否加载声音？";
	private static final String quitPromptText = "确定退出当前游戏？";
	private boolean soundOn = true;
	/**
	 * Tune to resume: 0 for the menu tune, 1 for the in-game tune.
	 */
	private byte bgmIndex = 0;
	/**
	 * Rows read from press.cmu, each holding source x, source y, width and height inside
	 * pressImage. Menu items use an even row and their highlighted form the next odd row; row 26
	 * is the title prompt.
	 */
	private short[][] pressSprites = null;
	private short[][] uiSprites = null;
	/**
	 * Left edge of the 136-pixel band in which main-menu and mode-menu items are centered.
	 */
	private short offsetX = 20;
	public Font font = null;
	private TombLevel gameScene = null;
	private Image pressImage = null;
	private Image arrowImage = null;
	private Image progressImage = null;
	private Image startImage = null;
	private short[][] progressSprites = null;
	private short[][] arrowSprites = null;
	private Thread gameThread = null;
	private Image aboutImage = null;
	private Image uiImage = null;
	public static final Random random = new Random();
	public static final String introText = "你是一个深陷古墓中的盗墓者，为了活下去，你必须逃出古墓，贪婪逃脱中，你要用最短的时间，走最短的路程，尽可能的带出更多的财宝。自由逃脱中，可以让你无限制的体验游戏的乐趣。生存逃脱中，你必须在古墓内的空气耗尽之前逃离，你的时间不是很充分哦。操作说明：游戏中方向键或数字键2、4、6、8移动，左软键调出菜单。";
	/**
	 * Intro text wrapped to the help frame width, filled in by the main-menu load.
	 */
	private String[] helpLines = null;
	/**
	 * Help page shown, counted in pages of five lines.
	 */
	private byte scrollOffset = 0;
	/**
	 * Number of five-line help pages, rounded up.
	 */
	private byte maxScroll = 0;
	/**
	 * Saved free-escape position, kept in bytes 35 to 38 of the record.
	 */
	private byte savedLevelIndex = 0;
	private byte savedRotation = 0;
	private byte savedLevelNumber = 1;
	private byte savedBackground = 0;
	/**
	 * Last packed or loaded 39-byte record.
	 */
	private byte[] recordData = null;
	/**
	 * Five scores, highest first; insertHighScore keeps that order.
	 */
	private int[] highScores = null;
	private char[][] highScoreNames = (char[][]) null;
	/**
	 * Decides whether the records screen shows the table or its empty message; set by
	 * unpackRecords and insertHighScore.
	 */
	private boolean recordsLoaded = false;
	/**
	 * Score of the current game, raised through addScore and cleared by insertHighScore.
	 */
	private int score = 0;
	/**
	 * Set by the Continue choice and cleared once the free-mode level has finished loading.
	 */
	public boolean continueSaved = false;
	/**
	 * Digit key being cycled on the name screen, or 0 when no letter is pending.
	 */
	private byte inputKey = 0;
	/**
	 * Name slot being edited, from 0 to 2.
	 */
	private byte nameCursor = 0;
	/**
	 * Number of repeated presses of inputKey, picking the letter on that key.
	 */
	private byte letterIndex = 0;
	private String[] nameLetters = { "A", "A", "A" };
	/**
	 * Splash stage: -1 before it starts, 0 for the first image, 1 for the logo reveal.
	 */
	private int splashPhase = -1;
	/**
	 * Frame index within the current splash stage.
	 */
	private int splashProgress = 0;
	private Image monternetImage;
	private Image sloganImage;
	private Image bboxImage;
	private Image logoImage;

	/**
	 * Loads only what the title and loading screens need; the menu atlas and sprite tables wait
	 * for the main-menu load. A failed image load is printed and leaves that image null. The
	 * thread is started last, after every field the loop reads has been set.
	 */
	public TombCanvas() {
		setFullScreenMode(true);
		try {
			pressImage = Image.createImage("/press.png");
			progressImage = Image.createImage("/progress.png");
			startImage = Image.createImage("/start.png");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		progressSprites = ResourceReader.readShortMatrix("/progress.cmu");
		pressSprites = ResourceReader.readShortMatrix("/press.cmu");
		sound = new MidiPlayer();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * On each pass the loop plays the splash once if it has not yet run, advances the state
	 * machine one step, repaints synchronously, and then sleeps away whatever is left of the frame
	 * budget. An exception that escapes ends the loop and with it the thread.
	 */
	public void run() {
		try {
			while (!finished) {
				long startTime = System.currentTimeMillis();
				// The splash runs only while state still holds its initial value, and is left here
				// for the sound question.
				if (state == STATE_SPLASH) {
					playSplash();
					state = STATE_SOUND_PROMPT;
				}
				updateState();
				// Transitions run on a 50 ms budget instead of frameDelay, so the growing frame is
				// animated faster than ordinary screens are refreshed.
				if (state != STATE_TRANSITION) {
					repaint();
					serviceRepaints();
					try {
						// Only the part of the budget not already spent on updating and painting
						// is slept; a frame that took 100 ms or more continues at once.
						if (System.currentTimeMillis() - startTime < frameDelay)
							Thread.sleep(Math.abs(frameDelay - System.currentTimeMillis() + startTime));
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					continue;
				}
				repaint();
				serviceRepaints();
				try {
					if (System.currentTimeMillis() - startTime < 50L)
						Thread.sleep(Math.abs(50L - System.currentTimeMillis() + startTime));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * When the canvas is shown again, restarts the tune selected by bgmIndex; nothing is played
	 * while the splash is still running.
	 */
	protected void showNotify() {
		if (state != STATE_SPLASH)
			if (bgmIndex == 0)
				sound.play("/bgm1.mid");
			else if (bgmIndex == 1)
				sound.play("/bgm2-3.mid");
	}

	/**
	 * Losing the display during play routes the game into the in-game menu through a transition;
	 * the music is stopped in every state.
	 */
	protected void hideNotify() {
		if (state == STATE_GAME) {
			prevState = state;
			nextState = STATE_IN_GAME_MENU;
			state = STATE_TRANSITION;
			visibleRows = 0;
		}
		sound.stop();
	}

	/**
	 * Draws the 7-row name frame and runs multi-tap letter input. Every frame, the letter under
	 * nameCursor is rewritten from inputKey and letterIndex and shown white on a black block while
	 * a key is being cycled. The letter is committed once tick passes 15.
	 */
	public void drawNameEntry(Graphics graphics) {
		// Centers a 7-row frame vertically, matching the row count at which the transition into
		// this screen ends.
		int top = (SCREEN_HEIGHT - 7 * uiSprites[0][3]) >> 1;
		int left = (SCREEN_WIDTH - uiSprites[0][2]) >> 1;
		int labelX = left + (uiSprites[0][2] - font.stringWidth("请输入名字:")) / 2;
		
		drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
		for (int row = 1; row < visibleRows; row++)
			drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
		drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics, uiImage);
		
		drawOutlinedText("请输名字:", labelX - 20, top + 25 + uiSprites[0][3] * 2 + (uiSprites[0][3] - font.getHeight()) / 2, graphics);
		
		// the last pressed digit key and how often it was pressed pick the letter
		switch (inputKey) {
			case KEY_2:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "A"; break;
					case 1: nameLetters[nameCursor] = "B"; break;
					case 2: nameLetters[nameCursor] = "C"; break;
				}
				break;
			case KEY_3:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "D"; break;
					case 1: nameLetters[nameCursor] = "E"; break;
					case 2: nameLetters[nameCursor] = "F"; break;
				}
				break;
			case KEY_4:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "G"; break;
					case 1: nameLetters[nameCursor] = "H"; break;
					case 2: nameLetters[nameCursor] = "I"; break;
				}
				break;
			case KEY_5:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "J"; break;
					case 1: nameLetters[nameCursor] = "K"; break;
					case 2: nameLetters[nameCursor] = "L"; break;
				}
				break;
			case KEY_6:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "M"; break;
					case 1: nameLetters[nameCursor] = "N"; break;
					case 2: nameLetters[nameCursor] = "O"; break;
				}
				break;
			// KEY_7 and KEY_9 carry four letters, and keyPressed lets their letterIndex reach 3;
			// the other keys wrap after 2. For example, four presses of 7 give letterIndex 0, 1, 2
			// and 3, showing P, Q, R and then S.
			case KEY_7:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "P"; break;
					case 1: nameLetters[nameCursor] = "Q"; break;
					case 2: nameLetters[nameCursor] = "R"; break;
					case 3: nameLetters[nameCursor] = "S"; break;
				}
				break;
			case KEY_8:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "T"; break;
					case 1: nameLetters[nameCursor] = "U"; break;
					case 2: nameLetters[nameCursor] = "V"; break;
				}
				break;
			case KEY_9:
				switch(letterIndex) {
					case 0: nameLetters[nameCursor] = "W"; break;
					case 1: nameLetters[nameCursor] = "X"; break;
					case 2: nameLetters[nameCursor] = "Y"; break;
					case 3: nameLetters[nameCursor] = "Z"; break;
				}
				break;
		}
		
		// Shows the score that earned the table entry above the name prompt.
		drawOutlinedText(score + "  高分!!",
				left + (uiSprites[0][2] - font.stringWidth(score + "  高分!!!")) / 2,
				top + uiSprites[0][3], graphics);
		
		graphics.setColor(0);
		// When tick is 0 (idle) the cursor slot is underlined; otherwise it is filled black, so
		// the white letter drawn below stands out.
		if (tick == 0)
			graphics.drawLine(labelX - 10 + font.stringWidth("请输入名字:") + nameCursor * font.charWidth('M'),
					top + 25 + uiSprites[0][3] * 2 + (uiSprites[0][3] - font.getHeight()) / 2 + font.getHeight(),
					labelX - 10 + font.stringWidth("请输入名字:") + nameCursor * font.charWidth('M') + font.charWidth('M'),
					top + 25 + uiSprites[0][3] * 2 + (uiSprites[0][3] - font.getHeight()) / 2 + font.getHeight());
		else
			graphics.fillRect(labelX - 10 + font.stringWidth("请输入名字:") + nameCursor * font.charWidth('M'),
					top + 25 + uiSprites[0][3] * 2 + (uiSprites[0][3] - font.getHeight()) / 2,
					font.charWidth('M'),
					font.getHeight());
		
		// Slots are spaced one 'M' width apart, so each letter lines up with the cursor mark drawn
		// above.
		for (int letter = 0; letter < 3; letter++) {
			if (letter == nameCursor && tick != 0)
				graphics.setColor(0xffffff);
			else
				graphics.setColor(0);
			graphics.drawString(nameLetters[letter],
					labelX - 10 + font.stringWidth("请输入名字:") + letter * font.charWidth('M'),
					top + 25 + uiSprites[0][3] * 2 + (uiSprites[0][3] - font.getHeight()) / 2,
					0);
		}
		
		// tick only counts while a letter is pending, and it is aged here during drawing rather
		// than by keyPressed.
		if (tick != 0)
			tick++;
		
		// About 15 frames after the last digit press, the letter is committed. The cursor moves
		// right (staying on the third slot), and inputKey is cleared so the next digit starts a
		// fresh letter.
		if (tick > 15) {
			tick = 0;
			nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
			inputKey = 0;
		}
	}

	/**
	 * Draws text with a one-pixel 0xFFCC00 outline by stamping it at four offsets before the red
	 * copy on top; the graphics color is left red.
	 */
	public void drawOutlinedText(String text, int x, int y, Graphics graphics) {
		graphics.setColor(0xFFCC00);
		graphics.drawString(text, x + 1, y, 0);
		graphics.drawString(text, x - 1, y, 0);
		graphics.drawString(text, x, y + 1, 0);
		graphics.drawString(text, x, y - 1, 0);
		graphics.setColor(0xff0000);
		graphics.drawString(text, x, y, 0);
	}

	/**
	 * Applies a pending nextState once per frame. Depending on the pair of screens, it switches at
	 * once, starts a transition (STATE_TRANSITION with visibleRows 0), or starts a load through
	 * STATE_LOADING. Pairs not listed leave the request pending. While a transition or load runs,
	 * state stays on it and this method checks it again every frame.
	 */
	private void updateState() {
		if (state != nextState) {
			switch (state) {
				// Leaving the title always goes through a load, because the menu atlas and sprite
				// tables are read only by the main-menu load.
				case STATE_TITLE:
					state = STATE_LOADING;
					break;
				case STATE_MAIN_MENU:
					switch (nextState) {
						case STATE_MODE_MENU:
							menuCursor = 6;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_HELP:
							// prevState records where Help and Settings must return to.
							prevState = state;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_SETTINGS:
							menuCursor = 14;
							prevState = state;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_ABOUT:
							// The about image is loaded on first use and dropped again by
							// unloadState(STATE_MAIN_MENU).
							if (aboutImage == null)
								try {
									aboutImage = Image.createImage("/about.png");
								} catch (IOException exception) {
									exception.printStackTrace();
								}
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_RECORDS:
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
					}
					break;
				case STATE_MODE_MENU:
					switch (nextState) {
						case STATE_MAIN_MENU:
							menuCursor = 0;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_NEW_OR_CONTINUE:
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						// Survival and greedy keep the menu resources; the tutorial drops the
						// about image before loading.
						case STATE_SURVIVAL:
							state = STATE_LOADING;
							break;
						case STATE_GREEDY:
							state = STATE_LOADING;
							break;
						case STATE_TUTORIAL:
							unloadState(STATE_MAIN_MENU);
							state = STATE_LOADING;
							break;
					}
					break;
				case STATE_HELP:
					state = STATE_TRANSITION;
					visibleRows = 0;
					break;
				case STATE_SETTINGS:
					state = STATE_TRANSITION;
					visibleRows = 0;
					break;
				case STATE_ABOUT:
					state = STATE_TRANSITION;
					visibleRows = 0;
					break;
				case STATE_RECORDS:
					state = STATE_TRANSITION;
					visibleRows = 0;
					break;
				// Each frame spends one load step; enterState sets state itself once loadStep
				// reaches 100.
				case STATE_LOADING:
					enterState(nextState);
					break;
				// The prompt switches straight to the screen its key handler requested, which
				// there is only the title.
				case STATE_SOUND_PROMPT:
					state = nextState;
					break;
				case STATE_GAME:
				case STATE_TUTORIAL:
				case STATE_SURVIVAL:
				case STATE_GREEDY:
				case STATE_FREE:
					// Requests from the level or from the key handlers: the menu opens through a
					// transition, the next tomb through a load, game over at once, name entry
					// through a transition, and the main menu through a load.
					if (nextState == STATE_IN_GAME_MENU) {
						menuCursor = 10;
						state = STATE_TRANSITION;
						visibleRows = 0;
					} else if (nextState == STATE_NEXT_TOMB)
						state = STATE_LOADING;
					else if (nextState == STATE_GAME_OVER)
						state = nextState;
					else if (nextState == STATE_NAME_ENTRY) {
						state = STATE_TRANSITION;
						visibleRows = 0;
					}else if(nextState == STATE_MAIN_MENU) {
						state = STATE_LOADING;
						System.out.println("changestate ok");
					}
					break;
				// These row counts must equal the frame heights that paint uses for each target.
				// visibleRows is incremented in paint after this check, so a 14-row target
				// switches on the frame after its 14th row is drawn.
				case STATE_TRANSITION:
					// the frame grows one row per paint; switch once it has its full height
					if (nextState == STATE_MAIN_MENU && visibleRows == 14) {
						state = nextState;
						menuCursor = 0;
						break;
					}else if (nextState == STATE_MODE_MENU && visibleRows == 9) {
						state = nextState;
						break;
					}else if (nextState == STATE_ABOUT && visibleRows == 8) {
						state = nextState;
						break;
					}else if (nextState == STATE_IN_GAME_MENU && visibleRows == 9) {
						state = nextState;
						menuCursor = 10;
						break;
					}else if (nextState == STATE_SETTINGS && visibleRows == 9) {
						state = nextState;
						menuCursor = 14;
						break;
					}else if (nextState == STATE_NEW_OR_CONTINUE && visibleRows == 5) {
						state = nextState;
						menuCursor = 16;
						break;
					}else if (nextState == STATE_HELP && visibleRows == 10) {
						state = nextState;
						scrollOffset = 0;
						break;
					}else if (nextState == STATE_RECORDS && visibleRows == 9) {
						state = nextState;
						break;
					}else if (nextState == STATE_NAME_ENTRY && visibleRows == 7) {
						state = nextState;
						tick = 0;
						break;
					}
					break;
				// Help and Settings open through a transition and remember this menu as prevState;
				// resuming play or asking to quit happens at once.
				case STATE_IN_GAME_MENU:
					switch (nextState) {
						case STATE_HELP:
							prevState = state;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_SETTINGS:
							prevState = state;
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
						case STATE_GAME:
						case STATE_QUIT_CONFIRM:
							state = nextState;
							break;
					}
					break;
				case STATE_QUIT_CONFIRM:
					switch (nextState) {
						case STATE_MAIN_MENU:
							// The level is disposed before the menu load starts, so step 0 of that
							// load finds nothing left to free.
							unloadState(STATE_GAME);
							state = STATE_LOADING;
							break;
						case STATE_GAME:
							state = nextState;
							break;
						case STATE_NAME_ENTRY:
							state = STATE_TRANSITION;
							visibleRows = 0;
							break;
					}
					break;
				case STATE_NEW_OR_CONTINUE:
					switch (nextState) {
						case STATE_MODE_MENU:
							state = STATE_TRANSITION;
							visibleRows = 0;
							menuCursor = 6;
							break;
						case STATE_FREE:
							state = STATE_LOADING;
							break;
					}
					break;
				// Retrying reuses the loaded level through restartLevel instead of a full reload.
				case STATE_GAME_OVER:
					if (nextState == STATE_GAME) {
						gameScene.restartLevel();
						nextState = STATE_GAME;
						state = STATE_GAME;
					}else if (nextState == STATE_MAIN_MENU)
						state = STATE_LOADING;
					else if (nextState == STATE_NAME_ENTRY) {
						state = STATE_TRANSITION;
						visibleRows = 0;
					}
					break;
				case STATE_NAME_ENTRY:
					// Name entry is left only for the main menu, through a load whose step 0
					// disposes the level.
					if(nextState == STATE_MAIN_MENU)
						state = STATE_LOADING;
					break;
			}
		}
	}

	/**
	 * Frees what a screen no longer needs: leaving the main menu drops only the about image, while
	 * any game state disposes the level and clears gameScene. The parameter shadows the state
	 * field.
	 */
	private void unloadState(byte state) {
		switch (state) {
			case STATE_MAIN_MENU:
				aboutImage = null;
				break;
			case STATE_GAME:
			case STATE_FREE:
			case STATE_SURVIVAL:
			case STATE_GREEDY:
			case STATE_TUTORIAL:
				gameScene.dispose();
				gameScene = null;
				System.gc();
				break;
		}
	}

	// layout: bytes 0-14 five 3-letter names, 15-34 five big-endian scores, 35-38 the saved free escape: tomb, turn, tomb number, background
	public void packRecords(int[] scores, char[][] names, byte levelIndex, byte rotation, byte levelNumber) {
		// A new 39-byte array is built on every call. For example, a score of 300 is 0x0000012C
		// and is stored as the four bytes 0, 0, 1, 44.
		recordData = null;
		if (recordData == null)
			recordData = new byte[39];
		int scoreIndex = 0;
		for (int pos = 15; pos < 35; pos += 4) {
			recordData[pos] = (byte) (scores[scoreIndex] >>> 24);
			recordData[pos + 1] = (byte) (scores[scoreIndex] >>> 16);
			recordData[pos + 2] = (byte) (scores[scoreIndex] >>> 8);
			recordData[pos + 3] = (byte) scores[scoreIndex];
			scoreIndex++;
		}
		// Byte i holds letter i % 3 of name i / 3, so byte 7 is names[2][1]; casting to byte keeps
		// only the low eight bits of each char.
		for (int index = 0; index < 15; index++)
			recordData[index] = (byte) names[index / 3][index % 3];
		recordData[35] = levelIndex;
		recordData[36] = rotation;
		recordData[37] = levelNumber;
		// The background byte comes from the savedBackground field rather than from a parameter.
		recordData[38] = savedBackground;
	}

	/**
	 * Rebuilds names, scores and the saved free-escape position from recordData. Scores are ORed
	 * into highScores, so those slots must start at zero, as the fresh array from the main-menu
	 * load does.
	 */
	public void unpackRecords() {
		for (int i = 0; i < 15; i++)
			highScoreNames[i / 3][i % 3] = (char) recordData[i];
		for (int i = 15; i < 35; i += 4) {
			int shift = 24;
			for (int j = i; j < i + 4; j++) {
				// A negative byte contributes its low seven bits and then its high bit separately,
				// which is the same as reading it unsigned. For example, byte -1 at shift 0 gives
				// 0x7F | 0x80 = 0xFF instead of sign-extended ones spilling into the higher bytes.
				if (recordData[j] < 0) {
					highScores[(j - 15) / 4] |= (recordData[j] & 0x7f) << shift;
					highScores[(j - 15) / 4] |= 128 << shift;
				} else
					highScores[(j - 15) / 4] |= recordData[j] << shift;
				shift -= 8;
			}
		}
		savedLevelIndex = recordData[35];
		savedRotation = recordData[36];
		savedLevelNumber = recordData[37];
		savedBackground = recordData[38];
		// Slots with no score get the name AAA.
		for (int i = 0; i < 5; i++) {
			if (highScores[i] == 0)
				for (int j = 0; j < 3; j++)
					highScoreNames[i][j] = 'A';
		}
		recordsLoaded = true;
	}

	/**
	 * Performs the step of the load for targetState that loadStep selects, then advances loadStep
	 * by 10, so a load takes eleven frames. Step 100 sets state and nextState to the destination
	 * and resets loadStep. Every call ends with a garbage collection and a 100 ms pause, so the
	 * loading bar is repainted between steps.
	 */
	private void enterState(byte targetState) {
		switch (targetState) {
			case STATE_MAIN_MENU:
				switch (loadStep) {
					case 0:
						// Step 0 disposes any level still held, such as after name entry or game
						// over.
						if (gameScene != null) {
							gameScene.dispose();
							gameScene = null;
						}
						loadStep += 10;
						break;
					case 10:
						if (arrowImage == null)
							try {
								arrowImage = Image.createImage("/arrow.png");
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						if (uiSprites == null)
							uiSprites = ResourceReader.readShortMatrix("/ui.cmu");
						loadStep += 10;
						break;
					case 20:
						if (highScores == null)
							highScores = new int[5];
						if (highScoreNames == null)
							highScoreNames = new char[5][3];
						// The record store is read only once. When it returns no record,
						// recordsLoaded stays false and the records screen shows its empty
						// message.
						if (recordData == null && !recordsLoaded) {
							recordData = RecordStoreUtil.loadRecord();
							if (recordData != null)
								unpackRecords();
							else
								recordsLoaded = false;
						}
						loadStep += 10;
						break;
					case 30:
						loadStep += 10;
						break;
					case 40:
						if (arrowSprites == null)
							arrowSprites = ResourceReader.readShortMatrix("/arrow.cmu");
						loadStep += 10;
						break;
					case 50:
						if (uiImage == null)
							try {
								uiImage = Image.createImage("/ui.png");
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						loadStep += 10;
						break;
					case 60:
						if (helpLines == null) {
							// The intro text is wrapped to the frame width less 40 and paged five
							// lines at a time. For example, 12 lines give 12 % 5 = 2, so there are
							// 12 / 5 + 1 = 3 pages.
							helpLines = wrapText(introText, (short) (uiSprites[0][2] - 40));
							maxScroll = (byte) (helpLines.length % 5 == 0 ? helpLines.length / 5 : helpLines.length / 5 + 1);
						}
						loadStep += 10;
						break;
					// Steps with no work still advance the bar.
					case 70:
					case 80:
					case 90:
						loadStep += 10;
						break;
					case 100:
						// The menu tune plays only if sound was enabled, and the menu is entered
						// through a 14-row transition.
						bgmIndex = 0;
						if (soundOn)
							sound.play("/bgm1.mid");
						loadStep = 0;
						state = STATE_TRANSITION;
						nextState = STATE_MAIN_MENU;
						visibleRows = 0;
						break;
				}
				break;
			case STATE_TUTORIAL:
			case STATE_GREEDY:
			case STATE_FREE:
			case STATE_SURVIVAL:
				switch (loadStep) {
					case 0:
						// Menu music stops and the title image is released before the level is
						// built.
						sound.stop();
						startImage = null;
						loadStep += 10;
						break;
					case 10:
						// The level receives the requested mode (here nextState equals
						// targetState) and this canvas.
						gameScene = new TombLevel((short) 55, nextState, this);
						loadStep += 10;
						break;
					case 20:
						gameScene.loadMini();
						loadStep += 10;
						break;
					case 30:
						gameScene.rotateGrid();
						loadStep += 10;
						break;
					case 40:
						gameScene.loadSprites();
						loadStep += 10;
						break;
					case 50:
						gameScene.loadStage();
						loadStep += 10;
						break;
					case 60:
						gameScene.loadEnd();
						loadStep += 10;
						break;
					case 70:
						gameScene.pickBackground();
						loadStep += 10;
						break;
					case 80:
						gameScene.loadLevel();
						loadStep += 10;
						break;
					case 90:
						gameScene.loadRole();
						loadStep += 10;
						break;
					case 100:
						bgmIndex = 1;
						sound.play("/bgm2-3.mid");
						nextState = STATE_GAME;
						state = STATE_GAME;
						// The Continue flag is cleared now that the free-mode level has finished
						// loading.
						continueSaved = false;
						loadStep = 0;
						break;
				}
				break;
			// Moving to the next tomb reuses the current level: its images are released, the grid
			// is rotated, the player is reset and a background is picked. Steps 30 to 90 only
			// advance the bar.
			case STATE_NEXT_TOMB:
				switch (loadStep) {
					case 0:
						sound.stop();
						gameScene.releaseImages();
						System.gc();
						loadStep += 10;
						break;
					case 10:
						gameScene.rotateGrid();
						gameScene.resetPlayer();
						loadStep += 10;
						break;
					case 20:
						gameScene.pickBackground();
						loadStep += 10;
						break;
					case 30:
					case 40:
					case 50:
					case 60:
					case 70:
					case 80:
					case 90:
						loadStep += 10;
						break;
					case 100:
						sound.play("/bgm2-3.mid");
						nextState = STATE_GAME;
						state = STATE_GAME;
						loadStep = 0;
						break;
				}
				break;
		}
		// Runs after every step, including the final one.
		System.gc();
		Thread.yield();
		sleepFor(100);
	}

	/**
	 * Splits text into lines narrower than maxWidth in the small system font, and also breaks at
	 * each '|', which is dropped. The window from start to end grows one character at a time while
	 * it fits. Returns null rather than an empty array when no line results, as with empty text.
	 * Example: "ab|cd" with a wide limit gives "ab" and "cd".
	 */
	public static String[] wrapText(String text, short maxWidth) {
		Vector lines = new Vector();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int end = 1;
		int start = 0;
		while (end <= text.length()) {
			if (text.charAt(end - 1) == '|') {
				lines.addElement(text.substring(start, end - 1));
				start = end;
				end++;
			} else if (font.stringWidth(text.substring(start, end)) < maxWidth) {
				// The final piece is added only when the window reaches the end of the text while
				// still fitting.
				if (end == text.length())
					lines.addElement(text.substring(start, end));
				end++;
			} else {
				// Too wide: step back one character and close the line there; that character then
				// starts the next line.
				end--;
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		if (lines.size() > 0) {
			String[] result = new String[lines.size()];
			for (int k = 0; k < result.length; k++)
				result[k] = (String) lines.elementAt(k);
			return result;
		}
		return null;
	}

	/**
	 * Draws the current screen. Transition frames also advance visibleRows here, so painting
	 * drives the animation that updateState waits on.
	 */
	protected void paint(Graphics graphics) {
		int top;
		int left;
		int step;
		int rowY;
		graphics.setFont(font);
		switch (state) {
			case STATE_SPLASH:
				if (splashPhase == 0) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					graphics.drawImage(monternetImage, 28, 46, 0);
					// The slogan is revealed left to right through a clip growing 5 px per frame,
					// from 0 to 115 px over the 24 frames of playSplash.
					graphics.setClip(28, 138, splashProgress * 5, 20);
					graphics.drawImage(sloganImage, 28, 138, 0);
					graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				}
				if (splashPhase == 1) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					graphics.drawImage(bboxImage, 0, 0, 0);
					graphics.drawImage(logoImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
					// Ten white bands, 10 px apart, cover the logo area and shrink by one pixel
					// per frame; from progress 10 onward their height is 0 and the logo shows
					// whole.
					for (int i = 0; i < 10; i++) {
						graphics.fillRect(0, 52 + i * 10, SCREEN_WIDTH, Math.max(0, 10 - splashProgress));
					}
				}
				break;
			case STATE_TITLE:
				graphics.drawImage(startImage, 0, 0, 0);
				// The prompt is hidden on every fifth frame, which makes it blink.
				if (tick % 5 != 0)
					drawImageRegion(SCREEN_WIDTH - pressSprites[26][2] >> 1, SCREEN_HEIGHT - pressSprites[26][3], pressSprites[26][0],
							pressSprites[26][1], pressSprites[26][2], pressSprites[26][3], graphics, pressImage);
				tick++;
				break;
			case STATE_MAIN_MENU:
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				// The menu frame is 14 rows tall and centered vertically; with 14-pixel rows, for
				// example, top is (204 - 196) >> 1 = 4.
				top = (SCREEN_HEIGHT - 14 * uiSprites[0][3]) >> 1;
				step = pressSprites[0][3] + 10;
				// Shift binds more loosely than minus, so this is (176 - width) >> 1.
				left = SCREEN_WIDTH - uiSprites[0][2] >> 1;
				rowY = top + uiSprites[0][3];
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				// Items are centered in the 136-pixel band from offsetX; the highlighted copy of
				// the selected item is drawn over it below.
				drawImageRegion(offsetX + (136 - pressSprites[0][2] >> 1), rowY, pressSprites[0][0], pressSprites[0][1], pressSprites[0][2], pressSprites[0][3],
						graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[14][2] >> 1), rowY + step, pressSprites[14][0], pressSprites[14][1], pressSprites[14][2],
						pressSprites[14][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[16][2] >> 1), rowY + step * 2, pressSprites[16][0], pressSprites[16][1], pressSprites[16][2],
						pressSprites[16][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[18][2] >> 1), rowY + step * 3, pressSprites[18][0], pressSprites[18][1], pressSprites[18][2],
						pressSprites[18][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[20][2] >> 1), rowY + step * 4, pressSprites[20][0], pressSprites[20][1], pressSprites[20][2],
						pressSprites[20][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[22][2] >> 1), rowY + step * 5, pressSprites[22][0], pressSprites[22][1], pressSprites[22][2],
						pressSprites[22][3], graphics, pressImage);
				switch (menuCursor) {
					case 0:
						drawImageRegion(offsetX + (136 - pressSprites[1][2] >> 1), rowY, pressSprites[1][0], pressSprites[1][1], pressSprites[1][2], pressSprites[1][3],
								graphics, pressImage);
						break;
					case 1:
						drawImageRegion(offsetX + (136 - pressSprites[15][2] >> 1), rowY + step, pressSprites[15][0], pressSprites[15][1],
								pressSprites[15][2], pressSprites[15][3], graphics, pressImage);
						break;
					case 2:
						drawImageRegion(offsetX + (136 - pressSprites[17][2] >> 1), rowY + step * 2, pressSprites[17][0], pressSprites[17][1],
								pressSprites[17][2], pressSprites[17][3], graphics, pressImage);
						break;
					case 3:
						drawImageRegion(offsetX + (136 - pressSprites[19][2] >> 1), rowY + step * 3, pressSprites[19][0], pressSprites[19][1],
								pressSprites[19][2], pressSprites[19][3], graphics, pressImage);
						break;
					case 4:
						drawImageRegion(offsetX + (136 - pressSprites[21][2] >> 1), rowY + step * 4, pressSprites[21][0], pressSprites[21][1],
								pressSprites[21][2], pressSprites[21][3], graphics, pressImage);
						break;
					case 5:
						drawImageRegion(offsetX + (136 - pressSprites[23][2] >> 1), rowY + step * 5, pressSprites[23][0], pressSprites[23][1],
								pressSprites[23][2], pressSprites[23][3], graphics, pressImage);
						break;
				}
				break;
			case STATE_MODE_MENU:
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				// The mode menu uses a 9-row frame and rows a little closer together than the main
				// menu.
				top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
				left = SCREEN_WIDTH - uiSprites[0][2] >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				int rowStep = pressSprites[0][3] + 5;
				int baseY = top + uiSprites[0][3];
				drawImageRegion(offsetX + (136 - pressSprites[2][2] >> 1), baseY, pressSprites[2][0], pressSprites[2][1], pressSprites[2][2], pressSprites[2][3],
						graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[4][2] >> 1), baseY + rowStep, pressSprites[4][0], pressSprites[4][1], pressSprites[4][2],
						pressSprites[4][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[10][2] >> 1), baseY + rowStep * 2, pressSprites[10][0], pressSprites[10][1], pressSprites[10][2],
						pressSprites[10][3], graphics, pressImage);
				drawImageRegion(offsetX + (136 - pressSprites[12][2] >> 1), baseY + rowStep * 3, pressSprites[12][0], pressSprites[12][1], pressSprites[12][2],
						pressSprites[12][3], graphics, pressImage);
				switch (menuCursor) {
					case 6:
						drawImageRegion(offsetX + (136 - pressSprites[3][2] >> 1), baseY, pressSprites[3][0], pressSprites[3][1], pressSprites[3][2],
								pressSprites[3][3], graphics, pressImage);
						break;
					case 7:
						drawImageRegion(offsetX + (136 - pressSprites[5][2] >> 1), baseY + rowStep, pressSprites[5][0], pressSprites[5][1], pressSprites[5][2],
								pressSprites[5][3], graphics, pressImage);
						break;
					case 8:
						drawImageRegion(offsetX + (136 - pressSprites[11][2] >> 1), baseY + rowStep * 2, pressSprites[11][0], pressSprites[11][1],
								pressSprites[11][2], pressSprites[11][3], graphics, pressImage);
						break;
					case 9:
						drawImageRegion(offsetX + (136 - pressSprites[13][2] >> 1), baseY + rowStep * 3, pressSprites[13][0], pressSprites[13][1],
								pressSprites[13][2], pressSprites[13][3], graphics, pressImage);
						break;
				}
				break;
			case STATE_HELP:
				top = (SCREEN_HEIGHT - 10 * uiSprites[0][3]) >> 1;
				left = SCREEN_WIDTH - uiSprites[0][2] >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				// Clips text to a five-line window and shifts every line up by five lines per
				// page, so only the page at scrollOffset is visible.
				graphics.setClip(left + 10, top + uiSprites[0][3], uiSprites[0][2], 5 * font.getHeight());
				graphics.setColor(0);
				for (int row = 0; row < helpLines.length; row++)
					graphics.drawString(helpLines[row], left + 23, top + uiSprites[0][3] + row * font.getHeight() - scrollOffset * font.getHeight() * 5, 0);
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				break;
			case STATE_SETTINGS:
				top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
				left = SCREEN_WIDTH - uiSprites[0][2] >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				left += 15;
				graphics.setColor(0);
				graphics.drawString("音量：", left + 20, top + uiSprites[0][3] * 2 - 2, 0);
				graphics.drawString("声音：", left + 20, top + uiSprites[0][3] * 5 - 2, 0);
				if (soundOn)
					graphics.drawString("开", left + 85, top + uiSprites[0][3] * 5, 0);
				else
					graphics.drawString("关", left + 85, top + uiSprites[0][3] * 5, 0);
				graphics.setColor(0xff00);
				// The bar is 3 px per 10 volume, so 0 to 30 px fills the 30-pixel outline at
				// volume 100; the starting volume of 50 gives 15 px.
				graphics.fillRect(left + 80, top + uiSprites[0][3] * 2, 3 * (volume / 10), 10);
				graphics.setColor(0xff0000);
				switch (menuCursor) {
					case 14:
						graphics.drawRect(left + 15, top + uiSprites[0][3] * 2 - 5, font.stringWidth("音量:") + 10, font.getHeight() + 5);
						break;
					case 15:
						graphics.drawRect(left + 15, top + uiSprites[0][3] * 5 - 5, font.stringWidth("声音:") + 10, font.getHeight() + 5);
						break;
				}
				graphics.drawRect(left + 80, top + uiSprites[0][3] * 2, 30, 10);
				drawImageRegion(left + 60, top + uiSprites[0][3] * 2, arrowSprites[0][0], arrowSprites[0][1], arrowSprites[0][2], arrowSprites[0][3], graphics,
						arrowImage);
				drawImageRegion(left + 115, top + uiSprites[0][3] * 2, arrowSprites[1][0], arrowSprites[1][1], arrowSprites[1][2], arrowSprites[1][3], graphics,
						arrowImage);
				drawImageRegion(left + 60, top + uiSprites[0][3] * 5, arrowSprites[0][0], arrowSprites[0][1], arrowSprites[0][2], arrowSprites[0][3], graphics,
						arrowImage);
				drawImageRegion(left + 115, top + uiSprites[0][3] * 5, arrowSprites[1][0], arrowSprites[1][1], arrowSprites[1][2], arrowSprites[1][3], graphics,
						arrowImage);
				// Two arrow sprites above and below the bar's end mark the current volume.
				drawImageRegion(left + 76 + 3 * (volume / 10), top + uiSprites[0][3] * 2 - arrowSprites[2][3], arrowSprites[2][0], arrowSprites[2][1],
						arrowSprites[2][2], arrowSprites[2][3], graphics, arrowImage);
				drawImageRegion(left + 76 + 3 * (volume / 10), top + uiSprites[0][3] * 2 + 10, arrowSprites[3][0], arrowSprites[3][1], arrowSprites[3][2],
						arrowSprites[3][3], graphics, arrowImage);
				break;
			case STATE_ABOUT:
				graphics.setColor(0);
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				top = (SCREEN_HEIGHT - 8 * uiSprites[0][3]) >> 1;
				left = SCREEN_WIDTH - uiSprites[0][2] >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				// The about image is centered horizontally below the frame's top piece.
				graphics.drawImage(aboutImage, (SCREEN_WIDTH - aboutImage.getWidth()) / 2, top + uiSprites[0][3], 0);
				break;
			case STATE_RECORDS:
				top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
				left = (SCREEN_WIDTH - uiSprites[0][2]) >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				// Without loaded records, a message is centered in the frame; otherwise each rank
				// shows its name on the left and its score right-aligned 20 px inside the frame.
				if (!recordsLoaded) {
					graphics.setColor(0xff0000);
					graphics.drawString("-无记录-", left + (uiSprites[0][2] - font.stringWidth("-无记录-")) / 2, top + (uiSprites[0][3] * visibleRows - font.getHeight()) / 2,
							0);
				} else
					for (int rank = 1; rank <= 5; rank++) {
						drawOutlinedText(rank + ".   " + new String(highScoreNames[rank - 1]), left + 20, top + uiSprites[0][3] + (rank - 1) * font.getHeight(),
								graphics);
						drawOutlinedText("" + highScores[rank - 1], left + uiSprites[0][2] - 20 - font.stringWidth("" + highScores[rank - 1]),
								top + uiSprites[0][3] + (rank - 1) * font.getHeight(), graphics);
					}
				break;
			case STATE_GAME:
			case STATE_TUTORIAL:
			case STATE_GREEDY:
			case STATE_FREE:
			case STATE_SURVIVAL:
				// Every game mode is drawn by the level itself.
				if (gameScene != null)
					gameScene.render(graphics);
				break;
			case STATE_LOADING:
				graphics.setColor(0);
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				// Bar length is 16 px per load step of 10: loadStep 50 draws 80 one-pixel columns
				// and 100 draws 160.
				left = 16 * loadStep / 10;
				int red = 0;
				int green = 50;
				int blue = 150;
				// Each column shifts the color from blue toward red: blue drops by 1 per column,
				// green by 1 every third column, and red rises by 2 until it reaches 254.
				for (int bar = 1; bar <= left; bar++) {
					graphics.setColor(red, green, blue);
					graphics.drawLine((SCREEN_WIDTH - progressSprites[0][2] * 2) / 2 + 7 + bar, (SCREEN_HEIGHT - progressSprites[0][3]) / 2 + 9,
							(SCREEN_WIDTH - progressSprites[0][2] * 2) / 2 + 7 + bar, (SCREEN_HEIGHT - progressSprites[0][3]) / 2 + 21);
					if (blue > 0)
						blue--;
					if (bar % 3 == 0 && green > 0)
						green--;
					if (red < 253)
						red += 2;
				}
				// The bar's frame is progress sprite 0 followed by its mirror image from
				// drawSpriteStrip, giving a centered frame twice the sprite's width; a marker is
				// then drawn at the bar's current end.
				drawImageRegion((SCREEN_WIDTH - progressSprites[0][2] * 2) / 2, (SCREEN_HEIGHT - progressSprites[0][3]) / 2, progressSprites[0][0],
						progressSprites[0][1], progressSprites[0][2], progressSprites[0][3], graphics, progressImage);
				drawSpriteStrip((SCREEN_WIDTH - progressSprites[0][2] * 2) / 2 + progressSprites[0][2] - 1, (SCREEN_HEIGHT - progressSprites[0][3]) / 2,
						graphics, progressImage, progressSprites);
				drawImageRegion((SCREEN_WIDTH - progressSprites[0][2] * 2) / 2 + 7 + left - progressSprites[1][2], (SCREEN_HEIGHT - progressSprites[0][3]) / 2,
						progressSprites[1][0], progressSprites[0][1], progressSprites[0][2], progressSprites[0][3], graphics, progressImage);
				break;
			case STATE_SOUND_PROMPT:
				graphics.setColor(0);
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(0xffffff);
				// The question is centered; the bottom-left label answers with the left soft key
				// or select, and the bottom-right one with the right soft key.
				graphics.drawString(soundPromptText, SCREEN_WIDTH - font.stringWidth(soundPromptText) >> 1, SCREEN_HEIGHT - font.getHeight() >> 1, 0);
				graphics.drawString("是", 0, SCREEN_HEIGHT - font.getHeight(), 0);
				graphics.drawString("否", SCREEN_WIDTH - font.stringWidth("否"), SCREEN_HEIGHT - font.getHeight(), 0);
				break;
			case STATE_TRANSITION:
				graphics.setColor(0);
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				// top matches the position where the target screen draws its frame, so the grown
				// frame lines up when the target takes over.
				top = 0;
				switch (nextState) {
					case STATE_MAIN_MENU:
						top = (SCREEN_HEIGHT - 14 * uiSprites[0][3]) >> 1;
						break;
					case STATE_MODE_MENU:
						top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
						break;
					case STATE_HELP:
						top = (SCREEN_HEIGHT - 10 * uiSprites[0][3]) >> 1;
						break;
					case STATE_SETTINGS:
						top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
						break;
					case STATE_ABOUT:
						top = (SCREEN_HEIGHT - 8 * uiSprites[0][3]) >> 1;
						break;
					case STATE_RECORDS:
						top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
						break;
					case STATE_IN_GAME_MENU:
						top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
						break;
					case STATE_NEW_OR_CONTINUE:
						top = (SCREEN_HEIGHT - 5 * uiSprites[0][3]) >> 1;
						break;
					case STATE_NAME_ENTRY:
						top = (SCREEN_HEIGHT - 7 * uiSprites[0][3]) >> 1;
						break;
				}
				// Only the top piece and middle rows are drawn; the bottom piece appears once the
				// target screen draws itself.
				left = (SCREEN_WIDTH - uiSprites[0][2]) >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				visibleRows++;
				break;
			case STATE_IN_GAME_MENU:
				// In-game menu items are centered in the frame and highlighted for cursor values
				// 10 to 13.
				step = pressSprites[0][3] + 5;
				top = (SCREEN_HEIGHT - 9 * uiSprites[0][3]) >> 1;
				left = (SCREEN_WIDTH - uiSprites[0][2]) >> 1;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics,
						uiImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[8][2] >> 1), top + uiSprites[0][3], pressSprites[8][0], pressSprites[8][1], pressSprites[8][2],
						pressSprites[8][3], graphics, pressImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[14][2] >> 1), top + uiSprites[0][3] + step, pressSprites[14][0], pressSprites[14][1],
						pressSprites[14][2], pressSprites[14][3], graphics, pressImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[16][2] >> 1), top + uiSprites[0][3] + step * 2, pressSprites[16][0], pressSprites[16][1],
						pressSprites[16][2], pressSprites[16][3], graphics, pressImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[22][2] >> 1), top + uiSprites[0][3] + step * 3, pressSprites[22][0], pressSprites[22][1],
						pressSprites[22][2], pressSprites[22][3], graphics, pressImage);
				switch (menuCursor) {
					case 10:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[9][2] >> 1), top + uiSprites[0][3], pressSprites[9][0], pressSprites[9][1],
								pressSprites[9][2], pressSprites[9][3], graphics, pressImage);
						break;
					case 11:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[15][2] >> 1), top + uiSprites[0][3] + step, pressSprites[15][0], pressSprites[15][1],
								pressSprites[15][2], pressSprites[15][3], graphics, pressImage);
						break;
					case 12:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[17][2] >> 1), top + uiSprites[0][3] + step * 2, pressSprites[17][0],
								pressSprites[17][1], pressSprites[17][2], pressSprites[17][3], graphics, pressImage);
						break;
					case 13:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[23][2] >> 1), top + uiSprites[0][3] + step * 3, pressSprites[23][0],
								pressSprites[23][1], pressSprites[23][2], pressSprites[23][3], graphics, pressImage);
						break;
				}
				break;
			case STATE_QUIT_CONFIRM:
				graphics.setColor(0);
				graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				graphics.setColor(0xffffff);
				// The left label ends the game through the left soft key; the right one returns to
				// play.
				graphics.drawString(quitPromptText, SCREEN_WIDTH - font.stringWidth(quitPromptText) >> 1, SCREEN_HEIGHT - font.getHeight() >> 1, 0);
				graphics.drawString("是", 0, SCREEN_HEIGHT - font.getHeight(), 0);
				graphics.drawString("否", SCREEN_WIDTH - font.stringWidth("否"), SCREEN_HEIGHT - font.getHeight(), 0);
				break;
			case STATE_NEW_OR_CONTINUE:
				// A 5-row frame holding two items, highlighted for cursor values 16 and 17.
				top = (SCREEN_HEIGHT - 5 * uiSprites[0][3]) >> 1;
				left = (SCREEN_WIDTH - uiSprites[0][2]) >> 1;
				int gap = pressSprites[0][3] + 5;
				drawImageRegion(left, top, uiSprites[0][0], uiSprites[0][1], uiSprites[0][2], uiSprites[0][3], graphics, uiImage);
				for (int row = 1; row < visibleRows; row++)
					drawImageRegion(left + 5, top + row * uiSprites[1][3], uiSprites[1][0], uiSprites[1][1], uiSprites[1][2], uiSprites[1][3], graphics, uiImage);
				drawImageRegion(left, top + visibleRows * uiSprites[2][3], uiSprites[2][0], uiSprites[2][1], uiSprites[2][2], uiSprites[2][3], graphics, uiImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[6][2] >> 1), top + uiSprites[0][3] + 5, pressSprites[6][0], pressSprites[6][1],
						pressSprites[6][2], pressSprites[6][3], graphics, pressImage);
				drawImageRegion(left + (uiSprites[0][2] - pressSprites[8][2] >> 1), top + uiSprites[0][3] + 5 + gap, pressSprites[8][0], pressSprites[8][1],
						pressSprites[8][2], pressSprites[8][3], graphics, pressImage);
				switch (menuCursor) {
					case 16:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[7][2] >> 1), top + uiSprites[0][3] + 5, pressSprites[7][0], pressSprites[7][1],
								pressSprites[7][2], pressSprites[7][3], graphics, pressImage);
						break;
					case 17:
						drawImageRegion(left + (uiSprites[0][2] - pressSprites[9][2] >> 1), top + uiSprites[0][3] + 5 + gap, pressSprites[9][0], pressSprites[9][1],
								pressSprites[9][2], pressSprites[9][3], graphics, pressImage);
						break;
				}
				break;
			case STATE_NAME_ENTRY:
				drawNameEntry(graphics);
				break;
			case STATE_GAME_OVER:
				// The game-over view is drawn by the level, which is still loaded in this state.
				gameScene.drawGameOver(graphics);
				break;
		}
	}

	/**
	 * Draws sprite row 0 mirrored horizontally, one column at a time: destination column x + col
	 * takes source column srcX + width - col. With width 3, x+1 gets srcX+2 and x+3 gets srcX.
	 */
	private void drawSpriteStrip(int x, int y, Graphics graphics, Image image, short[][] sprite) {
		for (int col = 1; col <= sprite[0][2]; col++)
			drawImageRegion(x + col, y, sprite[0][0] + sprite[0][2] - col, sprite[0][1], 1, sprite[0][3], graphics, image);
	}

	/**
	 * Places score after every entry it does not beat, so ties rank below older scores; the slots
	 * below shift down by one and slot 4 is dropped. Example: [500, 300, 300, 100, 0] with 300
	 * becomes [500, 300, 300, 300, 100]. Name input and the score are reset even when nothing is
	 * inserted, and storage is written only in exitGame.
	 */
	public void insertHighScore(int score) {
		int pos = 0;
		while (pos < 5) {
			if (score <= highScores[pos]) {
				pos++;
			} else {
				for (int shift = 3; shift >= pos; shift--) {
					highScores[shift + 1] = highScores[shift];
					for (int c = 0; c < 3; c++)
						highScoreNames[shift + 1][c] = highScoreNames[shift][c];
				}
				highScores[pos] = score;
				for (int c = 0; c < 3; c++) {
					// The typed letters are copied into the slot and then reset to A for the next
					// entry.
					highScoreNames[pos][c] = nameLetters[c].charAt(0);
					nameLetters[c] = "A";
				}
				break;
			}
		}
		nameCursor = 0;
		letterIndex = 0;
		inputKey = 0;
		recordsLoaded = true;
		this.score = 0;
	}

	/**
	 * True when score strictly beats any of the five slots, so any positive score qualifies while
	 * a slot still holds 0. highScores must already be allocated, which the main-menu load does.
	 */
	public boolean isHighScore(int score) {
		for (int pos = 0; pos < 5; pos++) {
			if (score > highScores[pos])
				return true;
		}
		return false;
	}

	/**
	 * Draws one sprite from an atlas by clipping to the destination rectangle and drawing the
	 * whole image shifted so that (srcX, srcY) lands on (x, y). The clip is then reset to the full
	 * screen, so a caller that needs a clip, like the help text, must set it after its last
	 * sprite.
	 */
	public void drawImageRegion(int x, int y, int srcX, int srcY, int width, int height, Graphics graphics, Image image) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 0);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Runs on the UI thread. Apart from settings, name entry, level input and exit, it only writes
	 * nextState, which the game thread applies in updateState on its next frame. Game-over keys
	 * fall through to the switch at the end.
	 */
	protected void keyPressed(int keyCode) {
		switch (state) {
			case STATE_TITLE:
				nextState = STATE_MAIN_MENU;
				return;
			case STATE_MAIN_MENU:
				switch (keyCode) {
					case KEY_UP:
					case KEY_2:
						// The cursor wraps: up from 0 goes to 5, and down from 5 goes to 0.
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 5;
						return;
					case KEY_DOWN:
					case KEY_8:
						menuCursor++;
						if (menuCursor > 5)
							menuCursor = 0;
						return;
					case KEY_SELECT:
					case KEY_5:
					case KEY_SOFT_LEFT:
						switch (menuCursor) {
							case 0:
								nextState = STATE_MODE_MENU;
								return;
							case 1:
								nextState = STATE_HELP;
								return;
							case 2:
								nextState = STATE_SETTINGS;
								return;
							case 3:
								nextState = STATE_ABOUT;
								return;
							case 4:
								nextState = STATE_RECORDS;
								return;
							case 5:
								exitGame();
								return;
						}
				}
				return;
			case STATE_MODE_MENU:
				switch (keyCode) {
					case KEY_UP:
					case KEY_2:
						menuCursor--;
						if (menuCursor < 6)
							menuCursor = 9;
						return;
					case KEY_DOWN:
					case KEY_8:
						menuCursor++;
						if (menuCursor > 9)
							menuCursor = 6;
						return;
					case KEY_SELECT:
					case KEY_5:
					case KEY_SOFT_LEFT:
						// Cursor 6 is greedy, 7 opens the new-or-continue choice for free mode, 8
						// is survival and 9 is the tutorial.
						switch (menuCursor) {
							case 6:
								nextState = STATE_GREEDY;
								return;
							case 9:
								nextState = STATE_TUTORIAL;
								return;
							case 8:
								nextState = STATE_SURVIVAL;
								return;
							case 7:
								nextState = STATE_NEW_OR_CONTINUE;
								return;
						}
						return;
					case KEY_SOFT_RIGHT:
						nextState = STATE_MAIN_MENU;
						return;
				}
				return;
			case STATE_HELP:
				switch (keyCode) {
					case KEY_UP:
					case KEY_2:
						if (scrollOffset > 0)
							scrollOffset--;
						return;
					case KEY_DOWN:
					case KEY_8:
						// Paging stops at the last page, maxScroll - 1.
						if (scrollOffset < maxScroll - 1)
							scrollOffset++;
						return;
					case KEY_SELECT:
					case KEY_SOFT_LEFT:
					case KEY_SOFT_RIGHT:
						nextState = prevState;
						return;
				}
				return;
			case STATE_SETTINGS:
				switch (keyCode) {
					case KEY_UP:
					case KEY_DOWN:
					case KEY_2:
					case KEY_8:
						// With two rows, up and down both just toggle between them.
						menuCursor = (byte) (menuCursor == 14 ? 15 : 14);
						return;
					case KEY_LEFT:
					case KEY_4:
						switch (menuCursor) {
							case 14:
								// Volume moves in steps of 20, clamped to 0..100, so from the
								// starting 50 it goes 30, 10, 0 downward and 70, 90, 100 upward.
								volume -= 20;
								if (volume < 0)
									volume = 0;
								sound.setVolume(volume);
								return;
							case 15:
								// Left and right both toggle sound; turning it back on restarts
								// the tune chosen by bgmIndex.
								soundOn = !soundOn;
								sound.setEnabled(soundOn);
								if (!soundOn) {
									sound.stop();
									return;
								} else if (bgmIndex == 0)
									sound.play("/bgm1.mid");
								else if (bgmIndex == 1)
									sound.play("/bgm2-3.mid");
								return;
						}
						return;
					case KEY_RIGHT:
					case KEY_6:
						switch (menuCursor) {
							case 14:
								volume += 20;
								if (volume > 100)
									volume = 100;
								sound.setVolume(volume);
								return;
							case 15:
								soundOn = !soundOn;
								sound.setEnabled(soundOn);
								if (!soundOn) {
									sound.stop();
									return;
								} else if (bgmIndex == 0)
									sound.play("/bgm1.mid");
								else if (bgmIndex == 1)
									sound.play("/bgm2-3.mid");
								return;
						}
						return;
					case KEY_SELECT:
					case KEY_5:
					case KEY_SOFT_LEFT:
						// Returns to the screen that opened Settings, then records Settings itself
						// as prevState.
						nextState = prevState;
						prevState = state;
						return;
				}
				return;
			case STATE_ABOUT:
				nextState = STATE_MAIN_MENU;
				return;
			case STATE_RECORDS:
				switch (keyCode) {
					case KEY_SELECT:
					case KEY_SOFT_LEFT:
					case KEY_SOFT_RIGHT:
						nextState = STATE_MAIN_MENU;
						return;
				}
				return;
			case STATE_GAME:
			case STATE_TUTORIAL:
			case STATE_GREEDY:
			case STATE_FREE:
			case STATE_SURVIVAL:
				// The level receives the raw key code.
				gameScene.onKey(keyCode);
				return;
			case STATE_SOUND_PROMPT:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						// Declining turns sound off in both the player and the soundOn flag before
						// the title is shown.
						sound.setEnabled(false);
						soundOn = false;
						nextState = STATE_TITLE;
						return;
					case KEY_SELECT:
					case KEY_SOFT_LEFT:
						soundOn = true;
						sound.setEnabled(true);
						nextState = STATE_TITLE;
						return;
				}
				return;
			case STATE_IN_GAME_MENU:
				switch (keyCode) {
					case KEY_UP:
					case KEY_2:
						menuCursor--;
						if (menuCursor < 10)
							menuCursor = 13;
						return;
					case KEY_DOWN:
					case KEY_8:
						menuCursor++;
						if (menuCursor > 13)
							menuCursor = 10;
						return;
					case KEY_SELECT:
					case KEY_5:
					case KEY_SOFT_LEFT:
						switch (menuCursor) {
							case 13:
								nextState = STATE_QUIT_CONFIRM;
								return;
							case 11:
								nextState = STATE_HELP;
								return;
							case 12:
								nextState = STATE_SETTINGS;
								return;
							case 10:
								nextState = STATE_GAME;
								return;
						}
						return;
				}
				return;
			case STATE_QUIT_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_LEFT:
						// Confirming ends the game; a score good enough for the table goes through
						// name entry first.
						if (isHighScore(score))
							nextState = STATE_NAME_ENTRY;
						else
							nextState = STATE_MAIN_MENU;
						return;
					case KEY_SOFT_RIGHT:
						nextState = STATE_GAME;
						return;
				}
				return;
			case STATE_NEW_OR_CONTINUE:
				switch (keyCode) {
					case KEY_UP:
					case KEY_2:
					case KEY_8:
					case KEY_DOWN:
						menuCursor = (byte) (menuCursor == 16 ? 17 : 16);
						return;
					case KEY_SELECT:
					case KEY_5:
					case KEY_SOFT_LEFT:
						switch (menuCursor) {
							case 17:
								nextState = STATE_FREE;
								// Continue requests the same free-mode load as New, with
								// continueSaved set.
								continueSaved = true;
								return;
							case 16:
								nextState = STATE_FREE;
								return;
						}
						return;
					case KEY_SOFT_RIGHT:
						nextState = STATE_MODE_MENU;
						return;
				}
				return;
			case STATE_NAME_ENTRY:
				switch (keyCode) {
					case KEY_SELECT:
					case KEY_SOFT_LEFT:
					case KEY_SOFT_RIGHT:
						// Any confirm key stores the score under the typed name and heads back to
						// the menu.
						insertHighScore(score);
						nextState = STATE_MAIN_MENU;
						break;
					case KEY_RIGHT:
						// Moving the cursor, clamped to slots 0 to 2, drops the pending letter and
						// its timer.
						nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
						tick = 0;
						inputKey = 0;
						letterIndex = 0;
						break;
					case KEY_LEFT:
						nameCursor = (byte) (nameCursor == 0 ? 0 : nameCursor - 1);
						tick = 0;
						inputKey = 0;
						letterIndex = 0;
						break;
					// Pressing the same digit again cycles letterIndex and restarts the commit
					// timer. Pressing a different digit first commits the pending letter by moving
					// the cursor, unless no letter is pending.
					case KEY_2:
						if (inputKey == KEY_2) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_2;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_3:
						if (inputKey == KEY_3) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_3;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_4:
						if (inputKey == KEY_4) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_4;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_5:
						if (inputKey == KEY_5) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_5;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_6:
						if (inputKey == KEY_6) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_6;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_7:
						if (inputKey == KEY_7) {
							letterIndex = (byte) (letterIndex == 3 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_7;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_8:
						if (inputKey == KEY_8) {
							letterIndex = (byte) (letterIndex == 2 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_8;
							letterIndex = 0;
							tick = 1;
						}
						break;
					case KEY_9:
						if (inputKey == KEY_9) {
							letterIndex = (byte) (letterIndex == 3 ? 0 : letterIndex + 1);
							tick = 1;
						} else {
							if (inputKey != 0)
								nameCursor = (byte) (nameCursor == 2 ? 2 : nameCursor + 1);
							inputKey = KEY_9;
							letterIndex = 0;
							tick = 1;
						}
						break;
				}
				return;
			case STATE_GAME_OVER:
				break;
			default:
				return;
		}
		// On game over, the right soft key leaves (to name entry if the score qualifies) and the
		// left soft key retries.
		switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (isHighScore(score))
					nextState = STATE_NAME_ENTRY;
				else
					nextState = STATE_MAIN_MENU;
				break;
			case KEY_SOFT_LEFT:
				nextState = STATE_GAME;
				break;
		}
	}

	/**
	 * Release events are forwarded to the level only while state holds one of these four mode
	 * values.
	 */
	protected void keyReleased(int keyCode) {
		switch (state) {
			case STATE_TUTORIAL:
			case STATE_GREEDY:
			case STATE_FREE:
			case STATE_SURVIVAL:
				gameScene.onKeyReleased(keyCode);
				break;
		}
	}

	/**
	 * Packs and stores the records, stops the music and drops references. It then sets finished so
	 * run ends after its current pass, and asks Tumulus.instance to destroy the app.
	 */
	private void exitGame() {
		packRecords(highScores, highScoreNames, savedLevelIndex, savedRotation, savedLevelNumber);
		RecordStoreUtil.saveRecord(recordData);
		sound.stop();
		startImage = null;
		sound = null;
		helpLines = null;
		aboutImage = null;
		uiImage = null;
		progressImage = null;
		progressSprites = null;
		arrowImage = null;
		arrowSprites = null;
		finished = true;
		pressImage = null;
		gameThread = null;
		font = null;
		pressSprites = null;
		gameScene = null;
		try {
			Tumulus.instance.destroyApp(true);
		} catch (MIDletStateChangeException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Lets code holding this canvas request a screen; updateState applies the request on the next
	 * frame.
	 */
	public void setNextState(byte state) {
		nextState = state;
	}

	public void addScore(int amount) {
		score += amount;
	}

	/**
	 * The saved free-escape tomb index, rotation, number and background are read from record bytes
	 * 35 to 38 by unpackRecords and written back by packRecords.
	 */
	public byte getSavedLevelIndex() {
		return savedLevelIndex;
	}

	public byte getSavedRotation() {
		return savedRotation;
	}

	public byte getSavedLevelNumber() {
		return savedLevelNumber;
	}

	public void setSavedLevelIndex(byte levelIndex) {
		savedLevelIndex = levelIndex;
	}

	public void setSavedRotation(byte rotation) {
		savedRotation = rotation;
	}

	public void setSavedLevelNumber(byte levelNumber) {
		savedLevelNumber = levelNumber;
	}

	public int getScore() {
		return score;
	}

	public void setSavedBackground(byte background) {
		savedBackground = background;
	}

	public byte getSavedBackground() {
		return savedBackground;
	}

	public boolean isRecordsLoaded() {
		return recordsLoaded;
	}

	/**
	 * Plays both splash stages synchronously on the game thread. The first stage runs 24 frames
	 * with the growing slogan, then the logo reveal runs 16 frames, each frame repainted at once
	 * and held 20 ms. Three of the four images are released afterwards, and a failed load skips
	 * everything after it.
	 */
	private void playSplash() {
		try {
			monternetImage = Image.createImage("/monternet.png");
			sloganImage = Image.createImage("/slogan.png");
			bboxImage = Image.createImage("/bbox50.png");
			logoImage = Image.createImage("/logo.png");
			splashPhase = 0;
			for (int i = 0; i < 24; i++) {
				splashProgress = i;
				repaintNow();
				sleepFor(20);
			}
			splashPhase = 1;
			for (int i = 0; i < 16; i++) {
				splashProgress = i;
				repaintNow();
				sleepFor(20);
			}
			sloganImage = null;
			monternetImage = null;
			bboxImage = null;
			System.gc();
			Thread.yield();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when the image cannot be created.
	 */
	private Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * serviceRepaints blocks until paint has run, so a frame is on screen before the caller
	 * sleeps.
	 */
	private void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * An interrupted sleep simply returns early.
	 */
	private void sleepFor(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ignored) {
		}
	}
}
