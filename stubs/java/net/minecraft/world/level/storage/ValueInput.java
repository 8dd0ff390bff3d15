/* Plain stand-in for Minecraft's ValueInput: not the real class. */
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

public interface ValueInput {
    Optional<ValueInput> child(String key);

    Optional<ValueInputList> childrenList(String key);

    Optional<Integer> getInt(String key);

    boolean getBooleanOr(String key, boolean defaultValue);

    <T> Optional<T> read(MapCodec<T> codec);

    /**
     * Bare Iterable; the game's adds stream and isEmpty.
     */
    interface ValueInputList extends Iterable<ValueInput> {
    }
}
