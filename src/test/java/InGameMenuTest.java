/*
 * Plays a greedy tomb and opens the in-game menu with soft left to try each entry: continue, help,
 * settings, and quit with soft right to stay. It then hides the canvas behind a Form and shows it
 * again, checking the music player each time, and finally quits with a score of 500, which goes
 * through name entry into the record table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The in-game menu (continue, help, settings, quit), an interruption, and the quit's name entry. */
public class InGameMenuTest {
	private static void menu(int entry) throws Exception {
		Emulator.waitFor(Emulator.IN_GAME_MENU);
		// The in-game menu's entries are cursor values 10 to 13, and it opens on 10.
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 10);
		for (int i = 0; i < entry; i++)
			Emulator.press(Emulator.DOWN);
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) (10 + entry));
		Emulator.press(Emulator.SELECT);
	}

	@Test
	public void continueHelpSettingsInterruptionQuit() throws Exception {
		Emulator.toMainMenu("memory");
		Emulator.openMode(0);
		Emulator.play();
		Emulator.press(Emulator.SOFT_LEFT);
		menu(0);
		Emulator.waitFor(Emulator.GAME);
		Emulator.press(Emulator.SOFT_LEFT);
		menu(1);
		Emulator.waitFor(Emulator.HELP);
		// SELECT leaves help and settings back to the in-game menu, which menu() then waits for.
		Emulator.press(Emulator.SELECT);
		menu(2);
		Emulator.waitFor(Emulator.SETTINGS);
		Emulator.press(Emulator.SELECT);
		menu(3);
		Emulator.waitFor(Emulator.QUIT_CONFIRM);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.GAME);

		// an incoming screen hides the canvas: menu and silence; showing it again plays the music
		Object sound = Emulator.get(Emulator.canvas.getClass(), "sound");
		assertNotNull(Emulator.get(sound, "player"));
		Display display = (Display) Emulator.get(Emulator.midlet, "display");
		// Hiding the canvas sets nextState to the in-game menu and drops the player.
		display.setCurrent(new Form("call"));
		Emulator.waitFor(Emulator.canvas, "nextState", (byte) Emulator.IN_GAME_MENU);
		assertNull(Emulator.get(sound, "player"));
		display.setCurrent((Displayable) Emulator.canvas);
		Emulator.waitFor(Emulator.IN_GAME_MENU);
		assertNotNull(Emulator.get(sound, "player"));

		// quitting with a high score asks for a name; soft left stores it
		Emulator.call(Emulator.canvas, "addScore", 500);
		// UP from entry 10 wraps to 13, quit.
		Emulator.press(Emulator.UP);
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 13);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.QUIT_CONFIRM);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.NAME_ENTRY);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.MAIN_MENU);
		assertEquals(500, ((int[]) Emulator.get(Emulator.canvas, "highScores"))[0]);
	}
}
