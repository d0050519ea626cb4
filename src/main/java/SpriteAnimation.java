/*
 * Draws and steps a keyframed sprite cut from one image. Frames are assembled from rectangular
 * parts of the image, and actions are sequences of timed frames that also move the sprite. The
 * load methods fill the three tables, which must happen before setAction(). Each render() then
 * draws the current frame, counts a tick and advances frames, switching to the end action after
 * the last frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {

	/**
	 * One row per action, four bytes per frame: frameTable index, duration in renders, x step and
	 * y step; a 12-byte row holds 3 frames.
	 */
	private byte				actionTable[][];
	/**
	 * For each frame, a list of parts given as partTable index, x offset and y offset.
	 */
	private short				frameTable[][][];
	/**
	 * Per part: left, top, width and height of its rectangle within spriteImage.
	 */
	private short				partTable[][];
	private Image				spriteImage;
	private byte				action;
	private byte				actionCount;
	private byte				frame;
	private byte				tick;
	private int					x;
	private int					y;
	private TombCanvas			canvas = null;
	/**
	 * Action started once the current one finishes; defaults to action 0.
	 */
	private byte				endAction = 0;

	public SpriteAnimation(int x, int y, TombCanvas c) {
		this.x = x;
		this.y = y;
		this.canvas = c;
	}

	public SpriteAnimation() {
	}

	public void loadResources(String name) {
		this.actionTable = ResourceReader.readByteMatrix(name + ".act");
		this.frameTable = ResourceReader.readShortCube(name + ".frm");
		this.partTable = ResourceReader.readShortMatrix(name + ".cmu");

		try {
			this.spriteImage = Image.createImage(name + ".png");
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
	}
	
	public void loadResourcesWithImage(String name, Image i) {
		this.spriteImage = i;
		this.actionTable = ResourceReader.readByteMatrix(name + ".act");
		this.frameTable = ResourceReader.readShortCube(name + ".frm");
		this.partTable = ResourceReader.readShortMatrix(name + ".cmu");
	}

	public void setAction(byte actionIndex) {
		this.action = actionIndex;
		// Frame count is the row length over four bytes per frame.
		this.actionCount = (byte) (this.actionTable[this.action].length / 4);
		this.frame = 0;
		this.tick = 0;
	}

	/**
	 * Draws any frame at a given position without changing the animation state.
	 */
	void drawFrame(Graphics g, byte action, byte frame, int x, int y) {
		x = x + this.actionTable[action][frame * 4 + 2];
		y = y + this.actionTable[action][frame * 4 + 3];

		short parts[][] = this.frameTable[this.actionTable[action][frame * 4]];

		for (int p = 0, c = parts.length; p < c; p++) {
			this.drawPart(g, this.spriteImage, this.partTable[parts[p][0]][0], this.partTable[parts[p][0]][1],
				this.partTable[parts[p][0]][2], this.partTable[parts[p][0]][3], x + parts[p][1],
				y + parts[p][2]);
		}
	}

	public void render(Graphics g) {
		// The frame's steps are added to the stored position on every render, so a step of 2 over
		// a 3-tick frame moves the sprite 6 pixels.
		this.x += this.actionTable[this.action][this.frame * 4 + 2];
		this.y += this.actionTable[this.action][this.frame * 4 + 3];

		short parts[][] = this.frameTable[this.actionTable[this.action][this.frame * 4]];

		for (int p = 0, c = parts.length; p < c; p++) {
			drawPart(g, this.spriteImage, this.partTable[parts[p][0]][0], this.partTable[parts[p][0]][1],
				this.partTable[parts[p][0]][2], this.partTable[parts[p][0]][3], this.x + parts[p][1],
				this.y + parts[p][2]);
		}

		this.tick++;

		// A frame lasts as many renders as its duration byte.
		if (this.tick >= this.actionTable[this.action][this.frame * 4 + 1]) {
			this.tick = 0;
			this.frame++;
			if (this.frame >= this.actionCount) {
				// Once we have passed the last frame of the current action, switch to the end action.
				this.setAction(endAction);
			}
		}
	}

	private void drawPart(Graphics g, Image im, int left, int top, int width, int height, int x, int y) {
		// Clipping to the part rectangle and drawing the whole image shifted by the part's left
		// and top leaves only that part visible at x, y; the clip is then reset to the full
		// screen.
		g.setClip(x, y, width, height);
		g.drawImage(im, x - left, y - top, 0);
		g.setClip(0, 0, TombCanvas.SCREEN_WIDTH, TombCanvas.SCREEN_HEIGHT);
	}

	public void setEndAction(byte action) {
		this.endAction = action;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	public byte getAction() {
		return this.action;
	}
}
