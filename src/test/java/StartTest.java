/*
 * Boots the emulator, refuses sound at the prompt with the right soft key, and checks that sound
 * stays disabled, with no player created, through title and loading to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start: splash, sound prompt (soft right: no music), title, loading bar, main menu. */
public class StartTest {
	@Test
	public void splashSoundPromptTitleLoadingMainMenu() throws Exception {
		Emulator.start("memory");
		Emulator.waitFor(Emulator.SOUND_PROMPT);
		assertEquals(1, Emulator.get(Emulator.canvas, "splashPhase"));
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.TITLE);
		assertEquals(false, Emulator.get(Emulator.canvas, "soundOn"));
		// Read from the canvas class, so this is a static field.
		Object sound = Emulator.get(Emulator.canvas.getClass(), "sound");
		assertEquals(false, Emulator.get(sound, "enabled"));
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.MAIN_MENU);
		assertNotNull(Emulator.get(Emulator.canvas, "uiSprites"));
		assertNull(Emulator.get(sound, "player"));
	}
}
