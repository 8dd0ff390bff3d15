/* Plain stand-in for Minecraft's ValueOutput: not the real class. */
package net.minecraft.world.level.storage;

import com.mojang.serialization.MapCodec;

public interface ValueOutput {
    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    <T> void store(MapCodec<T> codec, T value);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
