/*
 * Builds TombLevel objects by reflection against the canvas of one headless host, which is left at
 * the sound prompt, and plays them by calling onKey, applyAction, finishMove and render on an
 * off-screen image. After each step it reads the grid, the cursor and the counters. It also checks
 * the canvas's record table with its byte packing, wrapText, and RoundedFrame.drawCorners on a
 * white image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on tombs of the game's own TombLevel that the
 * test renders frame by frame, and on the game's canvas: the board's tiles,
 * the survival budget and the greedy bonus, the record table, the text
 * wrapping and the tomb's black rounded frame.
 */
public class GameRulesTest {
	/**
	 * The kind byte passed to TombLevel; 12 is also the levelKind a greedy game shows.
	 */
	private static final int GREEDY = 12, FREE = 13, SURVIVAL = 14, TUTORIAL = 9;
	/**
	 * Direction codes as moveDir holds them; 0 means the digger is at rest.
	 */
	private static final byte UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;
	private static Graphics graphics;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("memory");
		Emulator.waitFor(Emulator.SOUND_PROMPT);
		// render needs a Graphics; an image of 176 × 204 supplies one.
		graphics = Image.createImage(176, 204).getGraphics();
	}

	/** A tomb as the canvas loads it, the player digging (index is the tomb; tutorial tombs start at 55). */
	private static Object tomb(int kind, int index) throws Exception {
		Object tomb = Emulator.gameClass("TombLevel").getConstructor(short.class, byte.class, Emulator.canvas.getClass())
				.newInstance((short) index, (byte) kind, Emulator.canvas);
		// Each loader is found by name with no parameters and runs in this order.
		for (String load : new String[] { "loadMini", "loadSprites", "loadStage", "loadEnd", "pickBackground", "loadLevel", "loadRole" })
			Emulator.call(tomb, load);
		// For these tombs levelIndex is set before rotateGrid and resetPlayer run, so both of them
		// see the chosen index.
		if (kind != TUTORIAL && index != 0) {
			Emulator.set(tomb, "levelIndex", (short) index);
			Emulator.call(tomb, "rotateGrid");
			Emulator.call(tomb, "resetPlayer");
		}
		// Phase 2 is the digging phase that play() reaches after the text box, so the text box is
		// skipped.
		Emulator.set(tomb, "phase", (byte) 2);
		return tomb;
	}

	private static void frames(Object tomb, int count) {
		for (int i = 0; i < count; i++)
			Emulator.call(tomb, "render", graphics);
	}

	/** Presses the key and renders frames until the digger rests. */
	private static void dig(Object tomb, int keyCode) {
		Emulator.call(tomb, "onKey", keyCode);
		// The 40-frame cap ends the loop even if the digger never rests, and the asserts then
		// report where he is.
		for (int i = 0; i < 40 && !Emulator.get(tomb, "moveDir").equals((byte) 0); i++)
			frames(tomb, 1);
	}

	private static void place(Object tomb, int row, int col, int dir) {
		Emulator.set(tomb, "cursorRow", (byte) row);
		Emulator.set(tomb, "cursorCol", (byte) col);
		// The previous cell is one step back along dir. For example, place(7, 7, RIGHT) gives prev
		// (6, 7), and DOWN gives (7, 6): rows follow left and right, and columns follow up and
		// down.
		Emulator.set(tomb, "prevRow", (byte) (row - (dir == RIGHT ? 1 : dir == LEFT ? -1 : 0)));
		Emulator.set(tomb, "prevCol", (byte) (col - (dir == DOWN ? 1 : dir == UP ? -1 : 0)));
		Emulator.set(tomb, "moveDir", (byte) dir);
	}

	private static void assertAt(Object tomb, int row, int col) {
		assertEquals("row", (byte) row, Emulator.get(tomb, "cursorRow"));
		assertEquals("col", (byte) col, Emulator.get(tomb, "cursorCol"));
	}

	private static byte tile(Object tomb, int row, int col) {
		return ((byte[][]) Emulator.get(tomb, "grid"))[row][col];
	}

	@Test
	public void stonesStopTheDiggerTheEdgeFailsAndTheExitEndsTheTomb() throws Exception {
		Object tomb = tomb(GREEDY, 0);
		assertAt(tomb, 9, 6);
		// Left digs from (9, 6) until a stone stops him at (5, 6).
		dig(tomb, Emulator.KEY_LEFT);
		assertAt(tomb, 5, 6);
		// Digging off the edge sets failed and puts him back at the start. Eleven frames later
		// failed is clear and the air has dropped to 77 or below.
		dig(tomb, Emulator.UP);
		assertEquals(true, Emulator.get(tomb, "failed"));
		assertAt(tomb, 9, 6);
		frames(tomb, 11);
		assertEquals(false, Emulator.get(tomb, "failed"));
		assertTrue((Short) Emulator.get(tomb, "airLeft") <= 77);

		// The same six keys as Emulator.escapeFirstTomb; after the exit, phase is 0 and
		// transitionStep is 2.
		int[] way = { Emulator.KEY_LEFT, Emulator.DOWN, Emulator.KEY_RIGHT, Emulator.UP, Emulator.KEY_LEFT, Emulator.DOWN };
		for (int key : way)
			dig(tomb, key);
		assertEquals((byte) 0, Emulator.get(tomb, "phase"));
		assertEquals((byte) 2, Emulator.get(tomb, "transitionStep"));

		// in the tutorial the edge only puts the digger back
		Object tutorial = tomb(TUTORIAL, 55);
		assertAt(tutorial, 2, 2);
		dig(tutorial, Emulator.UP);
		assertAt(tutorial, 2, 2);
		assertEquals(false, Emulator.get(tutorial, "failed"));
	}

	@Test
	public void deflectorsTurnTheMoveByTheBoardsTurn() throws Exception {
		Object tomb = tomb(FREE, 0);
		// tile, turn of the board, direction in, direction out (0: stopped before it)
		int[][] cases = { { 2, 0, UP, RIGHT }, { 2, 0, LEFT, DOWN }, { 2, 0, DOWN, 0 }, { 2, 1, RIGHT, DOWN }, { 3, 2, LEFT, UP },
				{ 3, 2, UP, 0 }, { 4, 3, LEFT, DOWN }, { 5, 3, RIGHT, DOWN }, { 5, 0, UP, 0 } };
		for (int[] c : cases) {
			Emulator.set(tomb, "rotation", (byte) c[1]);
			place(tomb, 7, 7, c[2]);
			Emulator.call(tomb, "applyAction", (byte) c[0]);
			assertEquals(c[0] + " turned " + c[1], (byte) c[3], Emulator.get(tomb, "moveDir"));
			// A blocked move leaves the digger on the previous cell, worked out as in place.
			if (c[3] == 0)
				assertAt(tomb, 7 - (c[2] == RIGHT ? 1 : c[2] == LEFT ? -1 : 0), 7 - (c[2] == DOWN ? 1 : c[2] == UP ? -1 : 0));
		}
	}

	@Test
	public void tunnelsCarryTheDiggerToTheirTwin() throws Exception {
		// Tunnel tiles 8 lie at (7, 1) and (13, 13). After one frame the move is pending; after
		// the next the digger is at the twin, still moving RIGHT.
		Object tomb = tomb(FREE, 16);
		assertEquals(8, tile(tomb, 7, 1));
		assertEquals(8, tile(tomb, 13, 13));
		place(tomb, 6, 1, 0);
		Emulator.call(tomb, "onKey", Emulator.KEY_RIGHT);
		frames(tomb, 1);
		assertEquals(true, Emulator.get(tomb, "pendingMove"));
		frames(tomb, 1);
		assertAt(tomb, 13, 13);
		assertEquals(RIGHT, Emulator.get(tomb, "moveDir"));
	}

	@Test
	public void aSwitchOpensTheGates() throws Exception {
		// DOWN from (2, 9) runs into tile 12 at (2, 10), which stops him and becomes 20. Within
		// six frames tile 11 at (2, 13) becomes 0.
		Object tomb = tomb(FREE, 4);
		assertEquals(11, tile(tomb, 2, 13));
		assertEquals(12, tile(tomb, 2, 10));
		place(tomb, 2, 9, 0);
		dig(tomb, Emulator.DOWN);
		assertAt(tomb, 2, 9);
		assertEquals(20, tile(tomb, 2, 10));
		frames(tomb, 6);
		assertEquals(0, tile(tomb, 2, 13));
	}

	@Test
	public void ventsFogAndTraps() throws Exception {
		Object tomb = tomb(GREEDY, 0);
		assertEquals(7, tile(tomb, 9, 9));
		// A vent adds 10 air (50 to 60), clears its tile and keeps the move. From 80 it reaches
		// only 83, so air is capped there.
		Emulator.set(tomb, "airLeft", (short) 50);
		place(tomb, 9, 9, DOWN);
		Emulator.call(tomb, "applyAction", (byte) 7);
		assertEquals((short) 60, Emulator.get(tomb, "airLeft"));
		assertEquals(0, tile(tomb, 9, 9));
		assertEquals(DOWN, Emulator.get(tomb, "moveDir"));
		Emulator.set(tomb, "airLeft", (short) 80);
		Emulator.call(tomb, "applyAction", (byte) 7);
		assertEquals((short) 83, Emulator.get(tomb, "airLeft"));

		// the fog reverses the arrow keys for four moves
		place(tomb, 9, 9, DOWN);
		// Tile 16 gives four fog charges. Each of the next four keys moves the opposite way; the
		// fifth key, UP, moves UP, and the charges end at 0.
		Emulator.call(tomb, "applyAction", (byte) 16);
		assertEquals((byte) 4, Emulator.get(tomb, "fogCharges"));
		int[] keys = { Emulator.UP, Emulator.DOWN, Emulator.KEY_LEFT, Emulator.KEY_RIGHT, Emulator.UP };
		byte[] moves = { DOWN, UP, RIGHT, LEFT, UP };
		for (int i = 0; i < keys.length; i++) {
			// Every key is given with the digger at rest.
			Emulator.set(tomb, "moveDir", (byte) 0);
			Emulator.call(tomb, "onKey", keys[i]);
			assertEquals("key " + i, moves[i], Emulator.get(tomb, "moveDir"));
		}
		assertEquals((byte) 0, Emulator.get(tomb, "fogCharges"));

		// a one-time trap lets the digger through once, then stops him like a stone
		place(tomb, 4, 4, RIGHT);
		// Tile 17 keeps the move and becomes 25. Tile 25 stops a LEFT move, leaving him on the
		// previous cell (5, 4).
		Emulator.call(tomb, "applyAction", (byte) 17);
		assertEquals(RIGHT, Emulator.get(tomb, "moveDir"));
		assertEquals(25, tile(tomb, 4, 4));
		place(tomb, 4, 4, LEFT);
		Emulator.call(tomb, "applyAction", (byte) 25);
		assertEquals((byte) 0, Emulator.get(tomb, "moveDir"));
		assertAt(tomb, 5, 4);
	}

	/** Plays the key-press mini game on the trap of the first tomb, pressing each key on time or none. */
	private static Object miniGame(boolean onTime) throws Exception {
		Object tomb = tomb(GREEDY, 0);
		assertEquals(6, tile(tomb, 11, 12));
		place(tomb, 11, 12, DOWN);
		// Tile 6 starts the mini game and stops the digger.
		Emulator.call(tomb, "applyAction", (byte) 6);
		assertEquals(true, Emulator.get(tomb, "inMiniGame"));
		assertEquals((byte) 0, Emulator.get(tomb, "moveDir"));
		int[] keys = { Emulator.UP, Emulator.DOWN, Emulator.KEY_LEFT, Emulator.KEY_RIGHT };
		byte[] timers = (byte[]) Emulator.get(tomb, "frameTimers");
		// Each frame a key is pressed only while its own timer reads 0, and none at all when
		// onTime is false; 80 frames cap the game.
		for (int i = 0; i < 80 && Emulator.get(tomb, "inMiniGame").equals(true); i++) {
			for (int k = 0; k < 4; k++)
				if (onTime && timers[k] == 0)
					Emulator.call(tomb, "onKey", keys[k]);
			frames(tomb, 1);
		}
		assertEquals(false, Emulator.get(tomb, "inMiniGame"));
		return tomb;
	}

	@Test
	public void theMiniGameStopsTheDiggerWhenWonAndLetsHimSlideOnWhenLost() throws Exception {
		Object won = miniGame(true);
		// After a won game all four low bits of doneMask are set, the digger rests and the trap
		// tile is cleared. After a lost game the DOWN move goes on.
		assertEquals((byte) 0xF, Emulator.get(won, "doneMask"));
		assertEquals((byte) 0, Emulator.get(won, "moveDir"));
		assertEquals(0, tile(won, 11, 12));
		Object lost = miniGame(false);
		assertEquals(DOWN, Emulator.get(lost, "moveDir"));
	}

	@Test
	public void survivalSpendsAMovePerTurnAndGreedyLosesBonusWhenMovesRunLow() throws Exception {
		Object survival = tomb(SURVIVAL, 0);
		// With lastDir LEFT, finishing a DOWN move spends the last move. A second DOWN move does
		// not finish the tomb, but a LEFT move with none left does.
		Emulator.set(survival, "moveBudget", (short) 1);
		Emulator.set(survival, "lastDir", LEFT);
		Emulator.set(survival, "moveDir", DOWN);
		Emulator.call(survival, "finishMove");
		assertEquals((short) 0, Emulator.get(survival, "moveBudget"));
		Emulator.set(survival, "moveDir", DOWN);
		Emulator.call(survival, "finishMove");
		assertEquals(false, Emulator.get(survival, "finished"));
		Emulator.set(survival, "moveDir", LEFT);
		Emulator.call(survival, "finishMove");
		assertEquals(true, Emulator.get(survival, "finished"));

		Object greedy = tomb(GREEDY, 0);
		// In greedy, a DOWN move takes the budget from 2 to 1 with the bonus at 2000. Then a LEFT
		// move leaves the budget at 1 and takes 10 off the bonus, down to 1990.
		Emulator.set(greedy, "moveBudget", (short) 2);
		Emulator.set(greedy, "moveDir", DOWN);
		Emulator.call(greedy, "finishMove");
		assertEquals((short) 1, Emulator.get(greedy, "moveBudget"));
		assertEquals((short) 2000, Emulator.get(greedy, "bonus"));
		Emulator.set(greedy, "moveDir", LEFT);
		Emulator.call(greedy, "finishMove");
		assertEquals((short) 1, Emulator.get(greedy, "moveBudget"));
		assertEquals((short) 1990, Emulator.get(greedy, "bonus"));
	}

	@Test
	public void theRecordTableInsertsInOrderAndPacksToItsByteLayout() throws Exception {
		Object canvas = Emulator.canvas;
		// The scores run highest first. isHighScore(100) is false and isHighScore(101) is true, so
		// a score must beat the last entry, not tie it.
		int[] scores = { 0x01C8FF80, 400, 300, 200, 100 };
		char[][] names = { "ABC".toCharArray(), "DEF".toCharArray(), "GHI".toCharArray(), "JKL".toCharArray(), "MNO".toCharArray() };
		Emulator.set(canvas, "highScores", scores);
		Emulator.set(canvas, "highScoreNames", names);
		assertEquals(false, Emulator.call(canvas, "isHighScore", 100));
		assertEquals(true, Emulator.call(canvas, "isHighScore", 101));
		Emulator.set(canvas, "nameLetters", new String[] { "X", "Y", "Z" });
		// The new 300 goes after the 300 already there, at index 3. It takes its name from
		// nameLetters, pushes 200 and JKL down to index 4, and drops 100.
		Emulator.call(canvas, "insertHighScore", 300);
		assertArrayEquals(new int[] { 0x01C8FF80, 400, 300, 300, 200 }, scores);
		assertEquals("XYZ", new String(names[3]));
		assertEquals("JKL", new String(names[4]));

		Emulator.call(canvas, "setSavedBackground", (byte) 4);
		// The 39 bytes are 15 name characters (5 × 3), 20 big-endian score bytes, then the three
		// given bytes and the saved background. Example: 400 = 0x190 becomes 0, 0, 1, 0x90.
		Emulator.call(canvas, "packRecords", scores, names, (byte) 7, (byte) 2, (byte) 9);
		byte[] data = (byte[]) Emulator.get(canvas, "recordData");
		assertEquals(39, data.length);
		assertEquals("ABCDEFGHIXYZJKL", new String(data, 0, 15, "ISO-8859-1"));
		assertArrayEquals(new byte[] { 0x01, (byte) 0xC8, (byte) 0xFF, (byte) 0x80, 0, 0, 1, (byte) 0x90 }, java.util.Arrays.copyOfRange(data, 15, 23));
		assertArrayEquals(new byte[] { 7, 2, 9, 4 }, java.util.Arrays.copyOfRange(data, 35, 39));

		// These are the low two bytes of the fifth score, 200 = 0x000000C8, so it unpacks as 0 and
		// its name comes back as "AAA".
		data[34] = 0;
		data[33] = 0;
		Emulator.set(canvas, "highScores", new int[5]);
		Emulator.set(canvas, "highScoreNames", new char[5][3]);
		Emulator.call(canvas, "unpackRecords");
		assertArrayEquals(new int[] { 0x01C8FF80, 400, 300, 300, 0 }, (int[]) Emulator.get(canvas, "highScores"));
		assertEquals("AAA", new String(((char[][]) Emulator.get(canvas, "highScoreNames"))[4]));
		assertEquals((byte) 7, Emulator.call(canvas, "getSavedLevelIndex"));
		assertEquals((byte) 2, Emulator.call(canvas, "getSavedRotation"));
		assertEquals((byte) 9, Emulator.call(canvas, "getSavedLevelNumber"));
		assertEquals((byte) 4, Emulator.call(canvas, "getSavedBackground"));
	}

	@Test
	public void wrapTextBreaksAtTheWidthAndAtBars() throws Exception {
		Class<?> canvas = Emulator.canvas.getClass();
		String text = (String) Emulator.get(canvas, "introText");
		// wrapText is static and is called on the class. Font (0, 0, 8) is the system face, plain
		// style, small size.
		String[] lines = (String[]) Emulator.call(canvas, "wrapText", text, (short) 110);
		Font font = Font.getFont(0, 0, 8);
		StringBuilder joined = new StringBuilder();
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) < 110);
			joined.append(line);
		}
		// The joined lines equal the text, so breaks add or drop no characters. A bar forces a
		// break and is itself dropped.
		assertEquals(text, joined.toString());
		assertTrue(lines.length > 5);
		assertArrayEquals(new String[] { "AB", "CD" }, (String[]) Emulator.call(canvas, "wrapText", "AB|CD", (short) 110));
	}

	@Test
	public void drawCornersBlacksOutAllButACircle() throws Exception {
		Image image = Image.createImage(176, 204);
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 204);
		// Pixels within 30 of (88, 100) stay white: (105, 117) lies 24.0 away. Pixels beyond it
		// turn black: (66, 124) lies 32.6 away and (57, 100) lies 31.
		RoundedFrame.drawCorners(88, 100, 176, 204, 30, g);
		int[] pixel = new int[1];
		int[][] white = { { 88, 100 }, { 61, 100 }, { 88, 72 }, { 105, 117 } };
		int[][] black = { { 0, 0 }, { 57, 100 }, { 88, 69 }, { 119, 131 }, { 62, 72 }, { 114, 74 }, { 66, 124 } };
		for (int[] p : white) {
			image.getRGB(pixel, 0, 1, p[0], p[1], 1, 1);
			assertEquals(p[0] + "," + p[1], 0xffffff, pixel[0] & 0xffffff);
		}
		for (int[] p : black) {
			image.getRGB(pixel, 0, 1, p[0], p[1], 1, 1);
			assertEquals(p[0] + "," + p[1], 0, pixel[0] & 0xffffff);
		}
	}
}
