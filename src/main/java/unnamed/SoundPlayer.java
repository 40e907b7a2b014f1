/*
 * Wraps one tone-format clip loaded from a numbered resource and plays it once or looped. Static
 * fields hold a global volume and the clip currently playing. A loaded instance registers itself
 * as its clip's listener, so play and stop events update the shared playingSound, and starting any
 * clip first stops whichever one is playing.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

public class SoundPlayer implements SoundListener {
    /*
     * Max allowed volume
     *
     */
    public static int maxVolume = 255;

    /*
     * Types of sounds
     *
     */
    public static byte KIND_MUSIC = 1;
    public static byte KIND_SFX = 3;
    public static byte KIND_VOICE = 2;
    public static byte KIND_AMBIENT = 4;

    /*
     * Internal members
     *
     */
    private static Sound playingSound = null;

    /*
     * Volume
     *
     */
    public static int volume = 255;

    /*
     * Sound
     *
     */
    private Sound sound;

    /* *************************************************************************
     * Constructor 
     * *************************************************************************/
    public SoundPlayer(int index) {
        DataInputStream inputReader = null;

        try {
            // The resource holds a 4-byte big-endian length followed by that many bytes of tone
            // data; any failure while reading leaves sound null, and canPlay then refuses every
            // later play.
            inputReader = new DataInputStream(getClass().getResourceAsStream("/s" + index));

            byte[] soundBuffer = new byte[inputReader.readInt()];
            inputReader.read(soundBuffer);

            sound = new Sound(soundBuffer, Sound.FORMAT_TONE);
            sound.setSoundListener(this);
        } catch (Exception ex) {
            sound = null;
        }

        // Closing sits outside the first try so it is attempted after a failed read too; errors
        // here are ignored.
        try {
            inputReader.close();
        } catch (Exception ex) {
        }

        inputReader = null;
    }

    /* *************************************************************************
     * Local Methods
     * *************************************************************************/
    public static void stopPlaying() {
        if (playingSound == null) {
            return;
        }

        // Only a clip reported as playing is stopped; if stopping fails the reference is dropped,
        // so later calls do not retry it.
        if (playingSound.getState() != Sound.SOUND_PLAYING) {
            return;
        }

        try {
            playingSound.stop();
        } catch (Exception ex) {
            playingSound = null;
        }
    }

    private boolean canPlay() {
        if (sound == null) {
            return false;
        }

        // A clip that is not stopped, such as one still playing, is not restarted; the call is
        // ignored.
        if (sound.getState() != Sound.SOUND_STOPPED) {
            return false;
        }

        // volume is clamped here rather than where it is set: 300 becomes 255, and 0 or below
        // mutes by refusing playback.
        if (volume > maxVolume) {
            volume = maxVolume;
        }

        if (volume <= 0) {
            return false;
        }

        // Only one clip plays at a time: whichever clip last reported playing is stopped before
        // this one starts.
        stopPlaying();

        sound.setGain(volume);

        return true;
    }

    /* *************************************************************************
     * Public Methods
     * *************************************************************************/
    /*
     * Start playback with loop count 0: it repeats until stopped
     *
     */
    public void playLooped() {
        if (canPlay() == false) {
            return;
        }

        try {
            sound.play(0);
        } catch (Exception ex) {
        }
    }

    /*
     * Sound state changed
     *
     */
    public void soundStateChanged(Sound sound, int event) {
        switch (event) {
            case Sound.SOUND_PLAYING:
                // These events set and clear the shared playingSound, so it follows whichever
                // instance's clip changed state last.
                playingSound = sound;
                break;
            case Sound.SOUND_STOPPED:
                playingSound = null;
                break;
        }
    }

    /*
     * Start playback with loop count 1: it plays once
     *
     */
    public void playOnce() {
        if (canPlay() == false) {
            return;
        }

        try {
            sound.play(1);
        } catch (Exception ex) {
        }
    }
}
