/*
 * Stand-in for the Nokia UI API (com.nokia.mid.sound), which no registry
 * serves: told when a Sound starts and stops.
 */
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound sound, int event);
}
