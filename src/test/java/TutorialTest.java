import static org.junit.Assert.*;

import org.junit.Test;

/** Tutorial: eight tombs, each with its text and its scripted demonstration; then back to the main menu. */
public class TutorialTest {
	@Test
	public void demonstrationTryAndTheEightTombs() throws Exception {
		Emulator.toMainMenu("memory");
		Emulator.openMode(3);
		Emulator.waitFor(Emulator.GAME);
		Object scene = Emulator.scene();
		assertEquals((byte) 9, Emulator.get(scene, "levelKind"));
		Emulator.waitFor(scene, "phase", (byte) 1);
		// the demonstration turns down after the stone and reaches the exit
		byte[] progress = (byte[]) Emulator.get(scene, "progress");
		Emulator.waitUntil("the demonstration's turn", () -> progress[0] == 2);
		assertEquals(2, progress[0]);
		// Select ends the demonstration and starts the player's own try, phase 2.
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(scene, "phase", (byte) 2);
		Emulator.dig(Emulator.KEY_RIGHT, 6, 2);
		Emulator.dig(Emulator.DOWN, 2, 2);

		// Tombs are levels 55 to 62, with texts from messages[3]; lines[0] holds only the first
		// wrapped line, so a prefix is compared.
		String[] messages = (String[]) Emulator.get(scene.getClass(), "messages");
		for (int tomb = 0; tomb < 8; tomb++) {
			Emulator.waitFor(scene, "levelIndex", (short) (55 + tomb));
			if (tomb > 0)
				Emulator.waitFor(scene, "phase", (byte) 1);
			assertTrue(messages[3 + tomb].startsWith(((String[]) Emulator.get(scene, "lines"))[0]));
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		Emulator.waitFor(Emulator.MAIN_MENU);
	}
}
