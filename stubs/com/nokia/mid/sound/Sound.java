/*
 * Stand-in for the Nokia UI API (com.nokia.mid.sound), which no registry
 * serves: the phone's tone player, a device the host does not have. It sounds
 * nothing, but keeps the state its callers read: play starts and, having
 * nothing to sound, stops again, telling the listener each time.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_STOPPED = 0;
    public static final int SOUND_PLAYING = 1;
    public static final int FORMAT_TONE = 1;

    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
    }

    /**
     * This stops at once, unlike Nokia's Sound, which sounds the tone.
     */
    public void play(int loop) {
        changeState(SOUND_PLAYING);
        changeState(SOUND_STOPPED);
    }

    public void stop() {
        changeState(SOUND_STOPPED);
    }

    private void changeState(int newState) {
        state = newState;
        if (listener != null) {
            listener.soundStateChanged(this, newState);
        }
    }
}
