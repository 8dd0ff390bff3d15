/* Plain stand-in for Minecraft's SoundManager: not the real class. It plays nothing and records what
   it was asked to play, which the host prints. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** The sounds played since the last call. */
    public List<SoundInstance> takePlayed() {
        List<SoundInstance> taken = List.copyOf(played);
        played.clear();
        return taken;
    }
}
