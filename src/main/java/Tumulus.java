/*
 * MIDlet entry point: the constructor fetches the display, creates the game canvas and publishes
 * itself in the static instance; startApp shows the canvas and destroyApp drops both references
 * before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Tumulus extends MIDlet {
    private Display display = null;
    private TombCanvas canvas = null;
    /**
     * Set in the constructor so other classes can reach the running MIDlet.
     */
    public static Tumulus instance = null;
    
	public Tumulus() {
        this.display = Display.getDisplay(this);
        this.canvas = new TombCanvas();
        instance = this;
    }
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.display = null;
        this.canvas = null;
        this.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(this.canvas);
    }
}
