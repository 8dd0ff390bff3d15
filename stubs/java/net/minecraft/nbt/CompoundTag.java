/* Plain stand-in for Minecraft's CompoundTag: not the real class. It holds string values only, which
   is all the mod stores; its text form is a JSON object. */
package net.minecraft.nbt;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class CompoundTag {
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<TreeMap<String, String>>() { }.getType();

    private final TreeMap<String, String> strings = new TreeMap<>();

    public static CompoundTag parse(String json) {
        CompoundTag tag = new CompoundTag();
        Map<String, String> read = GSON.fromJson(json, MAP_TYPE);
        // Input that Gson reads as null gives an empty tag rather than an error.
        if (read != null) tag.strings.putAll(read);
        return tag;
    }

    public Optional<String> getString(String key) {
        return Optional.ofNullable(strings.get(key));
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public boolean isEmpty() {
        return strings.isEmpty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.strings.putAll(strings);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && strings.equals(other.strings);
    }

    @Override
    public int hashCode() {
        return strings.hashCode();
    }

    @Override
    public String toString() {
        return GSON.toJson(strings);
    }
}
