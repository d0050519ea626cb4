import static org.junit.Assert.*;

import org.junit.Test;

/** Survival escape: each change of direction spends a move; out of moves ends the game. */
public class SurvivalTest {
	@Test
	public void outOfMovesEndsTheGame() throws Exception {
		Emulator.toMainMenu("memory");
		Emulator.openMode(2);
		Emulator.play();
		Object scene = Emulator.scene();
		assertEquals((byte) 14, Emulator.get(scene, "levelKind"));
		assertEquals((short) 6, Emulator.get(scene, "moveBudget"));
		// The first move spends one of the six.
		Emulator.dig(Emulator.KEY_LEFT, 5, 6);
		assertEquals((short) 5, Emulator.get(scene, "moveBudget"));
		// Zeroing the budget lets the next change of direction end the game without spending the
		// rest.
		Emulator.set(scene, "moveBudget", (short) 0);
		Emulator.dig(Emulator.DOWN, 5, 9);
		Emulator.waitFor(Emulator.GAME_OVER);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(Emulator.MAIN_MENU);
	}
}
