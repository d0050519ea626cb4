import static org.junit.Assert.*;

import org.junit.Test;

/** Greedy escape to the end: an escape with its bonus, air running out, game over, play again, name entry, records. */
public class GreedyTest {
	/**
	 * The character codes of '2' and '9'.
	 */
	private static final int KEY_2 = 50, KEY_9 = 57;

	@Test
	public void escapeAirOutGameOverAgainNameEntryRecords() throws Exception {
		Emulator.toMainMenu("memory");
		Emulator.openMode(0);
		Emulator.play();
		Object scene = Emulator.scene();
		assertEquals((byte) 12, Emulator.get(scene, "levelKind"));
		Emulator.escapeFirstTomb();
		Emulator.waitFor(scene, "levelNumber", (short) 2);
		int score = (Integer) Emulator.get(scene, "score");
		// One escape scores above 1000 and not above 2000.
		assertTrue(score > 1000 && score <= 2000);
		assertEquals(score, Emulator.call(Emulator.canvas, "getScore"));
		assertEquals((short) 1, Emulator.get(scene, "levelIndex"));

		// the second tomb has no text box; its air runs out
		Emulator.waitFor(scene, "phase", (byte) 2);
		// With 1 left the air runs out within the next frames.
		Emulator.set(scene, "airLeft", (short) 1);
		Emulator.waitFor(Emulator.GAME_OVER);
		assertEquals(score, Emulator.call(Emulator.canvas, "getScore"));

		// soft left plays the tomb again with full air
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.GAME);
		// Playing again restores the full air, 83.
		assertEquals((short) 83, Emulator.get(scene, "airLeft"));
		Emulator.waitFor(scene, "phase", (byte) 2);
		Emulator.set(scene, "airLeft", (short) 1);
		Emulator.waitFor(Emulator.GAME_OVER);

		// soft right goes on to the name entry: multi-tap B, then Z
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.NAME_ENTRY);
		String[] letters = (String[]) Emulator.get(Emulator.canvas, "nameLetters");
		// Multi-tap: 2 twice gives B, 9 four times gives Z; the third letter is left as A.
		Emulator.press(KEY_2);
		Emulator.press(KEY_2);
		Emulator.waitUntil("B", () -> letters[0].equals("B"));
		Emulator.press(Emulator.KEY_RIGHT);
		Emulator.waitFor(Emulator.canvas, "nameCursor", (byte) 1);
		for (int i = 0; i < 4; i++)
			Emulator.press(KEY_9);
		Emulator.waitUntil("Z", () -> letters[1].equals("Z"));
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.MAIN_MENU);
		assertEquals("BZA", new String(((char[][]) Emulator.get(Emulator.canvas, "highScoreNames"))[0]));
		assertEquals(score, ((int[]) Emulator.get(Emulator.canvas, "highScores"))[0]);

		// the records show the table
		for (int i = 0; i < 4; i++)
			Emulator.press(Emulator.DOWN);
		// The records are entry 4 of the main menu.
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 4);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.RECORDS);
		assertEquals(true, Emulator.get(Emulator.canvas, "recordsLoaded"));
	}
}
