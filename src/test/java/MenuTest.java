/*
 * Shares one host for the class and runs its tests in name order, a to e. Each test starts with
 * the main menu's cursor at 0 and returns there, so each depends on the one before leaving it that
 * way. The main menu's entries are cursor values 0 to 5.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens, in one session; each test starts and ends at the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Digit keys use their character codes, '2' = 50. The tests show 2 moving up, 8 moving down, 4
	 * and 6 acting as left and right, and 5 acting as select.
	 */
	private static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.toMainMenu("memory");
	}

	private static void cursor(int value) throws InterruptedException {
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) value);
	}

	@Test
	public void a_mainMenuWrapsAroundAndOpensItsEntries() throws Exception {
		// The cursor wraps: UP from 0 gives 5, 8 gives 0, 2 gives 5, DOWN gives 0.
		Emulator.press(Emulator.UP);
		cursor(5);
		Emulator.press(KEY_8);
		cursor(0);
		Emulator.press(KEY_2);
		cursor(5);
		Emulator.press(Emulator.DOWN);
		cursor(0);
		Emulator.press(KEY_5);
		Emulator.waitFor(Emulator.MODE_MENU);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.MAIN_MENU);
		// Soft left from the main menu also opens the mode menu, and soft right goes back.
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.MODE_MENU);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}

	@Test
	public void b_helpPagesTheWrappedTextAndGoesBack() throws Exception {
		Emulator.press(Emulator.DOWN);
		cursor(1);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.HELP);
		// maxScroll holds the number of help pages, counted from 0.
		int pages = (Byte) Emulator.get(Emulator.canvas, "maxScroll");
		assertTrue(pages > 1);
		// UP on the first page changes nothing. The pages + 1 DOWN presses stop at the last page,
		// pages - 1: with 3 pages, 4 presses end at offset 2.
		Emulator.press(Emulator.UP);
		for (int page = 1; page < pages + 2; page++)
			Emulator.press(Emulator.DOWN);
		Emulator.waitFor(Emulator.canvas, "scrollOffset", (byte) (pages - 1));
		Emulator.press(KEY_2);
		Emulator.waitFor(Emulator.canvas, "scrollOffset", (byte) (pages - 2));
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}

	@Test
	public void c_settingsStepTheVolumeAndToggleTheSound() throws Exception {
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		cursor(2);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.SETTINGS);
		// The settings rows are cursor 14 for volume and 15 for sound.
		cursor(14);
		Object sound = Emulator.get(Emulator.canvas.getClass(), "sound");
		// Volume moves in steps of 20 between 0 and 100. Four presses reach 100, the sound
		// object's volume follows, 4 gives 80, and six left presses stop at 0.
		for (int i = 0; i < 4; i++)
			Emulator.press(Emulator.KEY_RIGHT);
		Emulator.waitFor(Emulator.canvas, "volume", (byte) 100);
		Emulator.waitFor(sound, "volume", (short) 100);
		Emulator.press(KEY_4);
		Emulator.waitFor(Emulator.canvas, "volume", (byte) 80);
		for (int i = 0; i < 6; i++)
			Emulator.press(Emulator.KEY_LEFT);
		Emulator.waitFor(Emulator.canvas, "volume", (byte) 0);
		Emulator.press(KEY_8);
		cursor(15);
		// On the sound row, 6 turns the sound off, disabling the sound object and dropping its
		// player; left turns it back on.
		Emulator.press(KEY_6);
		Emulator.waitFor(Emulator.canvas, "soundOn", false);
		assertEquals(false, Emulator.get(sound, "enabled"));
		assertNull(Emulator.get(sound, "player"));
		Emulator.press(Emulator.KEY_LEFT);
		Emulator.waitFor(Emulator.canvas, "soundOn", true);
		Emulator.waitFor(sound, "enabled", true);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}

	@Test
	public void d_aboutGoesBackOnAnyKey() throws Exception {
		for (int i = 0; i < 3; i++)
			Emulator.press(Emulator.DOWN);
		cursor(3);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.ABOUT);
		assertNotNull(Emulator.get(Emulator.canvas, "aboutImage"));
		Emulator.press(KEY_8);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}

	@Test
	public void e_recordsShowNoRecordWhenThereAreNone() throws Exception {
		// Two UP presses from 0 go to 5, then to 4.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		cursor(4);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.RECORDS);
		// The memory store is empty, so there is nothing to load.
		assertEquals(false, Emulator.get(Emulator.canvas, "recordsLoaded"));
		Emulator.press(KEY_8);
		// Key 8 does not leave the records screen: 300 ms later it is still shown, and only soft
		// right goes back.
		Thread.sleep(300);
		assertEquals(Emulator.RECORDS, Emulator.state());
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}
}
