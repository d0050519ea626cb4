/*
 * Runs the game twice on a file record store under a new temporary home directory. The first run
 * writes a score, a name and four saved-progress bytes into the canvas, then picks the main menu's
 * last entry and waits until Tumulus is no longer the current MIDlet. The second run expects the
 * same values back after loading.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit stores the records and the free mode's progress in the record store; the next start loads them. */
public class ExitTest {
	@Test
	public void exitStoresRecordsAndProgressAndTheNextStartLoadsThem() throws Exception {
		// Set before the host starts, so on the first run recordsLoaded is expected to read false.
		System.setProperty("user.home", Files.createTempDirectory("tumulus").toString());
		Emulator.toMainMenu("file");
		Object tumulus = Emulator.midlet;
		assertEquals(false, Emulator.get(Emulator.canvas, "recordsLoaded"));
		((int[]) Emulator.get(Emulator.canvas, "highScores"))[0] = 4321;
		((char[][]) Emulator.get(Emulator.canvas, "highScoreNames"))[0] = "TOM".toCharArray();
		Emulator.call(Emulator.canvas, "setSavedLevelIndex", (byte) 17);
		Emulator.call(Emulator.canvas, "setSavedRotation", (byte) 3);
		Emulator.call(Emulator.canvas, "setSavedLevelNumber", (byte) 6);
		Emulator.call(Emulator.canvas, "setSavedBackground", (byte) 2);
		// UP from cursor 0 wraps to 5, the main menu's last entry, whose selection ends the
		// MIDlet.
		Emulator.press(Emulator.UP);
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 5);
		Emulator.press(Emulator.SELECT);
		Emulator.waitUntil("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != tumulus);
		assertNotSame(tumulus, MIDletBridge.getCurrentMIDlet());

		// start clears canvas and waits for a new Tumulus instance.
		Emulator.toMainMenu("file");
		assertNotSame(tumulus, Emulator.midlet);
		assertEquals(true, Emulator.get(Emulator.canvas, "recordsLoaded"));
		assertEquals(4321, ((int[]) Emulator.get(Emulator.canvas, "highScores"))[0]);
		assertEquals("TOM", new String(((char[][]) Emulator.get(Emulator.canvas, "highScoreNames"))[0]));
		// The second name was never written; it comes back as "AAA".
		assertEquals("AAA", new String(((char[][]) Emulator.get(Emulator.canvas, "highScoreNames"))[1]));
		assertEquals((byte) 17, Emulator.call(Emulator.canvas, "getSavedLevelIndex"));
		assertEquals((byte) 3, Emulator.call(Emulator.canvas, "getSavedRotation"));
		assertEquals((byte) 6, Emulator.call(Emulator.canvas, "getSavedLevelNumber"));
		assertEquals((byte) 2, Emulator.call(Emulator.canvas, "getSavedBackground"));
	}
}
