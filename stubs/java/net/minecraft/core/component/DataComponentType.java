/* Plain stand-in for Minecraft's DataComponentType: not the real class. Each type carries a small
   string codec, used for both the network and the save data. */
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class DataComponentType<T> {
    private final Identifier id;
    private final Function<T, String> writer;
    private final Function<String, T> reader;

    DataComponentType(Identifier id, Function<T, String> writer, Function<String, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    public Identifier id() {
        return id;
    }

    public String write(Object value) {
        @SuppressWarnings("unchecked") T typed = (T) value;
        return writer.apply(typed);
    }

    public T read(String text) {
        return reader.apply(text);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
