/* Plain stand-in for Minecraft's TagValueInput: not the real class. It reads the tree that
   TagValueOutput wrote (numbers may come back as any Number after a round trip through JSON). */
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.MapCodec;

public class TagValueInput implements ValueInput {
    private final Map<String, Object> map;

    /**
     * The game builds this from a CompoundTag through a static create with a problem reporter;
     * this stub wraps a plain map.
     */
    public TagValueInput(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ValueInput> child(String key) {
        return map.get(key) instanceof Map<?, ?> child ? Optional.of(new TagValueInput((Map<String, Object>) child)) : Optional.empty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ValueInputList> childrenList(String key) {
        if (!(map.get(key) instanceof List<?> list)) return Optional.empty();
        List<ValueInput> children = new ArrayList<>();
        for (Object entry : list) {
            if (entry instanceof Map<?, ?> child) children.add(new TagValueInput((Map<String, Object>) child));
        }
        return Optional.of(children::iterator);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return map.get(key) instanceof Number number ? Optional.of(number.intValue()) : Optional.empty();
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return map.get(key) instanceof Boolean value ? value : defaultValue;
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        return codec.decode(map);
    }
}
