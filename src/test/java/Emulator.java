import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the Tumulus MIDlet in MicroEmulator's headless host, presses keys as
 * the emulator sends them and reads the game's fields by reflection (the game
 * is loaded by the emulator's own MIDlet class loader).
 */
public class Emulator {
	/**
	 * Key codes as the emulator's device sends them for the soft keys, select and the arrows.
	 */
	public static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20, UP = -1, DOWN = -6, KEY_LEFT = -2, KEY_RIGHT = -5;
	/**
	 * Values of the canvas's byte field "state"; state() widens it to int, so waitFor compares
	 * these as ints.
	 */
	public static final int SOUND_PROMPT = 0xb, TITLE = 0x1, MAIN_MENU = 0x2, MODE_MENU = 0x3, HELP = 0x4, SETTINGS = 0x5, ABOUT = 0x6,
			RECORDS = 0x7, GAME = 0x8, IN_GAME_MENU = 0x10, QUIT_CONFIRM = 0x11, NEW_OR_CONTINUE = 0x13, NAME_ENTRY = 0x14, GAME_OVER = 0x15;

	public static Object midlet;
	public static Object canvas;
	private static MIDlet placeholder;

	/**
	 * MicroEmulator looks an image up through its current MIDlet and, under Java 17, finds none while there is no current
	 * MIDlet. The game's thread loads the splash while the host is still starting Tumulus, so this MIDlet, of the tests'
	 * own class loader, is current until the host makes Tumulus current. It refuses to be destroyed: the host would
	 * otherwise drop it as the previous MIDlet before it starts Tumulus (and logs that refusal).
	 */
	static class Placeholder extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
			throw new MIDletStateChangeException("stays current until Tumulus starts");
		}
	}

	/** Starts the host with the project's device; the RMS is kept in memory unless rms is "file". */
	public static void start(String rms) throws Exception {
		// Cleared so that a second start waits for the new Tumulus and not the canvas of the
		// previous one (ExitTest starts twice).
		canvas = null;
		// a MIDlet belongs to the thread that makes it: make the placeholder in a thread of its own
		Thread maker = new Thread(() -> placeholder = new Placeholder());
		maker.start();
		maker.join();
		// Made current before the host starts, so the splash loaded on the game's thread finds a
		// current MIDlet.
		MIDletBridge.setCurrentMIDlet(placeholder);
		Thread host = new Thread(() -> Headless.main(new String[] { "--device", "device/tumulus.xml", "--rms", rms, "Tumulus" }));
		// Daemon, so the host thread does not keep the JVM alive after the tests end.
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 20000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Polled until the host has replaced the placeholder with Tumulus and Tumulus has set
			// its canvas, for at most 20 s.
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && midlet.getClass().getName().equals("Tumulus"))
				canvas = get(midlet, "canvas");
		}
		if (canvas == null)
			throw new AssertionError("the MIDlet did not start");
	}

	/** Starts the game and answers the sound prompt, then waits for the main menu. */
	public static void toMainMenu(String rms) throws Exception {
		start(rms);
		waitFor(SOUND_PROMPT);
		press(SOFT_LEFT);
		waitFor(TITLE);
		press(SELECT);
		waitFor(MAIN_MENU);
	}

	/** From the main menu, opens the mode menu's entry (0 greedy, 1 free, 2 survival, 3 tutorial). */
	public static void openMode(int entry) throws Exception {
		press(SELECT);
		waitFor(MODE_MENU);
		for (int i = 0; i < entry; i++)
			press(DOWN);
		// The mode menu's cursor starts at 6: entry 0 is 6, entry 3 is 9. Waiting for it ensures
		// every DOWN was handled before SELECT.
		waitFor(canvas, "menuCursor", (byte) (6 + entry));
		press(SELECT);
	}

	public static Object scene() {
		return get(canvas, "gameScene");
	}

	/** Waits until the tomb shows its text box, then lets the player dig. */
	public static void play() throws Exception {
		waitFor(GAME);
		// Phase 1 shows the text box; SELECT moves it to phase 2, where the digger takes keys.
		waitFor(scene(), "phase", (byte) 1);
		press(SELECT);
		waitFor(scene(), "phase", (byte) 2);
	}

	/** Digs in the direction of the key and waits until the digger rests on the cell. */
	public static void dig(int keyCode, int row, int col) throws Exception {
		press(keyCode);
		Object scene = scene();
		// The fields are bytes, so they are compared with Byte boxes; an Integer would never be
		// equal.
		waitUntil("the digger at " + row + "," + col, () -> get(scene, "cursorRow").equals((byte) row) && get(scene, "cursorCol").equals((byte) col)
				&& get(scene, "moveDir").equals((byte) 0));
	}

	/** Escapes from the first tomb (stones, a vent and the exit) by its shortest way. */
	public static void escapeFirstTomb() throws Exception {
		dig(KEY_LEFT, 5, 6);
		dig(DOWN, 5, 9);
		dig(KEY_RIGHT, 11, 9);
		dig(UP, 11, 5);
		dig(KEY_LEFT, 3, 5);
		// The last move reaches the exit, so there is no resting cell to wait for; callers wait
		// for the next tomb.
		press(DOWN);
	}

	public static void press(int keyCode) {
		// Looked up on each press, because the current MIDlet changes between starts.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	public static int state() {
		return ((Byte) get(canvas, "state")).intValue();
	}

	/** Waits, at most 15 s, until the condition holds; the game moves at its own frame rate. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what);
			Thread.sleep(10);
		}
	}

	public static void waitFor(int state) throws InterruptedException {
		waitUntil("state " + state, () -> state() == state);
	}

	/** Waits until the field of the object holds the value. */
	public static void waitFor(Object object, String field, Object value) throws InterruptedException {
		// The value's box must match the field's type exactly (Byte for byte, Short for short), or
		// equals never holds.
		waitUntil(field + " = " + value, () -> value.equals(get(object, field)));
	}

	public static Class<?> gameClass(String name) throws ClassNotFoundException {
		// Game classes must come from the MIDlet class loader; the tests' own loader would give
		// another class or none.
		return Class.forName(name, true, canvas.getClass().getClassLoader());
	}

	public static Object get(Object object, String name) {
		try {
			// A Class reads a static field of that class, so the read passes null as the instance.
			Field field = field(object instanceof Class ? (Class<?>) object : object.getClass(), name);
			return field.get(object instanceof Class ? null : object);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object object, String name, Object value) {
		try {
			// Unlike get, there is no static branch: a Class here would be searched as an instance
			// of Class.
			field(object.getClass(), name).set(object, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the method of that name (static when object is a Class), with the given arguments. */
	public static Object call(Object object, String name, Object... args) {
		Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
		for (Method method : type.getDeclaredMethods()) {
			// The first declared method with this name and argument count is taken; superclass
			// methods are not searched.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(object instanceof Class ? null : object, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// Unwrapped, so the test sees the game's own exception as the cause.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// Walks up the superclasses, so inherited fields are found too.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
