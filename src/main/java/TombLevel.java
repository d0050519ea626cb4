/*
 * Runs one tomb maze on a 15 by 15 grid for the tutorial, free, survival and greedy modes. The
 * constructor copies a level's cell groups from pieceRows and pieceCols into grid, mirrored by
 * rotateGrid when needed, and resetPlayer puts the cursor on the level's start cell. The owner
 * calls render once per frame. Each call draws the board and HUD, moves a sliding cursor one cell
 * through moveCursor, and lets applyAction react to the value of the cell it enters; onKey only
 * chooses a new direction while the cursor is at rest. The phase field steps each level through a
 * transition in, an intro (a text box, or a scripted demo in the tutorial), play and a transition
 * out, after which drawTransition asks TombCanvas for the next state and pickNextTomb takes the
 * next level from a shrinking pool. The load methods, loadRole and pickBackground must run before
 * render reaches the images and rectangle tables they fill.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TombLevel {
	/**
	 * Values of phase. Transition runs the entry and exit animations chosen by transitionStep,
	 * intro shows the help box or runs the tutorial's scripted demo, and play takes direction
	 * keys. render, drawTextBox and onKey all branch on it.
	 */
	private static final byte PHASE_TRANSITION = 0;
	private static final byte PHASE_INTRO = 1;
	private static final byte PHASE_PLAY = 2;
	private byte phase = PHASE_TRANSITION;
	/**
	 * Size handed to RoundedFrame.drawCorners in transition steps 0 and 2. It grows past 150 on
	 * entry and shrinks from 150 in steps of 15 on exit.
	 */
	private short transitionTimer = 0;
	/**
	 * Frames spent in transition step 1. At 15 the level number card ends and the intro phase
	 * begins.
	 */
	private byte animStep = 0;
	/**
	 * Units of air, at most 83. render draws the bar 2 px per unit, so 83 gives the full 166 px
	 * bar. In survival and greedy it loses one unit every 13 frames of play.
	 */
	private short airLeft = 83;
	/**
	 * Raised by one at the top of every render call. It is reset to 0 to time the failure image
	 * and transition step 0, and frameTick % n picks the frame of animated sprites.
	 */
	private int frameTick = 0;
	/**
	 * While nonzero, onKey mirrors the direction keys and drawCursor lays an extra animated sprite
	 * over the cursor. A group 16 cell sets it to 4, each mirrored press in a new direction lowers
	 * it by one, and resetCursor clears it.
	 */
	private byte fogCharges = 0;
	/**
	 * Moves left in survival and greedy, loaded from movesPerLevel. finishMove spends one only
	 * when a stop comes from a direction other than lastDir.
	 */
	private short moveBudget = 0;
	/**
	 * Raised when a level ends: a group 18 cell is entered, the air runs out, or the survival
	 * budget is already 0 at a charged stop. render handles it once at the very end of the same
	 * frame and clears it.
	 */
	private boolean finished = false;
	/**
	 * True while the failure image shows after the cursor leaves the board. render clears it after
	 * 10 frames and restores the board.
	 */
	private boolean failed = false;
	/**
	 * Direction of the previous stop, jump or mini game. finishMove and onKey compare new
	 * directions against it, and a queued jump or a failed mini game resumes sliding in it.
	 */
	private byte lastDir = 0;
	/**
	 * Current slide direction, 0 at rest. Values 1 and 2 change cursorCol by -1 and +1, which is
	 * screen y. Values 3 and 4 change cursorRow by -1 and +1, which is screen x.
	 */
	private byte moveDir = 0;
	/**
	 * Cursor pose 0 to 3, also used as the sprite index in drawCursor. turnFacing and the turning
	 * cells in applyAction keep it in step with moveDir.
	 */
	private byte facing = 0;
	/**
	 * Step within the transition phase. Step 0 grows a frame around the cursor, step 1 shows the
	 * level number, and step 2 shrinks the frame and then leaves the level.
	 */
	private byte transitionStep = 0;
	/**
	 * True while the key-timing mini game started by a group 6 cell is drawn. During it, onKey
	 * sends direction keys to animState instead of moving.
	 */
	private boolean inMiniGame = false;
	/**
	 * Points a greedy clear adds to score. It starts at 2000 and falls by 10, never below 0, every
	 * 13 frames of play and for each charged stop once the greedy budget is down to 1.
	 */
	private short bonus = 2000;
	private int score = 0;
	/**
	 * One of the TombCanvas STATE_ mode constants passed to the constructor. It selects the HUD,
	 * the move rules and what happens after a level ends.
	 */
	private byte levelKind = 0;
	/**
	 * Index into pieceRows and pieceCols, which hold 63 levels. Indices 0 to 54 are the main
	 * levels, also covered by movesPerLevel and the pool. Indices 55 to 62 are the eight tutorial
	 * levels.
	 */
	private short levelIndex = 0;
	/**
	 * Count of levels played, shown as LV on the HUD. It also picks the level number card layout
	 * and decides when pickNextTomb switches from ordered to random levels.
	 */
	private short levelNumber = 0;
	/**
	 * Main level indices. Slots 0 to poolSize - 1 are still available, and used indices are
	 * swapped past that point.
	 */
	private byte[] pool = null;
	private byte poolSize = 55;
	/**
	 * Board orientation 0 to 3. rotateGrid chooses its mirror step from it, and applyAction and
	 * drawPiece read it to decide how cells of groups 2 to 5 and 12 to 15 behave and which sprite
	 * they show.
	 */
	private byte rotation = 0;
	/**
	 * Board cells. A value of 0 is empty, 1 to 19 are group numbers from the level tables, and 20
	 * to 32 are written at run time. The first index, named row in this code, is screen x at 11 px
	 * per cell, and the second index is screen y.
	 */
	private byte[][] grid = null;
	/**
	 * 所有棋盘数据： 坐标的值，是从1开始，加一的下标
	 */
	private byte[][][] pieceRows = { { { 10 }, { 12, 3, 5, 13, 6 }, {}, {}, {}, {}, { 12 }, { 10 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 4 }, {} },
			{ { 8 }, { 13, 5, 3, 14, 4, 8 }, {}, {}, {}, {}, { 12 }, { 13 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 6 }, {} },
			{ { 13 }, { 5, 9, 3, 12, 2, 10, 8, 4 }, {}, {}, {}, {}, { 11 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {} },
			{ { 5 }, { 8, 3, 11, 7, 2, 10, 7, 9, 6, 12, 8 }, {}, {}, {}, {}, { 11 }, { 9 }, {}, {}, {}, {}, {}, {}, {}, {}, { 3 }, {}, { 4 }, {} },
			{ { 3 }, { 9, 11, 2, 4, 12, 5, 6, 13, 8, 1, 11 }, {}, {}, {}, {}, { 3 }, { 10 }, {}, {}, {}, { 3 }, { 3 }, {}, {}, {}, {}, {}, { 14 }, {} },
			{ { 9 }, { 9, 4, 10, 3, 9, 7, 14, 15, 14, 11, 8, 5 }, {}, {}, {}, {}, { 4 }, { 5 }, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {}, { 14 }, {} },
			{ { 4 }, { 13, 11, 2, 9, 14, 4, 13, 10, 3, 4, 12 }, {}, {}, {}, {}, { 4 }, { 5 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 5, 11, 3, 11, 7 }, { 13 }, {} },
			{ { 13 }, { 4, 11, 3, 5, 12, 15, 13, 11, 4, 6, 14, 3, 5, 14, 1, 13, 10, 5, 2 }, {}, {}, {}, {}, { 4 }, { 5 }, {}, {}, {}, {}, {}, {}, {}, {},
					{ 12 }, {}, { 3 }, {} },
			{ { 2 }, { 8, 6, 11, 4, 7, 15, 3, 10, 6, 4, 11, 13, 1, 5, 12, 2, 14 }, {}, {}, {}, {}, { 8 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, { 6 }, {},
					{ 13 }, {} },
			{ { 12 }, { 3, 12, 10, 4, 2, 15, 5, 11, 12, 6, 3, 14, 5, 11, 13 }, { 11, 1 }, { 10 }, { 1 }, { 10 }, { 9 }, { 12 }, {}, {}, {}, {}, {}, {}, {},
					{}, { 3 }, {}, { 10 }, {} },
			{ { 14 }, { 6, 8, 13, 5, 4, 3, 14, 10, 4, 12, 7, 9 }, {}, {}, {}, {}, { 3 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, { 10 }, { 11, 10 }, { 11 },
					{} },
			{ { 15 }, { 2, 8, 11, 5, 8, 10, 3, 12, 9, 4, 1, 6, 15, 7 }, {}, {}, {}, {}, { 2 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 }, {}, { 14 }, {} },
			{ { 8 }, { 7, 2, 14, 1, 12, 3, 10, 5, 11, 13, 6, 1, 15, 4, 8, 2 }, {}, {}, {}, {}, { 12 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 7 },
					{} },
			{ { 14 }, { 4, 14, 6, 2, 12, 13, 5, 10, 3, 12, 1, 14 }, { 3 }, { 11, 10 }, {}, { 15 }, {}, { 5 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 15 }, {} },
			{ { 8 }, { 12, 7, 3, 14, 13, 2, 7, 4, 11, 10, 11, 3, 8, 12 }, { 9, 5 }, { 10 }, { 9, 5 }, {}, {}, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 },
					{ 8, 6 }, { 13 }, {} },
			{ { 10 }, { 9, 7, 11, 4, 13, 3, 8, 4, 12, 6, 10 }, {}, {}, {}, {}, { 5 }, { 10 }, {}, {}, {}, {}, {}, {}, {}, {}, { 10 }, {}, { 6 }, {} },
			{ { 2 }, { 5, 6, 10, 5, 15, 2, 15, 9, 15, 6, 11, 8 }, {}, {}, {}, {}, { 2 }, { 6 }, { 8, 14 }, { 14, 2 }, {}, {}, {}, {}, {}, {}, {}, {}, { 10 },
					{} },
			{ { 6 }, { 8, 12, 2, 10, 2, 3, 13, 3, 14, 1, 7, 13, 12, 15, 2 }, { 3, 12 }, { 15 }, {}, { 10, 13 }, { 15 }, { 3 }, { 8, 3 }, { 14, 6 }, {}, {},
					{}, {}, {}, {}, { 8 }, {}, { 11 }, {} },
			{ { 9 }, { 3, 14, 7, 15, 9, 2, 13, 5, 2, 11, 4, 1, 4, 13, 7, 15, 10, 14, 3, 11, 13, 5 }, { 12 }, {}, { 6 }, { 14, 12, 10 }, { 7 }, { 5 }, {}, {},
					{}, {}, {}, {}, {}, {}, {}, {}, { 11 }, {} },
			{ { 13 }, { 7, 3, 5, 8, 10, 13, 9, 4, 6, 7, 4, 7, 12 }, {}, {}, {}, {}, { 9 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, { 8, 5, 10 }, { 13 },
					{} },
			{ { 3 }, { 9, 10, 11, 13, 3, 14, 14, 1, 13, 8, 12, 2, 15, 5, 14, 8, 4, 10, 15, 11 }, { 11, 1, 7, 9 }, { 10, 13 }, { 14, 5 }, { 14 }, { 10 },
					{ 14 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 14 }, {} },
			{ { 1 }, { 1, 12, 10, 2, 14, 4, 11, 12, 13, 15, 3, 15, 3, 11, 9, 14 }, { 5 }, { 11, 14 }, { 5 }, { 10 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
					{ 14 }, {}, { 15 }, {} },
			{ { 4 }, { 12, 4, 14, 7, 6, 13, 5, 10, 2, 15, 7, 1, 14, 12, 2, 11, 6 }, {}, {}, {}, {}, { 11 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, { 5 }, {},
					{ 8 }, {} },
			{ { 8 }, { 3, 11, 2, 14, 4, 10, 4, 14, 2, 1, 7, 8, 2, 9, 13 }, { 12, 8, 6, 3 }, { 15, 7, 14, 9, 14, 13, 15 }, { 3, 5, 3 },
					{ 7, 15, 11, 14, 12, 15 }, { 9 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 4 }, {} },
			{ { 8 }, { 10, 6, 14, 3, 7, 1, 5, 2, 11, 6, 7, 4, 6, 15 }, { 2 }, { 15 }, {}, { 13 }, { 10 }, { 2 }, { 13, 13 }, {}, {}, {}, {}, {}, {}, {},
					{ 6 }, {}, { 13 }, {} },
			{ { 13 }, { 7, 11, 5, 8, 12, 4, 2, 13, 3, 12, 6, 8, 4, 6, 1, 9 }, {}, {}, {}, {}, { 5 }, { 6 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 2 },
					{} },
			{ { 8 }, { 13, 5, 3, 10, 14, 5, 9, 11, 14, 2, 8, 13, 12, 6 }, {}, {}, {}, {}, { 2 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 }, {}, { 4 },
					{} },
			{ { 8 }, { 11, 4, 15, 3, 9, 8, 14, 10, 8, 13, 2, 14, 8, 11, 5, 12, 3, 8, 6, 11 }, {}, {}, {}, {}, { 11 }, { 5 }, {}, {}, {}, { 7 }, { 7 }, {}, {},
					{}, { 7 }, {}, { 14 }, {} },
			{ { 12 }, { 4, 8, 10, 3, 9, 2, 11, 4, 13, 6, 9, 7, 14, 10 }, {}, {}, {}, {}, { 8 }, { 8 }, {}, {}, {}, { 2 }, { 3 }, {}, {}, {}, { 9 }, {}, { 7 },
					{} },
			{ { 7 }, { 7, 3, 13, 14, 8, 10, 4, 11, 6, 8, 12, 5, 2, 9, 15, 7, 13 }, {}, {}, {}, {}, { 14 }, { 5, 11 }, {}, {}, {}, { 9 }, {}, { 6 }, {}, {}, {},
					{}, { 9 }, {} },
			{ { 11 }, { 8, 2, 12, 1, 9, 5, 11, 4, 10, 15, 9, 6, 2, 11, 13, 3, 14 }, {}, {}, {}, {}, { 4 }, { 10 }, { 6, 13 }, {}, {}, {}, {}, {}, {}, {}, {},
					{}, { 3 }, {} },
			{ { 5 }, { 10, 4, 13, 8, 3, 11, 9, 14, 2, 12, 3, 5, 13 }, { 5 }, { 4 }, { 5 }, { 4 }, { 2 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 6 },
					{} },
			{ { 2 }, { 6, 3, 13, 9, 12, 2, 11, 15, 10, 1, 3, 4, 5, 2, 14, 11, 13, 3 }, {}, {}, {}, {}, { 11 }, { 9, 3 }, {}, {}, {}, {}, {}, {}, {}, {}, { 12 },
					{}, { 2 }, {} },
			{ { 2 }, { 2, 14, 8, 10, 1, 12, 3, 15, 6, 14, 2, 8, 10, 5, 14 }, { 8, 11 }, { 13, 2, 14 }, { 3, 3, 13, 2 }, { 7, 10 }, { 2 }, { 7 }, {}, {}, {}, {},
					{}, {}, {}, {}, { 10 }, {}, { 9 }, {} },
			{ { 8 }, { 4, 11, 7, 12, 3, 14, 11, 2, 8 }, {}, {}, {}, {}, { 8 }, { 11 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 8, 6, 10, 8 }, { 2 }, {} },
			{ { 12 }, { 14, 2, 5, 1, 12, 8, 11, 6, 2, 9, 5, 7 }, {}, { 13 }, { 1 }, { 13, 14 }, { 11 }, { 6 }, { 10, 6 }, {}, {}, {}, {}, {}, {}, {}, {}, { 10 },
					{ 2 }, {} },
			{ { 7 }, { 9, 3, 13, 5, 3, 8, 14, 7, 2, 8, 6, 13, 1, 9 }, {}, {}, {}, {}, { 9 }, { 9 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 4 }, { 5 }, {} },
			{ { 11 }, { 13, 7, 14, 12, 2, 4, 10, 8, 15, 3, 14, 2, 9, 13, 6 }, {}, {}, {}, {}, { 3 }, { 13 }, {}, {}, {}, {}, {}, {}, {}, {}, { 12 },
					{ 8, 12, 7 }, { 10 }, {} },
			{ { 8 }, { 10, 3, 12, 11, 13, 5, 1, 11, 2, 4, 12, 10 }, { 1, 8, 6 }, { 11 }, { 1, 8 }, {}, { 9 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, { 9 },
					{}, { 4 }, {} },
			{ { 8 }, { 5, 11, 13, 9, 2, 12, 14, 8, 11, 7, 6, 3, 7, 2, 10, 14, 12 }, { 6, 10 }, { 4, 12 }, {}, { 5 }, { 5 }, { 11 }, { 2, 13 }, {}, {}, {}, {}, {},
					{}, {}, {}, {}, { 8 }, {} },
			{ { 2 }, { 15, 4, 10, 13, 7, 2, 13, 2, 6, 10, 8, 12, 3, 14 }, {}, { 5, 9 }, { 5, 8 }, { 6 }, { 8 }, { 14, 2 }, { 12, 4 }, { 3, 11 }, { 9, 7 }, {},
					{}, {}, {}, {}, { 7 }, {}, { 10 }, { 6, 9 } },
			{ { 2 }, { 3, 15, 13, 2, 3, 14, 13, 2, 3, 14, 13, 2, 5, 14 }, { 1 }, { 14, 15 }, { 4, 1, 4 }, { 12, 12, 15, 4 }, {}, { 4, 2 }, {}, {}, {}, {}, {}, {},
					{}, {}, { 12 }, {}, { 6 }, {} },
			{ { 12 }, { 4, 12, 1, 9, 2, 10, 5, 12, 14, 1, 11, 15, 6, 3, 12, 9, 2, 7, 14 }, { 1 }, { 15 }, { 3 }, { 10 }, { 2 }, { 9 }, {}, {}, {}, {}, {}, {},
					{}, {}, { 9 }, { 8 }, { 1 }, {} },
			{ { 13 }, { 5, 3, 13, 14, 1, 4, 8, 10, 4, 15, 7, 9, 2, 9, 6, 7, 10, 12, 8, 6, 2, 9, 13, 5, 5, 1, 4, 3 }, {}, {}, {}, {}, { 11 }, { 3 }, {}, {}, {},
					{}, {}, {}, {}, {}, {}, {}, { 11 }, {} },
			{ { 13 }, { 3, 11, 5, 2, 9, 7, 1, 12, 6, 13, 4, 11, 8, 6, 3, 7 }, {}, {}, {}, {}, { 10 }, { 12 }, {}, {}, {}, {}, {}, {}, {}, {},
					{}, {}, { 2 }, {} },
			{ { 11 }, { 2, 14, 11, 3, 7, 10, 8, 1, 15, 9, 4, 12, 7 }, {}, {}, {}, {}, { 12 }, { 12 }, {}, {}, {}, { 4 }, {}, { 10 }, {}, {}, { 12 }, {}, { 13 },
					{} },
			{ { 7 }, { 12, 7, 1, 13, 4, 11, 2, 14, 3, 6, 15, 12, 4 }, {}, {}, {}, {}, { 10 }, { 7 }, {}, {}, {}, { 8 }, {}, {}, {}, { 15 }, { 11 }, {}, { 3 },
					{} },
			{ { 4 }, { 8, 7, 13, 1, 6, 9, 5, 8, 10, 6, 12, 2, 13, 4, 13, 5, 8, 3, 12 }, {}, {}, {}, {}, { 7 }, { 12 }, {}, {}, {}, { 13 }, {}, {}, { 3 }, {},
					{ 11 }, {}, { 14 }, {} },
			{ { 4 }, { 5, 8, 11, 13, 2, 13, 6, 11, 15, 7, 14, 5, 9, 14, 3, 12, 3, 5, 11 }, { 11, 6 }, { 10, 6, 10 }, { 7, 2, 6 }, { 10, 6, 10 }, { 12 },
					{ 10 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 9 }, {} },
			{ { 13 }, { 8, 6, 11, 4, 12, 2, 7, 5, 14, 3, 11, 8 }, {}, {}, {}, {}, { 6 }, { 4 }, { 8, 10 }, { 9, 6 }, {}, {}, {}, {}, {}, {}, { 8 }, {}, { 7 },
					{} },
			{ { 13 }, { 4, 1, 3, 6, 5, 7, 9, 13, 12, 6, 8, 2, 2 }, {}, { 15, 9 }, { 4 }, { 15, 7 }, { 3 }, { 6 }, { 13, 2 }, { 9, 11 }, {}, {}, {}, {}, {}, {}, { 9 },
					{}, { 10 }, {} },
			{ { 4 }, { 7, 8, 1, 14, 10, 9, 2, 13, 7, 5, 15, 1, 12, 11, 6, 14 }, { 2, 4 }, { 14 }, { 2 }, { 15 }, { 3 }, { 7 }, { 6, 14 }, {}, {}, {}, {}, {},
					{}, {}, { 14 }, { 8 }, { 15 }, {} },
			{ { 13 }, { 4, 10, 11, 8, 2, 11, 14, 12, 3, 11, 6, 8, 1, 15, 2, 9, 15, 9, 3, 8, 9, 1, 14, 13, 7 }, { 8, 1, 10, 12 }, { 15, 6 }, { 8, 4 },
					{ 13, 6 }, { 12 }, { 10, 5 }, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {}, { 4 }, {} },
			{ { 8 }, { 5, 8, 11, 3, 2, 12, 3, 15, 7, 2, 12, 9, 4, 13, 10, 3, 8, 5 }, {}, {}, { 2 }, {}, { 5 }, { 10, 4, 12 }, {}, {}, {}, {}, {}, {}, {}, {},
					{ 3 }, { 8, 6, 10, 8 }, { 9 }, {} },
			{ { 2 }, { 2, 15, 4, 1, 12, 8, 7, 13, 5, 10, 6, 12, 8, 11, 3, 6, 1, 9, 12, 5, 7 }, {}, {}, {}, {}, { 8 }, {}, {}, {}, {}, { 14, 9, 2 }, { 4 },
					{ 10, 3 }, {}, {}, { 9 }, { 2 }, { 14 }, {} },
			{ { 3 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {} },
			{ { 3 }, {}, {}, { 8 }, {}, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 4 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, {}, {}, { 7, 4 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {} },
			{ { 3 }, { 9 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 6 }, { 7 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} },
			{ { 3 }, { 9, 10, 9 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {}, { 11 }, {} },
			{ { 3 }, { 10, 9, 11, 11 }, {}, { 6 }, { 6 }, {}, {}, {}, {}, {}, {}, { 10 }, {}, {}, { 3 }, {}, {}, {}, { 10 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, {}, { 6 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {} } };

	/**
	 * 所有棋盘数据： 坐标的值，是从1开始，加一的下标
	 */
	private byte[][][] pieceCols = { { { 7 }, { 5, 6, 7, 10, 11 }, {}, {}, {}, {}, { 13 }, { 10 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 9 }, {} },
			{ { 7 }, { 4, 5, 6, 10, 11, 12 }, {}, {}, {}, {}, { 6 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 12 }, {} },
			{ { 13 }, { 3, 4, 5, 5, 11, 11, 12, 13 }, {}, {}, {}, {}, { 5 }, { 11 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {} },
			{ { 7 }, { 3, 4, 5, 6, 7, 7, 9, 10, 11, 11, 12 }, {}, {}, {}, {}, { 7 }, { 9 }, {}, {}, {}, {}, {}, {}, {}, {}, { 6 }, {}, { 11 }, {} },
			{ { 3 }, { 3, 4, 5, 8, 9, 10, 12, 12, 13, 14, 15 }, {}, {}, {}, {}, { 15 }, { 14 }, {}, {}, {}, { 14 }, { 11 }, {}, {}, {}, {}, {}, { 6 }, {} },
			{ { 7 }, { 2, 3, 4, 5, 6, 7, 7, 8, 9, 11, 12, 13 }, {}, {}, {}, {}, { 13 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {}, { 8 }, {} },
			{ { 13 }, { 2, 3, 4, 5, 9, 10, 10, 11, 12, 12, 13 }, {}, {}, {}, {}, { 8 }, { 12 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 4, 5, 6, 10, 13 },
					{ 12 }, {} },
			{ { 14 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 11, 11, 11, 12, 12, 13, 14, 15 }, {}, {}, {}, {}, { 6 }, { 10 }, {}, {}, {}, {}, {}, {}, {}, {},
					{ 6 }, {}, { 14 }, {} },
			{ { 13 }, { 2, 3, 4, 5, 6, 6, 7, 7, 8, 9, 9, 10, 11, 12, 13, 14, 14 }, {}, {}, {}, {}, { 14 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, { 9 }, {},
					{ 13 }, {} },
			{ { 3 }, { 1, 2, 3, 4, 5, 5, 6, 7, 7, 8, 9, 9, 10, 11, 14 }, { 8, 12 }, { 8 }, { 13 }, { 7 }, { 9 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {},
					{ 12 }, {} },
			{ { 3 }, { 2, 3, 4, 5, 7, 8, 8, 9, 10, 10, 12, 13 }, {}, {}, {}, {}, { 4 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, { 3, 6 }, { 13 }, {} },
			{ { 14 }, { 1, 2, 3, 4, 5, 6, 8, 8, 9, 10, 11, 12, 13, 14 }, {}, {}, {}, {}, { 7 }, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, { 5 }, {}, { 2 }, {} },
			{ { 8 }, { 1, 2, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 12, 13, 14, 15 }, {}, {}, {}, {}, { 12 }, { 13 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
					{ 9 }, {} },
			{ { 3 }, { 2, 2, 4, 5, 5, 6, 9, 10, 12, 13, 14, 15 }, { 1 }, { 2, 3 }, {}, { 8 }, {}, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 1 }, {} },
			{ { 3 }, { 3, 4, 5, 5, 8, 9, 9, 10, 10, 11, 12, 13, 14, 14 }, { 5, 7 }, { 9 }, { 9, 13 }, {}, {}, { 8 }, {}, {}, {}, {}, {}, {}, {}, {}, { 8 },
					{ 7, 12 }, { 7 }, {} },
			{ { 10 }, { 3, 4, 4, 5, 5, 6, 7, 8, 8, 13, 14 }, {}, {}, {}, {}, { 5 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, { 7 }, {}, { 7 }, {} },
			{ { 2 }, { 2, 2, 3, 4, 8, 9, 10, 11, 11, 12, 14, 15 }, {}, {}, {}, {}, { 10 }, { 3 }, { 2, 14 }, { 2, 14 }, {}, {}, {}, {}, {}, {}, {}, {}, { 2 },
					{} },
			{ { 10 }, { 1, 2, 3, 3, 4, 6, 6, 7, 8, 11, 12, 12, 13, 14, 15 }, { 1, 7 }, { 7 }, {}, { 8, 15 }, { 13 }, { 4 }, { 5, 13 }, { 2, 14 }, {}, {}, {},
					{}, {}, {}, { 8 }, {}, { 2 }, {} },
			{ { 8 }, { 1, 1, 2, 2, 3, 4, 4, 5, 6, 6, 7, 8, 10, 10, 11, 11, 12, 12, 13, 13, 14, 15 }, { 2 }, {}, { 13 }, { 8, 10, 15 }, { 3 }, { 6 }, {}, {},
					{}, {}, {}, {}, {}, {}, {}, {}, { 9 }, {} },
			{ { 3 }, { 2, 3, 4, 4, 5, 7, 10, 11, 12, 12, 13, 14, 14 }, {}, {}, {}, {}, { 11 }, { 4 }, {}, {}, {}, {}, {}, {}, {}, {}, { 10 }, { 8, 9, 13 },
					{ 11 }, {} },
			{ { 13 }, { 1, 1, 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 8, 9, 9, 11, 12, 13, 13, 15 }, { 2, 5, 8, 9 }, { 2, 2 }, { 1, 14 }, { 8 }, { 12 }, { 4 }, {}, {}, {},
					{}, {}, {}, {}, {}, {}, {}, { 10 }, {} },
			{ { 15 }, { 1, 1, 2, 3, 3, 4, 4, 5, 6, 10, 11, 12, 13, 13, 14, 15 }, { 7 }, { 5, 11 }, { 12 }, { 12 }, {}, { 11 }, {}, {}, {}, {}, {}, {}, {}, {},
					{ 5 }, {}, { 2 }, {} },
			{ { 5 }, { 1, 2, 2, 3, 4, 5, 6, 6, 7, 7, 8, 12, 12, 13, 14, 14, 15 }, {}, {}, {}, {}, { 8 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, { 8 }, {},
					{ 10 }, {} },
			{ { 8 }, { 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 14, 14, 15, 15, 15 }, { 1, 3, 4, 9 }, { 1, 3, 3, 4, 7, 8, 12 }, { 7, 11, 12 }, { 9, 10, 11, 13, 14, 14 },
					{ 14 }, { 2 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 10 }, {} },
			{ { 8 }, { 1, 2, 2, 3, 5, 8, 9, 10, 10, 11, 12, 13, 14, 14 }, { 4 }, { 3 }, {}, { 8 }, { 7 }, { 7 }, { 3, 14 }, {}, {}, {}, {}, {}, {}, {}, { 13 },
					{}, { 15 }, {} },
			{ { 13 }, { 1, 1, 2, 2, 2, 4, 6, 7, 8, 10, 11, 12, 13, 13, 14, 15 }, {}, {}, {}, {}, { 9 }, { 12 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 3 },
					{} },
			{ { 5 }, { 1, 2, 4, 5, 6, 7, 8, 8, 9, 10, 11, 13, 14, 15 }, {}, {}, {}, {}, { 9 }, { 5 }, {}, {}, {}, {}, {}, {}, {}, {}, { 9 }, {}, { 12 }, {} },
			{ { 7 }, { 1, 2, 2, 3, 3, 4, 4, 5, 6, 6, 7, 7, 8, 8, 10, 12, 13, 14, 15, 15 }, {}, {}, {}, {}, { 6 }, { 13 }, {}, {}, {}, { 12 }, { 11 }, {}, {},
					{}, { 10 }, {}, { 9 }, {} },
			{ { 4 }, { 2, 2, 3, 4, 5, 9, 9, 10, 10, 11, 12, 13, 13, 14 }, {}, {}, {}, {}, { 13 }, { 3 }, {}, {}, {}, { 13 }, { 14 }, {}, {}, {}, { 10 }, {},
					{ 6 }, {} },
			{ { 7 }, { 1, 2, 2, 3, 4, 4, 5, 6, 7, 7, 11, 12, 13, 13, 13, 14, 14 }, {}, {}, {}, {}, { 7 }, { 4, 5 }, {}, {}, {}, { 11 }, {}, { 8 }, {}, {}, {},
					{}, { 7 }, {} },
			{ { 7 }, { 2, 3, 3, 4, 5, 6, 6, 7, 7, 7, 8, 10, 11, 11, 12, 13, 14 }, {}, {}, {}, {}, { 13 }, { 6 }, { 7, 7 }, {}, {}, {}, {}, {}, {}, {}, {},
					{}, { 7 }, {} },
			{ { 7 }, { 2, 3, 4, 5, 6, 9, 10, 10, 11, 12, 13, 14, 15 }, { 11 }, { 11 }, { 10 }, { 10 }, { 9 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
					{ 8 }, {} },
			{ { 13 }, { 1, 2, 2, 3, 4, 5, 5, 5, 6, 7, 8, 10, 10, 11, 11, 13, 14, 15 }, {}, {}, {}, {}, { 3 }, { 3, 9 }, {}, {}, {}, {}, {}, {}, {}, {}, { 7 },
					{}, { 3 }, {} },
			{ { 8 }, { 1, 1, 2, 4, 5, 5, 6, 7, 8, 8, 10, 14, 14, 15, 15 }, { 3, 8 }, { 3, 6, 11 }, { 9, 13, 12, 14 }, { 9, 13 }, { 2 }, { 14 }, {}, {}, {}, {},
					{}, {}, {}, {}, { 8 }, {}, { 2 }, {} },
			{ { 7 }, { 1, 1, 2, 4, 6, 7, 11, 13, 14 }, {}, {}, {}, {}, { 1 }, { 2 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 5, 7, 7, 9 }, { 2 }, {} },
			{ { 11 }, { 1, 2, 3, 4, 4, 5, 7, 8, 9, 13, 15, 15 }, {}, { 3 }, { 11 }, { 12, 14 }, { 6 }, { 3 }, { 4, 14 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 },
					{ 14 }, {} },
			{ { 5 }, { 2, 3, 3, 4, 7, 8, 9, 10, 11, 12, 13, 13, 14, 15 }, {}, {}, {}, {}, { 4 }, { 14 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 14 }, { 10 },
					{} },
			{ { 9 }, { 1, 2, 2, 3, 4, 5, 6, 7, 7, 9, 10, 11, 12, 14, 15 }, {}, {}, {}, {}, { 10 }, { 13 }, {}, {}, {}, {}, {}, {}, {}, {}, { 5 }, { 3, 8, 9 },
					{ 8 }, {} },
			{ { 9 }, { 1, 2, 2, 4, 5, 7, 8, 11, 12, 13, 14, 15 }, { 1, 5, 9 }, { 9 }, { 3, 14 }, {}, { 15 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 }, {},
					{ 6 }, {} },
			{ { 14 }, { 1, 1, 1, 2, 3, 3, 6, 7, 7, 8, 9, 10, 12, 13, 13, 13, 14 }, { 3, 6 }, { 3, 10 }, {}, { 4 }, { 2 }, { 2 }, { 8, 8 }, {}, {}, {}, {}, {},
					{}, {}, {}, {}, { 6 }, {} },
			{ { 2 }, { 2, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 12, 14, 14 }, {}, { 6, 6 }, { 12, 13 }, { 13 }, { 7 }, { 13, 6 }, { 3, 14 }, { 3, 14 }, { 3, 14 }, {},
					{}, {}, {}, {}, { 10 }, {}, { 7 }, { 3, 14 } },
			{ { 14 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 }, { 3 }, { 1, 5 }, { 7, 11, 11 }, { 9, 13, 13, 3 }, {}, { 1, 11 }, {}, {}, {}, {}, {},
					{}, {}, {}, { 11 }, {}, { 13 }, {} },
			{ { 5 }, { 2, 2, 3, 3, 5, 6, 7, 7, 8, 9, 9, 10, 11, 13, 13, 14, 15, 15, 15 }, { 12 }, { 4 }, { 8 }, { 15 }, { 9 }, { 13 }, {}, {}, {}, {}, {}, {},
					{}, {}, { 4 }, { 8 }, { 15 }, {} },
			{ { 13 }, { 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5, 6, 7, 7, 8, 8, 8, 8, 9, 10, 11, 11, 11, 12, 13, 14, 14, 15 }, {}, {}, {}, {}, { 8 }, { 3 }, {}, {}, {},
					{}, {}, {}, {}, {}, {}, {}, { 11 }, {} },
			{ { 12 }, { 1, 2, 3, 4, 4, 5, 6, 6, 7, 7, 9, 10, 11, 12, 14, 15 }, {}, {}, {}, {}, { 2 }, { 7 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 2 },
					{} },
			{ { 10 }, { 1, 2, 3, 4, 6, 7, 8, 9, 12, 13, 14, 14, 15 }, {}, {}, {}, {}, { 5 }, { 13 }, {}, {}, {}, { 9 }, {}, { 13 }, {}, {}, { 3 }, {}, { 6 },
					{} },
			{ { 10 }, { 2, 3, 4, 4, 5, 6, 7, 7, 8, 13, 13, 14, 15 }, {}, {}, {}, {}, { 13 }, { 13 }, {}, {}, {}, { 14 }, {}, {}, {}, { 3 }, { 4 }, {}, { 2 },
					{} },
			{ { 3 }, { 1, 2, 3, 5, 5, 5, 6, 8, 8, 9, 9, 11, 11, 12, 13, 14, 14, 15, 15 }, {}, {}, {}, {}, { 12 }, { 11 }, {}, {}, {}, { 8 }, {}, {}, { 4 }, {},
					{ 13 }, {}, { 8 }, {} },
			{ { 6 }, { 2, 3, 3, 3, 4, 4, 5, 5, 5, 6, 7, 9, 10, 10, 11, 11, 12, 13, 13 }, { 6, 9 }, { 3, 6, 6 }, { 5, 8, 13 }, { 5, 8, 13 }, { 4 }, { 10 }, {}, {},
					{}, {}, {}, {}, {}, {}, {}, {}, { 12 }, {} },
			{ { 9 }, { 3, 4, 5, 6, 7, 8, 8, 9, 9, 11, 12, 13 }, {}, {}, {}, {}, { 6 }, { 11 }, { 9, 9 }, { 6, 11 }, {}, {}, {}, {}, {}, {}, { 5 }, {}, { 10 },
					{} },
			{ { 2 }, { 1, 2, 3, 4, 6, 8, 8, 9, 11, 12, 13, 14, 15 }, {}, { 2, 9 }, { 7 }, { 10, 15 }, { 4 }, { 5 }, { 6, 9 }, { 2, 14 }, {}, {}, {}, {}, {}, {},
					{ 11 }, {}, { 8 }, {} },
			{ { 12 }, { 1, 1, 2, 2, 3, 4, 5, 7, 9, 10, 10, 11, 11, 12, 14, 15 }, { 1, 7 }, { 10 }, { 13 }, { 9 }, { 2 }, { 14 }, { 4, 6 }, {}, {}, {}, {}, {},
					{}, {}, { 3 }, { 7 }, { 8 }, {} },
			{ { 3 }, { 1, 1, 1, 2, 3, 4, 4, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 10, 11, 12, 12, 13, 13, 14, 15 }, { 3, 4, 8, 9 }, { 2, 4 }, { 6, 7 }, { 4, 6 }, { 13 },
					{ 2, 7 }, {}, {}, {}, {}, {}, {}, {}, {}, { 11 }, {}, { 15 }, {} },
			{ { 7 }, { 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 10, 11, 11, 13, 14, 14, 15 }, {}, {}, { 7 }, {}, { 4 }, { 2, 6, 11 }, {}, {}, {}, {}, {}, {}, {}, {},
					{ 13 }, { 5, 7, 7, 10 }, { 8 }, {} },
			{ { 15 }, { 1, 2, 3, 4, 4, 5, 6, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 13, 13, 14, 15 }, {}, {}, {}, {}, { 9 }, {}, {}, {}, {}, { 11, 2, 11 }, { 14 },
					{ 5, 7 }, {}, {}, { 8 }, { 7 }, { 15 }, {} },
			{ { 3 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 6 }, {} },
			{ { 3 }, {}, {}, { 3 }, {}, { 5 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 5 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, {}, {}, { 3, 5 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 5 }, {} },
			{ { 3 }, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 3 }, { 5 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} },
			{ { 3 }, { 1, 3, 5 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 3 }, {}, { 4 }, {} },
			{ { 3 }, { 1, 2, 2, 5 }, {}, { 2 }, { 5 }, {}, {}, {}, {}, {}, {}, { 3 }, {}, {}, { 1 }, {}, {}, {}, { 2 }, {} },
			{ { 3 }, {}, {}, {}, {}, {}, {}, { 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 3 }, {} } };
	/**
	 * Two halves of background 0, drawn at y 0 and y 142. Backgrounds 1 to 4 use the single
	 * background image instead.
	 */
	private Image[] backgrounds = null;
	private Image background = null;
	/**
	 * pickBackground sets it at random, except in the tutorial, where it is always 0, and in a
	 * continued free game, where it comes from the saved value.
	 */
	private byte bgIndex = 0;// 0-4
	private Image miniImage = null;
	private Image endImage = null;
	private Image roleImage = null;// 角色特写
	/**
	 * Each row of these .cmu tables holds x, y, width and height of one region in the matching
	 * image. game.drawImageRegion takes them in that order, and the code centres regions with the
	 * width and height.
	 */
	private short[][] endRects = null;
	private short[][] miniRects = null;
	/**
	 * Scripted directions for the tutorial demo, indexed by levelIndex - 55. The first entry
	 * starts the demo, and each later stop turns to the entry at progress.
	 */
	private static final byte[][] keySequence = { { 4, 2 }, { 4 }, { 4 }, { 4, 3, 2 }, { 4 }, { 4, 4, 2, 4 }, { 1, 4, 1 }, { 4 }, {} };
	/**
	 * For each tutorial level, how many keySequence entries the demo has used so far. The index is
	 * levelIndex - 55, and the value goes back to 0 whenever the demo restarts.
	 */
	private byte[] progress = null;
	private SpriteAnimation sprites = null;
	private Image stageImage = null;
	/**
	 * Rows 0 and 1 are the stage labels for normal modes and for the tutorial. Row 2 only supplies
	 * the width and height used to lay out the number card. Rows 3 to 12 are the glyphs drawDigit
	 * draws.
	 */
	private short[][] stageRects = null;
	/**
	 * Cursor cell. cursorRow is the first grid index (screen x) and cursorCol is the second
	 * (screen y).
	 */
	private byte cursorRow = 0;
	private byte cursorCol = 0;
	/**
	 * Cell the cursor stood on before its last step. finishMove and the tutorial demo use it to
	 * step back out of a blocking cell.
	 */
	private byte prevRow = 0;
	private byte prevCol = 0;
	private TombCanvas game = null;
	/**
	 * Pixel origins. A cell (r, c) draws at x = pieceOriginX + 11r and y = boardOriginY + 11c, so
	 * cell (2, 3) lands at (27, 81). The cursor and the transition frame add their own small
	 * offsets to boardOriginX.
	 */
	private int pieceOriginX = 5;
	private int hudY = 35;
	private int boardOriginX = 4;
	private int boardOriginY = 48;
	/**
	 * Move budget for each main level, 55 entries indexed by levelIndex 0 to 54. It is read only
	 * in survival and greedy paths and in restartLevel.
	 */
	private final byte[] movesPerLevel = { 6, 9, 10, 12, 8, 13, 13, 14, 19, 15, 8, 14, 14, 15, 16, 12, 7, 7, 20, 11, 7, 11, 13, 7, 8, 13, 15, 11, 18, 16, 19, 16,
			19, 14, 12, 9, 19, 9, 10, 14, 13, 20, 12, 12, 10, 21, 15, 17, 16, 14, 11, 17, 13, 13, 29 };
	/**
	 * ARGB pixels for the 166 by 5 air bar from RoundedFrame.buildMaskPixels, green normally and
	 * red once air reaches 20. It is null after resetPlayer in the tutorial and free modes, which
	 * draw no bar.
	 */
	private int[] barPixels = null;
	/**
	 * Help text wrapped to 156 px. drawTextBox shows two lines per page.
	 */
	private String[] lines = null;
	/**
	 * Help texts: entry 0 for greedy, 1 for free, 2 for survival, and 3 to 10 for the eight
	 * tutorial levels through levelIndex - 52.
	 */
	public static final String messages[] = { "操纵盗墓者挖掘出逃到古墓出口的通道,每操纵方向键移动一次,为一步,挖掘通道过程中会遇到障碍或机关，每逃脱一个古墓,会得到一些古墓财宝.",
			"在自由逃脱中,你可以尝试逃脱游戏里出现的所有古墓迷宫,如果对当前的迷宫感到有困难,可以按右键跳过本关,进入下一关.这个模式有保存的设置,你可以随时随地从你上次结束的地方开始.",
			"你被困在古墓之中,没有食物,空气也不多了,你要尽快找到逃离古墓的路,如果在力气用光或者空气用尽之前没有挖出逃脱的通道,你将为打扰墓主人付出代价.",
			"控制被困在古墓中的盗墓者,挖掘出通向古墓出口的通道.如果在挖掘过程中遇到障碍.可以按方向键选择挖掘方向.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"三角形的青色石砖斜面,会使盗墓者的挖掘方向发生改变,另两面和普通青色石砖相同.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"在挖掘过程中遇到古墓道,会自动进入古墓道,并从古墓道的另一个出口出来.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"这样的古墓机关,只能通过一次,如果挖掘到这样的古墓机关,在你通过之后,它会自动关闭,切断之前的通道.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"根据图片给出的按键提示,操作键盘在图片通过中心圆时按下相应的按键.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"在挖掘过程中,如果遇到这种墓主人为了防止墓穴被盗而放置的毒烟,你将会失去方向感,在一定步数内行动将与你的控制相反.按中心键/5键进行模式间的转换。按右键进入下一关.",
			"如果挖到这样的机关,那可能它会开启古墓内某个地方的机关,使你可以通过.按中心键/5键进行模式间的转换.按右键进入下一关.",
			"这样的通气孔,可能是以前进入这个古墓的盗墓者留下来的,你通过它的时候,会呼吸到新鲜的空气,增加你在古墓内生存的时间.按中心键/5键进行模式间的转换.按右键进入下一关.感谢你耐心的看完教程,下面请你进入到游戏的各个古墓中,寻找你的财宝吧." };
	/**
	 * Current page of lines in the intro box. onKey keeps it between 0 and pageCount - 1.
	 */
	private byte scrollIndex = 0;
	private byte pageCount = 0;
	/**
	 * Partner cell of a queued jump. Groups 8, 9, 10 and 19 fill it, and render moves the cursor
	 * there on the next frame at rest.
	 */
	private byte targetRow = 0;
	private byte targetCol = 0;
	private boolean pendingMove = false;
	private byte[] randomDirs = new byte[4];
	/**
	 * Countdowns for the four mini game icons. Timer k is icon k's distance from animX in 6 px
	 * steps, and 0 or -1 is its hit window. Timer 3 also keeps counting afterwards and clocks the
	 * end of the game.
	 */
	private byte[] frameTimers = new byte[4];
	/**
	 * Bit k is set when icon k was hit inside its window. 0xF means all four were hit.
	 */
	private byte doneMask = 0;
	/**
	 * Top of the mini game strip, (SCREEN_HEIGHT - 31) / 2. The hit, miss and result images are
	 * drawn just above it.
	 */
	private short baseY = 0;
	/**
	 * Key pressed in the mini game on this frame: 0 for up, 1 for down, 2 for left, 3 for right,
	 * or 4 for none. drawMiniGame puts it back to 4 after one frame.
	 */
	private byte animState = 4;
	/**
	 * Centre x where the four mini game icons meet, set when the game starts.
	 */
	private short animX = 0;
	private Image levelImage = null;
	/**
	 * Row 2 is drawn on a hit and row 3 on a missed icon. Row 0 is drawn when all four icons were
	 * hit and row 1 otherwise.
	 */
	private short[][] levelRects = null;

	/**
	 * Sets up the mode-specific state, wraps the mode's help text, fills grid for the first level
	 * and places the cursor. A continued free game restores its level index, number and
	 * orientation from the values TombCanvas saved.
	 */
	public TombLevel(short levelIndex, byte levelKind, TombCanvas game) {
		this.game = game;
		this.levelKind = levelKind;

		switch (this.levelKind) {
		case TombCanvas.STATE_TUTORIAL:
			this.levelIndex = levelIndex;
			// One script position for each of the eight tutorial levels.
			progress = new byte[8];
			break;
		case TombCanvas.STATE_SURVIVAL:
		case TombCanvas.STATE_GREEDY:
			this.levelIndex = 0;
			levelNumber = 1;
			pool = new byte[55];
			// Identity pool 0 to 54, one slot for each main level.
			for (int i = 0; i < 55; i++)
				pool[i] = (byte) i;

			// Green air bar, 166 by 5 px, drawn at (5, 25) by render.
			barPixels = RoundedFrame.buildMaskPixels(255, 166, 5, 4, 0x4ddb50, 0x4ddb50);
			break;
		case TombCanvas.STATE_FREE:
			pool = new byte[55];
			for (int i = 0; i < 55; i++)
				pool[i] = (byte) i;
			// The pool shrinks by the saved level number, so a saved levelNumber of 12 leaves
			// poolSize at 43.
			if (game.continueSaved) {
				this.levelIndex = game.getSavedLevelIndex();
				levelNumber = game.getSavedLevelNumber();
				rotation = game.getSavedRotation();
				poolSize = (byte) (poolSize - levelNumber);
			} else {
				this.levelIndex = 0;
				levelNumber = 1;
			}
			break;

		}
		prevRow = cursorRow;
		prevCol = cursorCol;
		if (this.levelKind == TombCanvas.STATE_TUTORIAL) {
			// Tutorial levels 55 to 62 map to messages 3 to 10.
			lines = TombCanvas.wrapText(TombLevel.messages[this.levelIndex - 52], (short) 156);
		} else if (this.levelKind == TombCanvas.STATE_FREE) {
			lines = TombCanvas.wrapText(TombLevel.messages[1], (short) 156);
		} else if (this.levelKind == TombCanvas.STATE_SURVIVAL) {
			lines = TombCanvas.wrapText(TombLevel.messages[2], (short) 156);
		} else if (this.levelKind == TombCanvas.STATE_GREEDY) {
			lines = TombCanvas.wrapText(TombLevel.messages[0], (short) 156);
		}
		// Number of two-line pages, rounded up: 5 lines give 3 pages and 4 lines give 2.
		pageCount = (byte) (lines.length % 2 == 0 ? lines.length / 2 : lines.length / 2 + 1);
		baseY = (short) ((TombCanvas.SCREEN_HEIGHT - 31) >> 1);
		// Replays the orientation steps one at a time. rotateGrid runs for rotation 0 up to the
		// saved value minus one, applying that step's mirror each time, and the loop leaves
		// rotation equal to the saved value.
		if (this.levelKind == TombCanvas.STATE_FREE && game.continueSaved) {
			// 逐次旋转到存档记录的方向
			byte savedRotation = rotation;
			for (rotation = 0; rotation < savedRotation; rotation++) {
				rotateGrid();
			}
		} else {
			// With rotation still 0, this runs rotateGrid's case 0, which loads grid unmirrored.
			rotateGrid();
		}
		// Puts the cursor on the start cell and begins at transition step 0.
		resetPlayer();
	}

	/**
	 * Must run before render, which draws every cell, the cursor and the mini game icons through
	 * sprites.
	 */
	public void loadSprites() {
		sprites = new SpriteAnimation();
		sprites.loadResources("/all");
	}

	/**
	 * Needed by transition step 1 and drawDigit. A failed image load is printed and leaves
	 * stageImage null.
	 */
	public void loadStage() {
		try {
			stageImage = Image.createImage("/stage.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		stageRects = ResourceReader.readShortMatrix("/stage.cmu");
	}

	/**
	 * Needed by the intro text box and the mini game strip. Load errors are ignored here.
	 */
	public void loadMini() {
		try {
			miniImage = Image.createImage("/mini.png");
		} catch (Exception e) {
		}
		miniRects = ResourceReader.readShortMatrix("/mini.cmu");
	}

	/**
	 * Needed for the failure image in render and for drawGameOver.
	 */
	public void loadEnd() {
		try {
			endImage = Image.createImage("/end.png");
		} catch (IOException e) {
		}
		endRects = ResourceReader.readShortMatrix("/end.cmu");
	}

	/**
	 * Needed for the hit, miss and result images in drawMiniGame.
	 */
	public void loadLevel() {
		try {
			this.levelImage = Image.createImage("/lv.png");
		} catch (Exception e) {
		}
		this.levelRects = ResourceReader.readShortMatrix("/lv.cmu");
	}

	/**
	 * Writes each table group back into grid and resets the attempt the way resetPlayer does, but
	 * it reloads bonus and moveBudget whatever the mode. It only writes table cells and does not
	 * zero the rest of grid.
	 */
	public void restartLevel() {
		for (int row = 1; row < pieceRows[levelIndex].length; row++) {
			for (int col = 0; col < pieceRows[levelIndex][row].length; col++) {
				grid[pieceRows[levelIndex][row][col] - 1][pieceCols[levelIndex][row][col] - 1] = (byte) row;
			}
		}
		bonus = 2000;
		barPixels = null;
		resetCursor();
		failed = false;
		transitionStep = 0;
		finished = false;
		frameTick = 0;
		moveBudget = 0;
		fogCharges = 0;
		inMiniGame = false;
		phase = PHASE_TRANSITION;
		airLeft = 83;
		transitionTimer = 0;
		animStep = 0;
		scrollIndex = 0;
		moveBudget = movesPerLevel[levelIndex];
		if (levelKind == TombCanvas.STATE_SURVIVAL || levelKind == TombCanvas.STATE_GREEDY)
			barPixels = RoundedFrame.buildMaskPixels(255, 166, 5, 4, 0x4ddb50, 0x4ddb50);
	}

	/**
	 * Applies one orientation step chosen by rotation. Case 0 clears grid and loads it from the
	 * tables unmirrored. Cases 1 and 3 reverse the first index (i becomes 14 - i), and case 2
	 * reverses the second. After a flip, every nonzero cell is written back into pieceRows and
	 * pieceCols, so the tables follow the grid. pieceRows and pieceCols are instance fields built
	 * by their initializers, so the rewrite affects only this object but builds on earlier calls.
	 */
	public void rotateGrid() {
		// Allocated on first use. Later calls reuse the same array.
		if (grid == null) {
			grid = new byte[15][15];
		}
		switch (rotation) {
		case 0:
			for (int i = 0; i < 15; i++)
				for (int j = 0; j < 15; j++)
					grid[i][j] = 0;
			// Group 0 holds the start cell and is never placed in grid. Groups 1 to 19 store their
			// group number in each of their cells.
			for (int i = 1; i < pieceRows[levelIndex].length; i++)
				for (int j = 0; j < pieceRows[levelIndex][i].length; j++) {
					grid[pieceRows[levelIndex][i][j] - 1][pieceCols[levelIndex][i][j] - 1] = (byte) i;
				}
			// A tutorial level moved on by drawTransition arrives here with lines set to null, so
			// its help text is wrapped again from the new levelIndex.
			if (levelKind == TombCanvas.STATE_TUTORIAL) {
				if (lines == null) {
					lines = TombCanvas.wrapText(messages[levelIndex - 52], (short) 156);
					pageCount = (byte) (lines.length % 2 == 0 ? lines.length / 2 : lines.length / 2 + 1);
				}
			}
			break;
		case 1:
			int i = 0;
			int kk = 14, j = 0;
			// Writes the current table cells over grid before flipping. Case 1 does not clear grid
			// first.
			for (int ii = 1; ii < pieceRows[levelIndex].length; ii++) {
				for (j = 0; j < pieceRows[levelIndex][ii].length; j++) {
					grid[pieceRows[levelIndex][ii][j] - 1][pieceCols[levelIndex][ii][j] - 1] = (byte) ii;
				}
			}
			// Swaps row i with row 14 - i, walking inward until the two meet at row 7, which stays
			// in place. A pair where both cells are empty is not swapped.
			for (; i < kk; i++, kk--) {
				for (int ii = 0; ii < 15; ii++) {
					if (grid[i][ii] != 0 || grid[kk][ii] != 0) {
						byte temp = grid[i][ii];
						grid[i][ii] = grid[kk][ii];
						grid[kk][ii] = temp;
					}
				}
			}
			// Write position for each of the 20 groups, so each group's entries are refilled from
			// index 0 in row-major scan order. This can reorder a group's entries, which matters
			// where code reads a fixed entry such as [11][2] or the first jump partner.
			byte[] tombPieceCnt = new byte[20];
			for (int ii = 0; ii < tombPieceCnt.length; ii++)
				tombPieceCnt[ii] = 0;
			for (i = 0; i < 15; i++) {
				for (int ii = 0; ii < 15; ii++) {
					if (grid[i][ii] != 0) {
						pieceRows[levelIndex][grid[i][ii]][tombPieceCnt[grid[i][ii]]] = (byte) (i + 1);
						pieceCols[levelIndex][grid[i][ii]][tombPieceCnt[grid[i][ii]]] = (byte) (ii + 1);
						tombPieceCnt[grid[i][ii]]++;
					}
				}
			}

			// The start cell is not in grid, so its 1-based row r is mirrored directly as 16 - r.
			// For example r = 3 becomes 13, which is 0-based 2 becoming 12 = 14 - 2.
			pieceRows[levelIndex][0][0] = (byte) (16 - pieceRows[levelIndex][0][0]);
			break;
		case 2:
			int ii = 0;
			int kkk = 14, jj = 0;
			for (int iii = 1; iii < pieceRows[levelIndex].length; iii++) {
				for (jj = 0; jj < pieceRows[levelIndex][iii].length; jj++) {
					grid[pieceRows[levelIndex][iii][jj] - 1][pieceCols[levelIndex][iii][jj] - 1] = (byte) iii;
				}
			}
			// Same as case 1 but swaps columns ii and 14 - ii, so the second index is reversed.
			for (; ii < kkk; ii++, kkk--) {
				for (int iii = 0; iii < 15; iii++) {
					if (grid[iii][ii] != 0 || grid[iii][kkk] != 0) {
						byte temp = grid[iii][ii];
						grid[iii][ii] = grid[iii][kkk];
						grid[iii][kkk] = temp;
					}
				}
			}
			byte[] tombPieceCnt1 = new byte[20];
			for (int iii = 0; iii < tombPieceCnt1.length; iii++)
				tombPieceCnt1[iii] = 0;
			for (ii = 0; ii < 15; ii++) {
				for (int iii = 0; iii < 15; iii++) {
					if (grid[ii][iii] != 0) {
						pieceRows[levelIndex][grid[ii][iii]][tombPieceCnt1[grid[ii][iii]]] = (byte) (ii + 1);
						pieceCols[levelIndex][grid[ii][iii]][tombPieceCnt1[grid[ii][iii]]] = (byte) (iii + 1);
						tombPieceCnt1[grid[ii][iii]]++;
					}
				}
			}

			// Mirrors the start cell's 1-based column the same way, 16 - c.
			pieceCols[levelIndex][0][0] = (byte) (16 - pieceCols[levelIndex][0][0]);
			break;
		case 3:
			// Repeats case 1's row flip on whatever the tables hold after the earlier steps.
			ii = 0;
			kkk = 14;
			jj = 0;
			for (int iii = 1; iii < pieceRows[levelIndex].length; iii++) {
				for (jj = 0; jj < pieceRows[levelIndex][iii].length; jj++) {
					grid[pieceRows[levelIndex][iii][jj] - 1][pieceCols[levelIndex][iii][jj] - 1] = (byte) iii;
				}
			}
			for (; ii < kkk; ii++, kkk--) {
				for (int iii = 0; iii < 15; iii++) {
					if (grid[ii][iii] != 0 || grid[kkk][iii] != 0) {
						byte temp = grid[ii][iii];
						grid[ii][iii] = grid[kkk][iii];
						grid[kkk][iii] = temp;
					}
				}
			}
			byte[] tombPieceCnt2 = new byte[20];
			for (int iii = 0; iii < tombPieceCnt2.length; iii++)
				tombPieceCnt2[iii] = 0;
			for (ii = 0; ii < 15; ii++) {
				for (int iii = 0; iii < 15; iii++) {
					if (grid[ii][iii] != 0) {
						pieceRows[levelIndex][grid[ii][iii]][tombPieceCnt2[grid[ii][iii]]] = (byte) (ii + 1);
						pieceCols[levelIndex][grid[ii][iii]][tombPieceCnt2[grid[ii][iii]]] = (byte) (iii + 1);
						tombPieceCnt2[grid[ii][iii]]++;
					}
				}
			}

			pieceRows[levelIndex][0][0] = (byte) (16 - pieceRows[levelIndex][0][0]);
			break;
		}
	}

	/**
	 * Returns the cursor to the start cell and resets the per-attempt state, starting again at
	 * transition step 0. Budget, bonus and the green bar are reloaded only in greedy and survival.
	 * grid is not touched, so the caller loads or restores it.
	 */
	public void resetPlayer() {
		barPixels = null;
		resetCursor();
		failed = false;
		transitionStep = 0;
		finished = false;
		frameTick = 0;
		moveBudget = 0;
		fogCharges = 0;
		phase = PHASE_TRANSITION;
		inMiniGame = false;
		airLeft = 83;
		transitionTimer = 0;
		animStep = 0;
		scrollIndex = 0;
		if (levelKind == TombCanvas.STATE_GREEDY || levelKind == TombCanvas.STATE_SURVIVAL) {
			moveBudget = movesPerLevel[levelIndex];
			bonus = 2000;
		}
		if (levelKind == TombCanvas.STATE_SURVIVAL || levelKind == TombCanvas.STATE_GREEDY)
			barPixels = RoundedFrame.buildMaskPixels(255, 166, 5, 4, 0x4ddb50, 0x4ddb50);
	}

	/**
	 * Moves a non-tutorial game on to its next main level and orientation. For the first ten level
	 * numbers it plays indices in order. After that it picks a random slot among the first
	 * poolSize and swaps it to the end of the live part, so no slot is drawn twice by this branch.
	 * When the pool is empty it sends the game to name entry or the main menu, based on score.
	 */
	private void pickNextTomb() {
		if (levelNumber <= 10) {
			// Trace of the first call, with levelNumber 1, levelIndex 0 and poolSize 55: pool[54]
			// and pool[0] swap, leaving pool[0] = 54 and pool[54] = 0. Then levelIndex becomes 1,
			// levelNumber 2 and poolSize 54.
			byte temp = pool[poolSize - 1];
			pool[poolSize - 1] = pool[levelIndex];
			pool[levelIndex] = temp;
			levelIndex++;
			levelNumber++;
			poolSize--;
		} else if (poolSize > 1) {
			// Picks a slot in 0 to poolSize - 1. The chosen index becomes levelIndex, and its slot
			// is swapped to position poolSize - 1 before the pool shrinks.
			int idx = Math.abs(TombCanvas.random.nextInt()) % poolSize;
			levelIndex = pool[idx];
			byte temp = pool[poolSize - 1];
			pool[poolSize - 1] = pool[idx];
			pool[idx] = temp;
			poolSize--;
			levelNumber++;
		} else if (poolSize == 1) {
			levelIndex = pool[0];
			poolSize--;
			levelNumber++;
		} else if (poolSize == 0) {
			// Runs when poolSize is already 0 on entry. The state set here follows the
			// STATE_NEXT_TOMB that drawTransition set just before calling this method.
			if (game.isHighScore(score)) {
				game.setNextState(TombCanvas.STATE_NAME_ENTRY);
			} else {
				game.setNextState(TombCanvas.STATE_MAIN_MENU);
			}
		}
		// newRot is 0 to 3. rotateGrid runs once for each step from 0 up to newRot - 1, and the
		// loop leaves rotation equal to newRot, which applyAction and drawPiece then read.
		byte newRot = (byte) (Math.abs(TombCanvas.random.nextInt()) % 4);
		for (rotation = 0; rotation < newRot; rotation++) {
			rotateGrid();
		}
		resetPlayer();
	}

	/**
	 * Chooses one of five backgrounds and creates only its images, which render needs. Free mode
	 * records the choice, or restores the saved one when continuing, and the tutorial always uses
	 * 0.
	 */
	public void pickBackground() {
		// Value 0 to 4.
		bgIndex = (byte) (Math.abs(TombCanvas.random.nextInt()) % 5);
		if (levelKind == TombCanvas.STATE_FREE) {
			if (game.continueSaved) {
				bgIndex = game.getSavedBackground();
			}
			// Saves the background even when it was just restored, so a later continue finds the
			// same one.
			game.setSavedBackground(bgIndex);
		}
		if (levelKind == TombCanvas.STATE_TUTORIAL) {
			bgIndex = 0;
		}
		try {
			switch (bgIndex) {
			case 0:
				if (backgrounds == null) {
					backgrounds = new Image[2];
				}
				backgrounds[0] = Image.createImage("/bg6_5.png");
				backgrounds[1] = Image.createImage("/bg6_0.png");
				break;
			case 1:
				background = Image.createImage("/bg2.png");
				break;
			case 2:
				background = Image.createImage("/bg3.png");
				break;
			case 3:
				background = Image.createImage("/bg4.png");
				break;
			case 4:
				background = Image.createImage("/bg5.png");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one frame and advances the game by one tick. The order matters: cells are drawn first,
	 * then the cursor slides or jumps, then the cursor, the mini game and the phase boxes are
	 * drawn over the board. finished is handled last, so an end raised by movement in this frame
	 * is dealt with before the next frame.
	 */
	public void render(Graphics graphics) {
		frameTick++;
		if (bgIndex == 0) {
			graphics.drawImage(backgrounds[0], 0, 0, 0);
			graphics.drawImage(backgrounds[1], 0, 142, 0);
		} else {
			graphics.drawImage(background, 0, 0, 0);
		}
		if (levelKind != TombCanvas.STATE_TUTORIAL) {
			// Text is centred in a 14 px band starting at y 6. The same y is used for the score
			// and budget figures.
			game.drawOutlinedText("LV" + levelNumber, 20, 6 + (14 - game.font.getHeight()) / 2, graphics);
		}
		switch (levelKind) {
		case TombCanvas.STATE_SURVIVAL:
		case TombCanvas.STATE_GREEDY:
			// The clip width of 2 * airLeft cuts the 166 px bar, so airLeft 40 shows 80 px. Below
			// 20 the bar is drawn only on every third frame.
			if (phase == PHASE_PLAY) {
				graphics.setClip(5, 25, 2 * airLeft, 5);
				if (airLeft < 20) {
					if (frameTick % 3 == 0) {
						graphics.drawRGB(barPixels, 0, 166, 5, 25, 166, 5, false);
					}
				} else {
					graphics.drawRGB(barPixels, 0, 166, 5, 25, 166, 5, false);
				}

				// Restores the full-screen clip before anything else is drawn.
				graphics.setClip(0, 0, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT);
				// Every 13 frames one unit of air is lost and bonus drops by 10, floored at 0, so
				// a full 83 units last 1079 frames. At exactly 20 the bar is rebuilt red, and at 0
				// the level ends with the cursor stopped.
				if (frameTick % 13 == 0) {
					airLeft--;
					bonus = (short) (bonus >= 10 ? bonus - 10 : 0);
					if (airLeft == 20) {
						barPixels = null;
						barPixels = RoundedFrame.buildMaskPixels(255, 166, 5, 4, 0xff0000, 0xff0000);
					} else if (airLeft <= 0) {
						finished = true;
						moveDir = 0;
					}
				}
				// Greedy shows the running score and survival shows the moves left.
				if (levelKind == TombCanvas.STATE_GREEDY) {
					game.drawOutlinedText("" + score, 99, 6 + (14 - game.font.getHeight()) / 2, graphics);
				} else if (levelKind == TombCanvas.STATE_SURVIVAL) {
					game.drawOutlinedText("" + moveBudget, 130, 6 + (14 - game.font.getHeight()) / 2, graphics);
				}
			}
			break;
		}
		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 15; col++) {
				if (grid[row][col] != 0)
					drawPiece(graphics, grid[row][col], (byte) row, (byte) col);
			}
		}
		// A sliding cursor steps one cell per frame. At rest, a queued jump moves it straight to
		// the partner cell and resumes lastDir. applyAction is not called for the landing cell, so
		// the jump does not fire back, and the next step starts from there.
		if (moveDir != 0) {
			moveCursor();
		} else if (pendingMove) {
			cursorRow = targetRow;
			cursorCol = targetCol;
			moveDir = lastDir;
			pendingMove = false;
		}
		// Shows the failure image until frameTick reaches 10. Then it writes the table cells back
		// into grid, skipping groups 7 and 16, whose cells cleared by use stay empty. Survival and
		// greedy also reload the budget and lose 6 air, floored at 0.
		if (failed) {
			game.drawImageRegion((TombCanvas.SCREEN_WIDTH - endRects[1][2]) / 2, (TombCanvas.SCREEN_HEIGHT - endRects[1][3]) / 2, endRects[1][0], endRects[1][1], endRects[1][2],
					endRects[1][3], graphics, endImage);
			if (frameTick >= 10) {
				failed = false;
				frameTick = 0;
				for (int i = 1; i < pieceRows[levelIndex].length; i++) {
					for (int j = 0; j < pieceRows[levelIndex][i].length; j++) {
						if (i == 7 || i == 16)
							break;
						grid[pieceRows[levelIndex][i][j] - 1][pieceCols[levelIndex][i][j] - 1] = (byte) i;
					}
				}
				if (levelKind == TombCanvas.STATE_SURVIVAL || levelKind == TombCanvas.STATE_GREEDY) {
					moveBudget = movesPerLevel[levelIndex];
					airLeft = (short) (airLeft > 6 ? airLeft - 6 : 0);
				}
			}
		} else {
			// The cursor is hidden while the failure image shows.
			drawCursor(graphics);
		}
		if (inMiniGame) {
			drawMiniGame(graphics);
		}
		if (phase == PHASE_INTRO) {
			drawTextBox(graphics);
		}
		if (phase == PHASE_TRANSITION) {
			drawTransition(graphics);
		}
		// In the tutorial intro, the demo restarts from the start cell with its first scripted
		// direction. In tutorial play, the cursor goes back to rest on the start cell. In both
		// cases the board is restored. Other modes start the exit transition from 150.
		if (finished) {
			if (levelKind == TombCanvas.STATE_TUTORIAL) {
				if (phase != PHASE_INTRO) {
					resetCursor();
					frameTick = 0;
					pendingMove = false;
				} else {
					// Resets the demo's script position and turns to its first entry. turnFacing
					// also sets moveDir, so the demo slides again on the next frame.
					byte direction = keySequence[levelIndex - 55][0];
					progress[levelIndex - 55] = 0;
					turnFacing(direction);
					cursorRow = (byte) (pieceRows[levelIndex][0][0] - 1);
					cursorCol = (byte) (pieceCols[levelIndex][0][0] - 1);
				}
				for (int i = 1; i < pieceRows[levelIndex].length; i++) {
					for (int j = 0; j < pieceRows[levelIndex][i].length; j++) {
						grid[pieceRows[levelIndex][i][j] - 1][pieceCols[levelIndex][i][j] - 1] = (byte) i;
					}
				}
			} else {
				phase = PHASE_TRANSITION;
				transitionStep = 2;
				transitionTimer = 150;
			}
			finished = false;
		}
	}

	/**
	 * Game over prompt: the failure image centred on black, with 是 (yes) and 否 (no) captions in
	 * the bottom corners. It needs loadEnd.
	 */
	public void drawGameOver(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT);
		game.drawImageRegion((TombCanvas.SCREEN_WIDTH - endRects[1][2]) / 2, (TombCanvas.SCREEN_HEIGHT - endRects[1][3]) / 2, endRects[1][0], endRects[1][1], endRects[1][2], endRects[1][3],
				graphics, endImage);
		game.drawOutlinedText("是", 0, TombCanvas.SCREEN_HEIGHT - game.font.getHeight(), graphics);
		game.drawOutlinedText("否", TombCanvas.SCREEN_WIDTH - game.font.stringWidth("否"), TombCanvas.SCREEN_HEIGHT - game.font.getHeight(), graphics);
	}

	/**
	 * Runs the transition phase for the current transitionStep. render calls it every frame while
	 * phase is PHASE_TRANSITION.
	 */
	private void drawTransition(Graphics graphics) {
		switch (transitionStep) {
		case 0:
			// Corner frame centred near the cursor cell, sized by transitionTimer.
			RoundedFrame.drawCorners(boardOriginX + 5 + cursorRow * 11, boardOriginY - 5 + cursorCol * 11, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT, transitionTimer, graphics);
			// Trace from 0: the timer climbs by 5 to 20 in the first frames and waits there until
			// frameTick reaches 10. It then climbs 15 a frame, and 20 + 9 × 15 = 155 passes 150,
			// which starts step 1.
			if (frameTick >= 10) {
				transitionTimer += 15;
			} else if (transitionTimer < 20) {
				transitionTimer += 5;
			}
			if (transitionTimer > 150) {
				transitionStep = 1;
				// Free mode saves the level being entered, so a continue resumes it with the same
				// orientation.
				if (levelKind == TombCanvas.STATE_FREE) {
					game.setSavedRotation(rotation);
					game.setSavedLevelIndex((byte) levelIndex);
					game.setSavedLevelNumber((byte) levelNumber);
				}
			}
			break;
		case 1:
			switch (levelKind) {
			case TombCanvas.STATE_FREE:
			case TombCanvas.STATE_SURVIVAL:
			case TombCanvas.STATE_GREEDY:
				// Up to 10, the label takes three digit slots and the single glyph goes in the
				// third.
				if (levelNumber <= 10) {
					game.drawImageRegion((TombCanvas.SCREEN_WIDTH - stageRects[2][2] * 3) / 2, (TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2, stageRects[0][0], stageRects[0][1],
							stageRects[0][2], stageRects[0][3], graphics, stageImage);
					drawDigit(levelNumber, graphics, (short) ((TombCanvas.SCREEN_WIDTH - stageRects[2][2] * 3) / 2 + 2 * (stageRects[2][2] + 5)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
				} else {
					// Levels above 10 are built from glyphs with 10 marking the tens place. 11
					// draws glyphs 10 then 1, 20 draws 2 then 10, and 23 draws 2, 10 and 3. A
					// units digit of 0 is never drawn.
					int tens = levelNumber / 10, units = levelNumber % 10;
					if (tens == 1 || units == 0) {
						game.drawImageRegion((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 5) * 4) / 2, (TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2, stageRects[0][0],
								stageRects[0][1], stageRects[0][2], stageRects[0][3], graphics, stageImage);
						if (tens == 1) {
							drawDigit(10, graphics,
									(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 5) * 4) / 2 + 2 * (stageRects[2][2] + 5)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
							drawDigit(units, graphics,
									(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 5) * 4) / 2 + 3 * (stageRects[2][2] + 5)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
						} else {
							drawDigit(tens, graphics,
									(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 5) * 4) / 2 + 2 * (stageRects[2][2] + 5)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
							drawDigit(10, graphics,
									(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 5) * 4) / 2 + 3 * (stageRects[2][2] + 5)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
						}
					} else {
						// Three-glyph numbers use a five-slot layout with 2 px gaps instead of 5
						// px.
						game.drawImageRegion((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 2) * 5) / 2, (TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2, stageRects[0][0], stageRects[0][1],
								stageRects[0][2], stageRects[0][3], graphics, stageImage);
						drawDigit(tens, graphics,
								(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 2) * 5) / 2 + 2 * (stageRects[2][2] + 2)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
						drawDigit(10, graphics,
								(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 2) * 5) / 2 + 3 * (stageRects[2][2] + 2)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
						drawDigit(units, graphics,
								(short) ((TombCanvas.SCREEN_WIDTH - (stageRects[2][2] + 2) * 5) / 2 + 4 * (stageRects[2][2] + 2)), (short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
					}
				}
				break;
			case TombCanvas.STATE_TUTORIAL:
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - stageRects[2][2] * 3) / 2, (TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2, stageRects[1][0], stageRects[1][1],
						stageRects[1][2], stageRects[1][3], graphics, stageImage);
				// Tutorial levels 55 to 62 are numbered 1 to 8.
				drawDigit(levelIndex - 54, graphics, (short) ((TombCanvas.SCREEN_WIDTH - stageRects[2][2] * 3) / 2 + (stageRects[2][2] + 5) * 2),
						(short) ((TombCanvas.SCREEN_HEIGHT - stageRects[2][3]) / 2));
			default:
				break;
			}
			// After 15 frames of the number card the intro begins. The tutorial demo starts moving
			// in its first scripted direction at that moment.
			animStep++;
			if (animStep == 15) {
				phase = PHASE_INTRO;
				if (levelKind == TombCanvas.STATE_TUTORIAL) {
					byte direction = keySequence[levelIndex - 55][0];
					turnFacing(direction);
				}
				animStep = 0;
				transitionTimer = 0;
				frameTick = 0;
			}
			break;
		case 2:
			RoundedFrame.drawCorners(boardOriginX + 5 + cursorRow * 11, boardOriginY - 5 + cursorCol * 11, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT, transitionTimer, graphics);
			// Shrinks 15 a frame, so starting from 150 it reaches 0 after 10 frames.
			transitionTimer -= 15;
			if (transitionTimer <= 0) {
				// Clearing lines makes drawTextBox go straight to play in non-tutorial modes. In
				// the tutorial, rotateGrid case 0 wraps the new level's text again.
				lines = null;
				if (levelKind == TombCanvas.STATE_TUTORIAL) {
					// Below index 62 the tutorial moves on to its next level. The last tutorial
					// level returns to the main menu.
					if (levelIndex < pieceRows.length - 1) {
						levelIndex++;
						game.setNextState(TombCanvas.STATE_NEXT_TOMB);
					} else {
						game.setNextState(TombCanvas.STATE_MAIN_MENU);
					}
				} else if (levelKind == TombCanvas.STATE_SURVIVAL) {
					// Survival ends when the budget or the air is used up. Otherwise the next
					// level is prepared after the state request, so pickNextTomb can override that
					// request when the pool is empty.
					if (moveBudget <= 0 || airLeft <= 0) {
						game.setNextState(TombCanvas.STATE_GAME_OVER);
					} else {
						game.setNextState(TombCanvas.STATE_NEXT_TOMB);
						pickNextTomb();
					}
				} else if (levelKind == TombCanvas.STATE_GREEDY) {
					if (airLeft <= 0) {
						game.setNextState(TombCanvas.STATE_GAME_OVER);
					} else {
						// Greedy banks the bonus left at the end, both in this object's score and
						// in the game's total.
						score += bonus;
						game.addScore(bonus);
						game.setNextState(TombCanvas.STATE_NEXT_TOMB);
						pickNextTomb();
					}
				} else {
					game.setNextState(TombCanvas.STATE_NEXT_TOMB);
					pickNextTomb();
				}
			}
			break;
		}
	}

	/**
	 * Draws glyph idx (1 to 10) from stageRects rows 3 to 12, with its top-left corner at the
	 * given point. Any other value draws nothing.
	 */
	private void drawDigit(int idx, Graphics graphics, short startX, short startY) {
		switch (idx) {
		case 1:
			game.drawImageRegion(startX, startY, stageRects[3][0], stageRects[3][1], stageRects[3][2], stageRects[3][3], graphics, stageImage);
			break;
		case 2:
			game.drawImageRegion(startX, startY, stageRects[4][0], stageRects[4][1], stageRects[4][2], stageRects[4][3], graphics, stageImage);
			break;
		case 3:
			game.drawImageRegion(startX, startY, stageRects[5][0], stageRects[5][1], stageRects[5][2], stageRects[5][3], graphics, stageImage);
			break;
		case 4:
			game.drawImageRegion(startX, startY, stageRects[6][0], stageRects[6][1], stageRects[6][2], stageRects[6][3], graphics, stageImage);
			break;
		case 5:
			game.drawImageRegion(startX, startY, stageRects[7][0], stageRects[7][1], stageRects[7][2], stageRects[7][3], graphics, stageImage);
			break;
		case 6:
			game.drawImageRegion(startX, startY, stageRects[8][0], stageRects[8][1], stageRects[8][2], stageRects[8][3], graphics, stageImage);
			break;
		case 7:
			game.drawImageRegion(startX, startY, stageRects[9][0], stageRects[9][1], stageRects[9][2], stageRects[9][3], graphics, stageImage);
			break;
		case 8:
			game.drawImageRegion(startX, startY, stageRects[10][0], stageRects[10][1], stageRects[10][2], stageRects[10][3], graphics, stageImage);
			break;
		case 9:
			game.drawImageRegion(startX, startY, stageRects[11][0], stageRects[11][1], stageRects[11][2], stageRects[11][3], graphics, stageImage);
			break;
		case 10:
			game.drawImageRegion(startX, startY, stageRects[12][0], stageRects[12][1], stageRects[12][2], stageRects[12][3], graphics, stageImage);
			break;
		}
	}

	private void drawTextBox(Graphics graphics) {
		if (levelKind != TombCanvas.STATE_TUTORIAL) {
			// Outside the tutorial the box appears only before the first level and while lines is
			// set. Otherwise the intro ends at once and play begins.
			if ((levelNumber > 1) || lines == null) {
				phase = PHASE_PLAY;
				return;
			}
		}
		if (levelKind != TombCanvas.STATE_TUTORIAL) {
			// The role image sits over the bottom-right corner above the box. It must have been
			// loaded by loadRole.
			graphics.drawImage(roleImage, TombCanvas.SCREEN_WIDTH - roleImage.getWidth() + 10, TombCanvas.SCREEN_HEIGHT - miniRects[0][3] - roleImage.getHeight() + 10, 0);
		}
		// The box is two halves, each miniRects[0][2] wide, centred on screen: rows 0 and 1 form
		// the back, and rows 3 and 2 are drawn over the left and right halves.
		game.drawImageRegion(TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1, TombCanvas.SCREEN_HEIGHT - miniRects[0][3], miniRects[0][0], miniRects[0][1], miniRects[0][2], miniRects[0][3],
				graphics, miniImage);
		game.drawImageRegion((TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1) + miniRects[0][2] - 1, TombCanvas.SCREEN_HEIGHT - miniRects[0][3], miniRects[1][0], miniRects[1][1],
				miniRects[1][2], miniRects[1][3], graphics, miniImage);
		game.drawImageRegion(TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1, TombCanvas.SCREEN_HEIGHT - miniRects[0][3], miniRects[3][0], miniRects[3][1], miniRects[3][2],
				miniRects[3][3], graphics, miniImage);
		game.drawImageRegion((TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1) + miniRects[0][2], TombCanvas.SCREEN_HEIGHT - miniRects[0][3], miniRects[2][0], miniRects[2][1],
				miniRects[2][2], miniRects[2][3], graphics, miniImage);
		// Text is clipped to a 172 by 40 px area inside the box.
		graphics.setClip((TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1) + 4, TombCanvas.SCREEN_HEIGHT - miniRects[0][3] + 10, 172, 40);
		graphics.setColor(0xFFFFFF);
		for (int i = scrollIndex * 2; i < Math.min(scrollIndex * 2 + 2, lines.length); i++) {
			graphics.drawString(lines[i], (TombCanvas.SCREEN_WIDTH - 2 * miniRects[0][2] >> 1) + ((TombCanvas.SCREEN_WIDTH - game.font.stringWidth(lines[i])) / 2),
					(TombCanvas.SCREEN_HEIGHT - miniRects[0][3] + 10) + (i - scrollIndex * 2) * game.font.getHeight(), 0);
		}
		graphics.setClip(0, 0, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT);
	}

	/**
	 * Takes one step in moveDir, remembering the previous cell first. Leaving the 15 by 15 board
	 * fails the attempt outside the tutorial, and entering any nonzero cell hands it to
	 * applyAction.
	 */
	private void moveCursor() {
		prevRow = cursorRow;
		prevCol = cursorCol;
		switch (moveDir) {
		case 1:
			cursorCol--;
			break;
		case 2:
			cursorCol++;
			break;
		case 3:
			cursorRow--;
			break;
		case 4:
			cursorRow++;
			break;

		}
		if (cursorRow < 0 || cursorRow > 14 || cursorCol < 0 || cursorCol > 14) {
			// The tutorial simply puts the cursor back at rest on the start cell and restores the
			// board, with no failure image.
			if (levelKind == TombCanvas.STATE_TUTORIAL) {
				resetCursor();
				for (int i = 1; i < pieceRows[levelIndex].length; i++) {
					for (int j = 0; j < pieceRows[levelIndex][i].length; j++) {
						grid[pieceRows[levelIndex][i][j] - 1][pieceCols[levelIndex][i][j] - 1] = (byte) i;
					}
				}
			} else {
				// resetCursor also stops the slide. render shows the failure image for 10 frames
				// and then restores the board.
				failed = true;
				frameTick = 0;
				resetCursor();
			}
		} else if (grid[cursorRow][cursorCol] != 0) {
			// The cursor is already inside the cell here. A blocking value makes finishMove step
			// it back to prevRow and prevCol.
			applyAction(grid[cursorRow][cursorCol]);
		}
	}

	/**
	 * The start cell comes from entry 0 of the tables, which is 1-based, hence the - 1. Stopping
	 * the slide and clearing fogCharges keep a restart from carrying over old motion.
	 */
	private void resetCursor() {
		cursorRow = (byte) (pieceRows[levelIndex][0][0] - 1);
		cursorCol = (byte) (pieceCols[levelIndex][0][0] - 1);
		moveDir = 0;
		facing = 0;
		fogCharges = 0;
	}

	/**
	 * Sets the slide direction and updates facing, which pairs a vertical half (0 and 1 after
	 * moving in direction 2, 2 and 3 after direction 1) with a horizontal half (1 and 2 after
	 * direction 3, 0 and 3 after direction 4). A move changes only its own half: facing 0 with
	 * direction 1 becomes 3, and then direction 3 makes it 2.
	 */
	private void turnFacing(byte dir) {
		moveDir = dir;
		switch (moveDir) {
		case 1:
			if (facing == 0) {
				facing = 3;
			} else if (facing == 1) {
				facing = 2;
			}
			break;
		case 2:
			if (facing == 3) {
				facing = 0;
			} else if (facing == 2) {
				facing = 1;
			}
			break;
		case 3:
			if (facing == 3) {
				facing = 2;
			} else if (facing == 0) {
				facing = 1;
			}
			break;
		case 4:
			if (facing == 2) {
				facing = 3;
			} else if (facing == 1) {
				facing = 0;
			}
			break;

		}
	}

	/**
	 * Ends a slide against a blocking cell. It charges the move if the mode counts moves, records
	 * the direction in lastDir, steps back to the previous cell and stops.
	 */
	private void finishMove() {
		if (levelKind == TombCanvas.STATE_SURVIVAL) {
			// A stop costs one move only when its direction differs from lastDir. Once the budget
			// is 0, the next such stop ends the level, and drawTransition then reports game over
			// because moveBudget is 0.
			if (lastDir != moveDir) {
				if (moveBudget > 0) {
					moveBudget--;
				} else {
					finished = true;
				}
			}
		} else if (levelKind == TombCanvas.STATE_GREEDY) {
			if (lastDir != moveDir) {
				// In greedy the budget never drops below 1. Each further charged stop takes 10
				// from bonus instead, floored at 0.
				if (moveBudget > 1) {
					moveBudget--;
				} else {
					bonus = (short) (bonus >= 10 ? bonus - 10 : 0);
				}
			}
		}
		lastDir = moveDir;
		cursorRow = prevRow;
		cursorCol = prevCol;
		moveDir = 0;
	}

	/**
	 * Reacts to the value of the cell the cursor has just entered. Depending on the value, the
	 * cursor stops, turns, consumes the cell, queues a jump to a partner cell, opens group 11
	 * cells, or ends the level. Values without a case leave the slide going.
	 */
	private void applyAction(final byte tile) {
		switch (tile) {
		case 1:
		case 11:
		case 20:
		case 21:
		case 22:
		case 23:
		case 25:
			// Group values 1 and 11 and run-time values 20 to 23 and 25 block. In the tutorial
			// demo a block steps back and turns to the next scripted direction instead of ending
			// the move.
			if (levelKind == TombCanvas.STATE_TUTORIAL) {
				if (phase == PHASE_INTRO) {
					cursorRow = prevRow;
					cursorCol = prevCol;
					moveDir = 0;
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;

				} else {
					finishMove();
				}
			} else {
				finishMove();
			}
			break;
		case 2:
			// A group 2 to 5 cell turns the slide when entered in two of the four directions and
			// blocks the other two. Which ones depends on rotation, and drawPiece changes the
			// cell's sprite to match. For example, group 2 at rotation 0 turns direction 1 into 4
			// and 3 into 2. The cursor turns inside the cell and steps out of it on the next
			// frame.
			switch (rotation) {
			case 0:
				if (moveDir == 1) {
					moveDir = 4;
					facing = 3;
				} else if (moveDir == 3) {
					moveDir = 2;
					facing = 1;
				} else if (moveDir == 4 || moveDir == 2) {
					finishMove();
				}
				break;
			case 1:
				if (moveDir == 4) {
					moveDir = 2;
					facing = 0;
				} else if (moveDir == 1) {
					moveDir = 3;
					facing = 2;
				} else if (moveDir == 2 || moveDir == 3) {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 4) {
					moveDir = 1;
					facing = 0;
				} else if (moveDir == 2) {
					moveDir = 3;
					facing = 1;
				} else if (moveDir == 1 || moveDir == 3) {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 3) {
					moveDir = 1;
					facing = 2;
				} else if (moveDir == 2) {
					moveDir = 4;
					facing = 0;
				} else if (moveDir == 1 || moveDir == 4) {
					finishMove();
				}
				break;

			}

			break;
		case 3:
			switch (rotation) {
			case 0:
				if (moveDir == 4) {
					moveDir = 2;
					facing = 0;
				} else if (moveDir == 1) {
					moveDir = 3;
					facing = 2;
				} else if (moveDir == 2 || moveDir == 3) {
					finishMove();
				}
				break;
			case 1:
				if (moveDir == 3) {
					moveDir = 2;
					facing = 1;
				} else if (moveDir == 1) {
					moveDir = 4;
					facing = 3;
				} else if (moveDir == 2 || moveDir == 4) {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 3) {
					moveDir = 1;
					facing = 2;
				} else if (moveDir == 2) {
					moveDir = 4;
					facing = 0;
				} else if (moveDir == 1 || moveDir == 4) {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 4) {
					moveDir = 1;
					facing = 3;
				} else if (moveDir == 2) {
					moveDir = 3;
					facing = 1;
				} else if (moveDir == 3 || moveDir == 1) {
					finishMove();
				}
				break;

			}

			break;
		case 4:
			switch (rotation) {
			case 0:
				if (moveDir == 3) {
					moveDir = 1;
					facing = 2;
				} else if (moveDir == 2) {
					moveDir = 4;
					facing = 0;
				} else if (moveDir == 1 || moveDir == 4) {
					finishMove();
				}
				break;
			case 1:
				if (moveDir == 4) {
					moveDir = 1;
					facing = 3;
				} else if (moveDir == 2) {
					moveDir = 3;
					facing = 1;
				} else if (moveDir == 1 || moveDir == 3) {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 4) {
					moveDir = 2;
					facing = 0;
				} else if (moveDir == 1) {
					moveDir = 3;
					facing = 2;
				} else if (moveDir == 3 || moveDir == 2) {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 3) {
					moveDir = 2;
					facing = 1;
				} else if (moveDir == 1) {
					moveDir = 4;
					facing = 3;
				} else {
					finishMove();
				}
				break;

			}

			break;
		case 5:
			switch (rotation) {
			case 0:
				if (moveDir == 4) {
					moveDir = 1;
					facing = 3;
				} else if (moveDir == 2) {
					moveDir = 3;
					facing = 1;
				} else {
					finishMove();
				}
				break;
			case 1:
				if (moveDir == 3) {
					moveDir = 1;
					facing = 2;
				} else if (moveDir == 2) {
					moveDir = 4;
					facing = 0;
				} else {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 3) {
					moveDir = 2;
					facing = 1;
				} else if (moveDir == 1) {
					moveDir = 4;
					facing = 3;
				} else {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 4) {
					moveDir = 2;
					facing = 0;
				} else if (moveDir == 1) {
					moveDir = 3;
					facing = 2;
				} else {
					finishMove();
				}
				break;

			}
			break;
		case 6:
			// Starts the mini game. The cell is cleared and the slide stops, with the direction
			// kept in lastDir so a failed game can resume it. The four icons start 20, 30, 40 and
			// 50 steps from the centre.
			lastDir = moveDir;
			moveDir = 0;
			grid[cursorRow][cursorCol] = 0;
			for (int i = 0; i < randomDirs.length; i++) {
				randomDirs[i] = (byte) (Math.abs(TombCanvas.random.nextInt()) % 4);
			}
			animX = (short) ((TombCanvas.SCREEN_WIDTH - miniRects[4][2]) / 2 + 15);
			doneMask = 0;
			frameTimers[0] = 20;
			frameTimers[1] = 30;
			frameTimers[2] = 40;
			frameTimers[3] = 50;
			inMiniGame = true;
			break;
		case 7:
			// Adds 10 air, capped at 83: 78 becomes 83. Crossing from 20 or below to above 20, as
			// 15 becomes 25 does, rebuilds the green bar. The cell is used up and the slide
			// continues.
			short temp = airLeft;
			airLeft = (short) ((airLeft + 10 > 83) ? 83 : airLeft + 10);
			if (temp <= 20 && airLeft > 20) {
				barPixels = null;
				barPixels = RoundedFrame.buildMaskPixels(255, 166, 5, 4, 0x4ddb50, 0x4ddb50);
			}
			grid[cursorRow][cursorCol] = 0;
			break;
		case 8:
			// Queues a jump to the first other cell of group 8. A group with only this cell queues
			// nothing, and the slide simply continues.
			if (pendingMove) {
				pendingMove = false;
			} else {
				for (int i = 0; i < pieceRows[levelIndex][8].length; i++) {
					if (pieceRows[levelIndex][8][i] - 1 == cursorRow && pieceCols[levelIndex][8][i] - 1 == cursorCol)
						continue;
					targetRow = (byte) (pieceRows[levelIndex][8][i] - 1);
					targetCol = (byte) (pieceCols[levelIndex][8][i] - 1);
					lastDir = moveDir;
					moveDir = 0;
					pendingMove = true;
					break;
				}
			}
			break;
		case 9:
			if (pendingMove) {
				pendingMove = false;
			} else {
				for (int i = 0; i < pieceRows[levelIndex][9].length; i++) {
					if (pieceRows[levelIndex][9][i] - 1 == cursorRow && pieceCols[levelIndex][9][i] - 1 == cursorCol)
						continue;
					targetRow = (byte) (pieceRows[levelIndex][9][i] - 1);
					targetCol = (byte) (pieceCols[levelIndex][9][i] - 1);
					lastDir = moveDir;
					moveDir = 0;
					pendingMove = true;
					break;
				}
			}
			break;
		case 10:
			if (pendingMove) {
				pendingMove = false;
			} else {
				for (int i = 0; i < pieceRows[levelIndex][10].length; i++) {
					if (pieceRows[levelIndex][10][i] - 1 == cursorRow && pieceCols[levelIndex][10][i] - 1 == cursorCol)
						continue;
					targetRow = (byte) (pieceRows[levelIndex][10][i] - 1);
					targetCol = (byte) (pieceCols[levelIndex][10][i] - 1);
					lastDir = moveDir;
					moveDir = 0;
					pendingMove = true;
					break;
				}
			}
			break;
		case 12:
			// A group 12 switch entered from its trigger side (direction 2 at rotations 0 and 1,
			// direction 1 at 2 and 3) turns every group 11 cell into 24, which drawPiece animates
			// and then clears. It also replaces the switch with 20 or 26. Entry from any direction
			// then ends the move like a wall.
			switch (rotation) {
			case 0:
				if (moveDir == 2) {
					// On level 54, this switch opens only entry 2 of group 11, and only when it is
					// the switch stored in entry 0 of group 12.
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][12][0] - 1 && cursorCol == pieceCols[levelIndex][12][0] - 1) {
							grid[pieceRows[levelIndex][11][2] - 1][pieceCols[levelIndex][11][2] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 20;
					finishMove();
				} else {
					finishMove();
				}
				// Tutorial levels keep rotation 0, so only the rotation 0 branch advances the demo
				// script after the stop.
				if (levelKind == TombCanvas.STATE_TUTORIAL && phase == PHASE_INTRO) {
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;
				}
				break;
			case 1:
				if (moveDir == 2) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][12][0] - 1 && cursorCol == pieceCols[levelIndex][12][0] - 1) {
							grid[pieceRows[levelIndex][11][2] - 1][pieceCols[levelIndex][11][2] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 20;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 1) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][12][0] - 1 && cursorCol == pieceCols[levelIndex][12][0] - 1) {
							grid[pieceRows[levelIndex][11][2] - 1][pieceCols[levelIndex][11][2] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 26;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 1) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][12][0] - 1 && cursorCol == pieceCols[levelIndex][12][0] - 1) {
							grid[pieceRows[levelIndex][11][2] - 1][pieceCols[levelIndex][11][2] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 26;
					finishMove();
				} else {
					finishMove();
				}
				break;

			}

			break;
		case 13:
			// Group 13 triggers on direction 3 at rotations 0 and 3 and on direction 4 at 1 and 2,
			// then leaves 21 or 30 behind. On level 54, its entries 0 and 1 open group 11 entries
			// 0 and 1 respectively.
			switch (rotation) {
			case 0:
				if (moveDir == 3) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][13][0] - 1 && cursorCol == pieceCols[levelIndex][13][0] - 1) {
							grid[pieceRows[levelIndex][11][0] - 1][pieceCols[levelIndex][11][0] - 1] = 24;
						} else if (cursorRow == pieceRows[levelIndex][13][1] - 1 && cursorCol == pieceCols[levelIndex][13][1] - 1) {
							grid[pieceRows[levelIndex][11][1] - 1][pieceCols[levelIndex][11][1] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 21;
					finishMove();
				} else {
					finishMove();
				}
				if (levelKind == TombCanvas.STATE_TUTORIAL && phase == PHASE_INTRO) {
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;
				}
				break;
			case 1:
				if (moveDir == 4) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][13][0] - 1 && cursorCol == pieceCols[levelIndex][13][0] - 1) {
							grid[pieceRows[levelIndex][11][0] - 1][pieceCols[levelIndex][11][0] - 1] = 24;
						} else if (cursorRow == pieceRows[levelIndex][13][1] - 1 && cursorCol == pieceCols[levelIndex][13][1] - 1) {
							grid[pieceRows[levelIndex][11][1] - 1][pieceCols[levelIndex][11][1] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 30;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 4) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][13][0] - 1 && cursorCol == pieceCols[levelIndex][13][0] - 1) {
							grid[pieceRows[levelIndex][11][0] - 1][pieceCols[levelIndex][11][0] - 1] = 24;
						} else if (cursorRow == pieceRows[levelIndex][13][1] - 1 && cursorCol == pieceCols[levelIndex][13][1] - 1) {
							grid[pieceRows[levelIndex][11][1] - 1][pieceCols[levelIndex][11][1] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 30;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 3) {
					if (levelIndex == 54) {
						if (cursorRow == pieceRows[levelIndex][13][0] - 1 && cursorCol == pieceCols[levelIndex][13][0] - 1) {
							grid[pieceRows[levelIndex][11][0] - 1][pieceCols[levelIndex][11][0] - 1] = 24;
						} else if (cursorRow == pieceRows[levelIndex][13][1] - 1 && cursorCol == pieceCols[levelIndex][13][1] - 1) {
							grid[pieceRows[levelIndex][11][1] - 1][pieceCols[levelIndex][11][1] - 1] = 24;
						}
					} else {
						for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
							grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
						}
					}
					grid[cursorRow][cursorCol] = 21;
					finishMove();
				} else {
					finishMove();
				}
				if (levelKind == TombCanvas.STATE_TUTORIAL && phase == PHASE_INTRO) {
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;
				}
				break;

			}

			break;
		case 14:
			// Group 14 triggers on direction 1 at rotations 0 and 1, leaving 22, and on direction
			// 2 at rotations 2 and 3, leaving 28. It opens all of group 11 on every level.
			switch (rotation) {
			case 0:
				if (moveDir == 1) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 22;
					finishMove();
				} else {
					finishMove();
				}
				if (levelKind == TombCanvas.STATE_TUTORIAL && phase == PHASE_INTRO) {
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;
				}
				break;
			case 1:
				if (moveDir == 1) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 22;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 2) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 28;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 2) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 28;
					finishMove();
				} else {
					finishMove();
				}
				break;

			}

			break;
		case 15:
			// Group 15 triggers on direction 4 at rotations 0 and 3, leaving 23, and on direction
			// 3 at rotations 1 and 2, leaving 32.
			switch (rotation) {
			case 0:
				if (moveDir == 4) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 23;
					finishMove();
				} else {
					finishMove();
				}
				if (levelKind == TombCanvas.STATE_TUTORIAL && phase == PHASE_INTRO) {
					turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					progress[levelIndex - 55]++;
				}
				break;
			case 1:
				if (moveDir == 3) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 32;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 2:
				if (moveDir == 3) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 32;
					finishMove();
				} else {
					finishMove();
				}
				break;
			case 3:
				if (moveDir == 4) {
					for (int i = 0; i < pieceRows[levelIndex][11].length; i++) {
						grid[pieceRows[levelIndex][11][i] - 1][pieceCols[levelIndex][11][i] - 1] = 24;
					}
					grid[cursorRow][cursorCol] = 23;
					finishMove();
				} else {
					finishMove();
				}
				break;

			}

			break;
		case 16:
			// The cell is consumed and the next four mirrored presses in a new direction are
			// charged against fogCharges. The slide continues.
			grid[cursorRow][cursorCol] = 0;
			fogCharges = 4;
			break;
		case 17:
			// Passable once: the cell becomes 25, which blocks the next entry. The slide goes on
			// through it this time.
			grid[cursorRow][cursorCol] = 25;
			break;
		case 18:
			// Ends the level. render handles finished at the end of this frame.
			moveDir = 0;
			finished = true;
			break;
		case 19:
			if (pendingMove) {
				pendingMove = false;
			} else {
				for (int i = 0; i < pieceRows[levelIndex][19].length; i++) {
					if (pieceRows[levelIndex][19][i] - 1 == cursorRow && pieceCols[levelIndex][19][i] - 1 == cursorCol)
						continue;
					targetRow = (byte) (pieceRows[levelIndex][19][i] - 1);
					targetCol = (byte) (pieceCols[levelIndex][19][i] - 1);
					lastDir = moveDir;
					moveDir = 0;
					pendingMove = true;
					break;
				}
			}
			break;
		}
	}

	/**
	 * 按键提示小游戏：绘制移动的按键图标并判定是否按对
	 * 
	 * @param graphics
	 */
	private void drawMiniGame(Graphics graphics) {
		// animState k (a key pressed this frame) scores icon k when its timer is 0 or -1, meaning
		// at the centre or one frame past it. That sets bit k of doneMask and draws the hit image.
		// Timer 0 expects up, 1 down, 2 left and 3 right.
		switch (animState) {
		case 0:
			if (frameTimers[0] == 0 || frameTimers[0] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[2][0], levelRects[2][1], levelRects[2][2],
						levelRects[2][3], graphics, levelImage);
				doneMask |= 1;
			}
			break;
		case 1:
			if (frameTimers[1] == 0 || frameTimers[1] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[2][0], levelRects[2][1], levelRects[2][2],
						levelRects[2][3], graphics, levelImage);
				doneMask |= 2;
			}
			break;
		case 2:
			if (frameTimers[2] == 0 || frameTimers[2] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[2][0], levelRects[2][1], levelRects[2][2],
						levelRects[2][3], graphics, levelImage);
				doneMask |= 4;
			}
			break;
		case 3:
			if (frameTimers[3] == 0 || frameTimers[3] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[2][0], levelRects[2][1], levelRects[2][2],
						levelRects[2][3], graphics, levelImage);
				doneMask |= 8;
			}
			break;
		case 4:
			// With no key pressed, the first unscored icon whose timer sits at -1 shows the miss
			// image. Its timer drops one extra step here, so it passes -1 only once and the miss
			// is not shown again.
			if ((doneMask & 1) == 0 && frameTimers[0] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[3][0], levelRects[3][1], levelRects[3][2],
						levelRects[3][3], graphics, levelImage);
				frameTimers[0]--;
			} else if ((doneMask & 2) == 0 && frameTimers[1] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[3][0], levelRects[3][1], levelRects[3][2],
						levelRects[3][3], graphics, levelImage);
				frameTimers[1]--;
			} else if ((doneMask & 4) == 0 && frameTimers[2] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[3][0], levelRects[3][1], levelRects[3][2],
						levelRects[3][3], graphics, levelImage);
				frameTimers[2]--;
			} else if ((doneMask & 8) == 0 && frameTimers[3] == -1) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[2][2]) / 2, baseY - levelRects[2][3], levelRects[3][0], levelRects[3][1], levelRects[3][2],
						levelRects[3][3], graphics, levelImage);
				frameTimers[3]--;
			}
			break;
		}
		// Icons 0 and 2 come from the right of animX, and icons 1 and 3 from the left, 6 px per
		// timer step: timer 20 puts icon 0 at animX + 120. Once a timer is negative its icon is
		// held at animX, and below -3 it is no longer drawn.
		if (frameTimers[0] >= -3) {
			if (frameTimers[0] >= 0) {
				sprites.drawFrame(graphics, (byte) 16, (byte) 0, animX + frameTimers[0] * 6, baseY + 17);
			} else {
				sprites.drawFrame(graphics, (byte) 16, (byte) 0, animX, baseY + 17);
			}
			frameTimers[0]--;
		}

		if (frameTimers[1] >= -3) {
			if (frameTimers[1] >= 0) {
				sprites.drawFrame(graphics, (byte) 17, (byte) 0, animX - frameTimers[1] * 6, baseY + 17);
			} else {
				sprites.drawFrame(graphics, (byte) 17, (byte) 0, animX, baseY + 17);
			}
			frameTimers[1]--;
		}

		if (frameTimers[2] >= -3) {
			if (frameTimers[2] >= 0) {
				sprites.drawFrame(graphics, (byte) 19, (byte) 0, animX + frameTimers[2] * 6, baseY + 17);
			} else {
				sprites.drawFrame(graphics, (byte) 19, (byte) 0, animX, baseY + 17);
			}
			frameTimers[2]--;
		}

		if (frameTimers[3] >= -3) {
			if (frameTimers[3] >= 0) {
				sprites.drawFrame(graphics, (byte) 18, (byte) 0, animX - frameTimers[3] * 6, baseY + 17);
			} else {
				sprites.drawFrame(graphics, (byte) 18, (byte) 0, animX, baseY + 17);
			}

		}
		// Timer 3 counts down every frame, even after its icon stops drawing, and serves as the
		// game's clock.
		frameTimers[3]--;
		// On a frame with a key press, the strip is drawn from miniRects row 5 instead of row 4,
		// and animState goes back to 4.
		if (animState == 4) {
			game.drawImageRegion((TombCanvas.SCREEN_WIDTH - miniRects[4][2]) / 2, baseY, miniRects[4][0], miniRects[4][1], miniRects[4][2], miniRects[4][3], graphics, miniImage);
		} else {
			game.drawImageRegion((TombCanvas.SCREEN_WIDTH - miniRects[5][2]) / 2, baseY, miniRects[5][0], miniRects[5][1], miniRects[5][2], miniRects[5][3], graphics, miniImage);
			animState = 4;
		}
		// Timer 3 starts at 50, so without a miss on icon 3 the result shows after 58 frames and
		// the game closes after 67. A failed game resumes the slide in lastDir through the
		// now-empty cell, and a won game leaves the cursor at rest there.
		if (frameTimers[3] < -7) {
			if (doneMask == 0xF) {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[0][2]) / 2, baseY - levelRects[0][3], levelRects[0][0], levelRects[0][1], levelRects[0][2],
						levelRects[0][3], graphics, levelImage);
			} else {
				game.drawImageRegion((TombCanvas.SCREEN_WIDTH - levelRects[0][2]) / 2, baseY - levelRects[1][3], levelRects[1][0], levelRects[1][1], levelRects[1][2],
						levelRects[1][3], graphics, levelImage);
			}
			if (frameTimers[3] <= -17) {
				inMiniGame = false;
				if (doneMask != 0xF)
					moveDir = lastDir;
			}
		}
	}

	/**
	 * Draws the cursor sprite for facing with a small offset per pose. While fogCharges is set, a
	 * six-frame overlay is added on top.
	 */
	private void drawCursor(Graphics graphics) {
		switch (facing) {
		case 0:
			sprites.drawFrame(graphics, facing, (byte) 0, boardOriginX - 3 + 11 * cursorRow, boardOriginY - 1 + 11 * cursorCol);
			break;
		case 1:
			sprites.drawFrame(graphics, facing, (byte) 0, boardOriginX + 1 + 11 * cursorRow, boardOriginY - 1 + 11 * cursorCol);
			break;
		case 2:
			sprites.drawFrame(graphics, facing, (byte) 0, boardOriginX + 2 + 11 * cursorRow, boardOriginY + 2 + 11 * cursorCol);
			break;
		case 3:
			sprites.drawFrame(graphics, facing, (byte) 0, boardOriginX - 2 + 11 * cursorRow, boardOriginY + 1 + 11 * cursorCol);
			break;

		}
		if (fogCharges != 0) {
			sprites.drawFrame(graphics, (byte) 14, (byte) (frameTick % 6), boardOriginX - 2 + 11 * cursorRow, boardOriginY + 1 + 11 * cursorCol);
		}
	}

	/**
	 * Maps a cell value to a sprite, with frameTick % n picking the frame of animated ones. The
	 * groups whose behaviour depends on rotation also swap sprites with it.
	 */
	private void drawPiece(Graphics g, byte piece, byte row, byte col) {
		switch (piece) {
		case 1:
			sprites.drawFrame(g, (byte) 20, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 2:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 6, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 7, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 11, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 5, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 3:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 10, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 9, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 5, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 11, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 4:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 8, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 11, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 7, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 9, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 5:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 4, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 5, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 9, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 7, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 6:
			// This sprite is nudged 1 px right and 1 px up from the cell origin.
			sprites.drawFrame(g, (byte) 21, (byte) 0, pieceOriginX + 11 * row + 1, boardOriginY + 11 * col - 1);
			break;
		case 7:
			sprites.drawFrame(g, (byte) 13, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			sprites.drawFrame(g, (byte) 12, (byte) (frameTick % 8), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 8:
			sprites.drawFrame(g, (byte) 24, (byte) (frameTick % 8), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 9:
			sprites.drawFrame(g, (byte) 25, (byte) (frameTick % 8), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 10:
			sprites.drawFrame(g, (byte) 23, (byte) (frameTick % 8), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 11:
			sprites.drawFrame(g, (byte) 38, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 12:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 29, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 29, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 27, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 27, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 13:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 33, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 31, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 31, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 33, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 14:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 27, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 27, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 29, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 29, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 15:
			switch (rotation) {
			case 0:
				sprites.drawFrame(g, (byte) 31, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 1:
				sprites.drawFrame(g, (byte) 33, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 2:
				sprites.drawFrame(g, (byte) 33, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			case 3:
				sprites.drawFrame(g, (byte) 31, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
				break;
			}
			break;
		case 16:
			sprites.drawFrame(g, (byte) 15, (byte) (frameTick % 12), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 17:
			sprites.drawFrame(g, (byte) 36, (byte) (frameTick % 4), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 18:
			sprites.drawFrame(g, (byte) 34, (byte) (frameTick % 12), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 19:
			sprites.drawFrame(g, (byte) 22, (byte) (frameTick % 8), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 20:
			sprites.drawFrame(g, (byte) 28, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 21:
			sprites.drawFrame(g, (byte) 32, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 22:
			sprites.drawFrame(g, (byte) 26, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 23:
			sprites.drawFrame(g, (byte) 30, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		case 24:
			// Value 24 clears its own cell on the last of its six frames (frameTick % 6 == 5), so
			// an opened group 11 cell disappears within six frames.
			sprites.drawFrame(g, (byte) 37, (byte) (frameTick % 6), pieceOriginX + 11 * row, boardOriginY + 11 * col);
			if (frameTick % 6 == 5) {
				grid[row][col] = 0;
			}
			break;
		case 25:
			sprites.drawFrame(g, (byte) 35, (byte) 0, pieceOriginX + 11 * row, boardOriginY + 11 * col);
			break;
		}
	}

	/**
	 * Drops only the background and role images. pickBackground and loadRole must run again before
	 * render or the intro box use them.
	 */
	public void releaseImages() {
		if (backgrounds != null) {
			backgrounds[0] = null;
			backgrounds[1] = null;
		}
		backgrounds = null;
		background = null;
		roleImage = null;
	}

	/**
	 * Stops TombCanvas.sound and drops most of this level's arrays and images; stageImage,
	 * stageRects, miniImage and miniRects are kept. render and onKey must not run afterwards,
	 * since grid, sprites and the tables are gone.
	 */
	public void dispose() {
		TombCanvas.sound.stop();
		roleImage = null;
		barPixels = null;
		backgrounds = null;
		background = null;
		pool = null;
		sprites = null;
		grid = null;
		lines = null;
		endImage = null;
		endRects = null;
		randomDirs = null;
		frameTimers = null;
		levelImage = null;
		levelRects = null;
		progress = null;
		pieceRows = null;
		pieceCols = null;
	}

	public void onKey(int keyCode) {
		// During play the mini game takes the four direction keys and only records animState.
		// drawMiniGame scores the key on the next frame.
		if (inMiniGame && phase != PHASE_INTRO) {
			switch (keyCode) {
			case TombCanvas.KEY_DOWN:
			case TombCanvas.KEY_8:
				animState = 1;
				break;
			case TombCanvas.KEY_RIGHT:
			case TombCanvas.KEY_6:
				animState = 3;
				break;
			case TombCanvas.KEY_LEFT:
			case TombCanvas.KEY_4:
				animState = 2;
				break;
			case TombCanvas.KEY_UP:
			case TombCanvas.KEY_2:
				animState = 0;
				break;
			}
		} else {
			switch (phase) {
			case PHASE_INTRO:
				switch (keyCode) {
				// Skipping a level is allowed only in the tutorial while in the intro. It starts
				// the exit transition from 150.
				case TombCanvas.KEY_SOFT_RIGHT:
					if (levelKind == TombCanvas.STATE_TUTORIAL) {
						transitionTimer = 150;
						phase = PHASE_TRANSITION;
						transitionStep = 2;
						moveDir = 0;
					}
					break;
				case TombCanvas.KEY_SOFT_LEFT:
					game.setNextState(TombCanvas.STATE_IN_GAME_MENU);
					break;
				// Leaves the intro for play from a clean start: the cursor is back on the start
				// cell and every table group is written back into grid.
				case TombCanvas.KEY_SELECT:
					inMiniGame = false;
					resetCursor();
					frameTick = 0;
					finished = false;
					failed = false;
					for (int i = 1; i < pieceRows[levelIndex].length; i++) {
						for (int j = 0; j < pieceRows[levelIndex][i].length; j++) {
							grid[pieceRows[levelIndex][i][j] - 1][pieceCols[levelIndex][i][j] - 1] = (byte) i;
						}
					}
					phase = PHASE_PLAY;
					break;
				case TombCanvas.KEY_DOWN:
				case TombCanvas.KEY_8:
					// Keeps scrollIndex between 0 and pageCount - 1.
					if (scrollIndex < pageCount - 1)
						scrollIndex++;
					break;
				case TombCanvas.KEY_UP:
				case TombCanvas.KEY_2:
					if (scrollIndex > 0)
						scrollIndex--;
					break;
				default:
					break;
				}
				break;
			case PHASE_PLAY:
				switch (keyCode) {
				// Skipping during play works in the tutorial and free modes. Survival and greedy
				// ignore it.
				case TombCanvas.KEY_SOFT_RIGHT:
					if (levelKind == TombCanvas.STATE_TUTORIAL) {
						transitionTimer = 150;
						phase = PHASE_TRANSITION;
						transitionStep = 2;
					} else if (levelKind == TombCanvas.STATE_FREE) {
						transitionTimer = 150;
						phase = PHASE_TRANSITION;
						transitionStep = 2;
					}
					break;
				case TombCanvas.KEY_SOFT_LEFT:
					game.setNextState(TombCanvas.STATE_IN_GAME_MENU);
					break;
				case TombCanvas.KEY_SELECT:
					// In the tutorial, select switches back to the scripted demo, restarting its
					// script from the first entry.
					if (levelKind == TombCanvas.STATE_TUTORIAL) {
						phase = PHASE_INTRO;
						progress[levelIndex - 55] = 0;
						turnFacing(keySequence[levelIndex - 55][progress[levelIndex - 55]]);
					}
					break;
				case TombCanvas.KEY_DOWN:
				case TombCanvas.KEY_8:
					// Direction keys are ignored while the cursor slides. With fogCharges set,
					// each key maps to the opposite direction (DOWN gives 1 instead of 2), and a
					// charge is spent only when that direction differs from lastDir.
					if (moveDir != 0)
						break;
					if (fogCharges != 0) {
						turnFacing((byte) 1);
						if (lastDir != moveDir)
							fogCharges--;
					} else {
						turnFacing((byte) 2);
					}
					break;
				case TombCanvas.KEY_RIGHT:
				case TombCanvas.KEY_6:
					if (moveDir != 0)
						break;
					if (fogCharges != 0) {
						turnFacing((byte) 3);
						if (lastDir != moveDir)
							fogCharges--;
					} else {
						turnFacing((byte) 4);
					}
					break;
				case TombCanvas.KEY_LEFT:
				case TombCanvas.KEY_4:
					if (moveDir != 0)
						break;
					if (fogCharges != 0) {
						turnFacing((byte) 4);
						if (lastDir != moveDir)
							fogCharges--;
					} else {
						turnFacing((byte) 3);
					}
					break;
				case TombCanvas.KEY_UP:
				case TombCanvas.KEY_2:
					if (moveDir != 0)
						break;
					if (fogCharges != 0) {
						turnFacing((byte) 2);
						if (lastDir != moveDir)
							fogCharges--;
					} else {
						turnFacing((byte) 1);
					}

					break;
				}
			default:
				break;
			}
		}
	}

	/**
	 * Key releases have no effect.
	 */
	public void onKeyReleased(int keyCode) {
		switch (keyCode) {
		}
	}

	/**
	 * Needed by drawTextBox in the non-tutorial modes. A load error is printed and leaves
	 * roleImage null.
	 */
	public void loadRole() {
		try {
			roleImage = Image.createImage("/role.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the background index without loading images. pickBackground is what creates them.
	 */
	public void setBgIndex(byte bgIndex) {
		this.bgIndex = bgIndex;
	}

	public byte getBgIndex() {
		return bgIndex;
	}

}
