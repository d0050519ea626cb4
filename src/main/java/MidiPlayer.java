/*
 * Plays a MIDI resource on the MIDP media API, looping it without end until stop() is called.
 * play() tears down any earlier player and stream, opens the named resource, realizes and
 * prefetches a new player, applies the stored volume and starts it. The volume field persists
 * between plays, so a level set earlier is reapplied to each new player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {

	private String mimeType = "audio/midi";
	private boolean enabled = true;
	private short volume = 50;
	private Player player = null;
	private InputStream stream = null;
	private VolumeControl volumeControl = null;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}

	public void play(String midiFile) {

		if (!this.enabled) return;

		boolean started = false;

		// Retry until the player has been started without an exception.
		while (!started) {

			started = true;

			this.stop();

			try {
				this.stream = this.getClass().getResourceAsStream(midiFile);
				// stop() just ran, so player is normally null here and a fresh player is built on
				// the new stream.
				if (this.player == null) {
					this.player = Manager.createPlayer(this.stream, this.mimeType);
				}

				this.player.realize();
				this.player.prefetch();

				// A loop count of -1 makes the player repeat indefinitely.
				this.player.setLoopCount(-1);
				this.volumeControl = (VolumeControl) player.getControl("VolumeControl");
				this.setVolume(volume);

				this.player.start();
			} catch (Exception e) {
				e.printStackTrace();
				started = false;
			}
		}
	}

	public void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.close();
				this.player = null;
			}
			if (this.stream != null) {
				this.stream.close();
				this.stream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request a garbage collection.
		System.gc();
		// Yield the thread.
		Thread.yield();
	}

	/**
	 * Before any play() the control is null, so this only stores the level for play() to apply.
	 */
	public void setVolume(short volume) {
		this.volume = volume;
		if (this.volumeControl != null) {
			this.volumeControl.setLevel(volume);
		}
	}
}
