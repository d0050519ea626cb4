import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Free escape: a skipped tomb's progress is kept in the saved free escape and "continue" resumes it; the last tomb ends the game. */
public class FreeTest {
	@Test
	public void skipKeepsTheProgressAndContinueResumesIt() throws Exception {
		Emulator.toMainMenu("memory");
		Emulator.openMode(1);
		Emulator.waitFor(Emulator.NEW_OR_CONTINUE);
		// On this screen 16 is "new" and 17 is "continue".
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 16);
		Emulator.press(Emulator.SELECT);
		Emulator.play();
		Object scene = Emulator.scene();
		// 13 is the free escape's level kind.
		assertEquals((byte) 13, Emulator.get(scene, "levelKind"));
		// seeded so that the next tomb is turned (3) and has background 4
		((Random) Emulator.get(Emulator.canvas.getClass(), "random")).setSeed(2);
		// Soft right skips the tomb.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(scene, "levelNumber", (short) 2);
		// Waited for, rather than read at once, because the saved free escape is written as the
		// next tomb starts.
		Emulator.waitFor(Emulator.canvas, "savedLevelNumber", (byte) 2);
		assertEquals((byte) 1, Emulator.get(Emulator.canvas, "savedLevelIndex"));
		assertEquals((byte) 3, Emulator.get(Emulator.canvas, "savedRotation"));
		assertEquals((byte) 4, Emulator.get(Emulator.canvas, "savedBackground"));
		// Copied row by row: a shallow clone would share the rows the game keeps writing.
		byte[][] grid = ((byte[][]) Emulator.get(scene, "grid")).clone();
		for (int row = 0; row < 15; row++)
			grid[row] = grid[row].clone();

		Emulator.waitFor(scene, "phase", (byte) 2);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.IN_GAME_MENU);
		Emulator.press(Emulator.UP);
		// The in-game menu's cursor starts at 10; UP wraps to 13, quit.
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 13);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.QUIT_CONFIRM);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(Emulator.MAIN_MENU);

		Emulator.openMode(1);
		Emulator.waitFor(Emulator.NEW_OR_CONTINUE);
		Emulator.press(Emulator.DOWN);
		Emulator.waitFor(Emulator.canvas, "menuCursor", (byte) 17);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor(Emulator.GAME);
		scene = Emulator.scene();
		assertEquals((short) 1, Emulator.get(scene, "levelIndex"));
		assertEquals((short) 2, Emulator.get(scene, "levelNumber"));
		assertEquals((byte) 3, Emulator.get(scene, "rotation"));
		assertEquals((byte) 4, Emulator.get(scene, "bgIndex"));
		// Continue restores the skipped tomb's grid as it was, turned and with its background.
		assertTrue(Arrays.deepEquals(grid, (byte[][]) Emulator.get(scene, "grid")));

		// skipping the pool's last tomb ends the game
		Emulator.set(scene, "levelNumber", (short) 55);
		// With no tomb left in the pool, the next skip ends the game.
		Emulator.set(scene, "poolSize", (byte) 0);
		Emulator.waitFor(scene, "phase", (byte) 2);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}
}
