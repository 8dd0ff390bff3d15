/* Plain stand-in for Minecraft's TagValueOutput: not the real class. It writes into a tree of maps
   and lists, which the host saves as JSON. */
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.MapCodec;

public class TagValueOutput implements ValueOutput {
    private final Map<String, Object> map;

    public TagValueOutput() {
        this(new LinkedHashMap<>());
    }

    private TagValueOutput(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * The game's buildResult gives a CompoundTag; this stub gives its own live map, so later puts
     * still show in it.
     */
    public Map<String, Object> buildResult() {
        return map;
    }

    @Override
    public ValueOutput child(String key) {
        Map<String, Object> child = new LinkedHashMap<>();
        map.put(key, child);
        return new TagValueOutput(child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        List<Object> list = new ArrayList<>();
        map.put(key, list);
        return () -> {
            Map<String, Object> child = new LinkedHashMap<>();
            list.add(child);
            return new TagValueOutput(child);
        };
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, map);
    }
}
