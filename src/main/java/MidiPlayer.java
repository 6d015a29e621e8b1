import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MIDI file from the jar over MMAPI. The volume follows the sound level in
 * GameScreen.soundLevel: 0 off, 1..3 low, middle, high. A file that cannot be opened plays nothing.
 */
public class MidiPlayer {
	// VolumeControl level for sound level 0..3
	private static final int[] VOLUMES = {0, 30, 60, 100};

	private Player player;
	private int count;
	/** The file, and whether the game last told it to play (kept also where no sound device opens). */
	public final String path;
	public boolean playing;

	/** count: how many times play(false) plays the file (the game always gives 1). */
	public MidiPlayer(String path, int count) {
		// count and path are set before the file is opened, so they hold even when no player is
		// made.
		this.count = count;
		this.path = path;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) {
				return;
			}
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}

	/** Plays from the start; loop true repeats until stop(). A stopped player plays again. */
	public void play(boolean loop) {
		// This is set before the null check, so the game's wish is kept even without a sound
		// device.
		playing = true;
		if (player == null) {
			return;
		}
		try {
			// setLoopCount throws IllegalStateException on a started player, so stopping comes
			// first. A loop count of -1 repeats without end.
			player.stop();
			player.setLoopCount(loop ? -1 : count);
			player.setMediaTime(0);
			updateVolume();
			player.start();
		} catch (MediaException e) {
		}
	}

	public void stop() {
		playing = false;
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (MediaException e) {
		}
	}

	public void release() {
		if (player != null) {
			player.close();
			// Setting this to null makes play, stop and updateVolume return early instead of
			// touching a closed player.
			player = null;
		}
	}

	/** Sets the volume from GameScreen.soundLevel (the sound level). */
	public void updateVolume() {
		if (player == null) {
			return;
		}
		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		if (vc != null) {
			// soundLevel must be 0..3, or the array lookup throws.
			vc.setLevel(VOLUMES[GameScreen.soundLevel]);
		}
	}
}
