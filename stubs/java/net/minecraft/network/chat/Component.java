/* Plain stand-in for Minecraft's Component: not the real class. A component is a literal text or a
   translation key that Language resolves. */
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component translatable(String key) {
        return new Translatable(key);
    }

    static Component empty() {
        return new Literal("");
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }

    record Translatable(String key) implements Component {
        @Override
        public String getString() {
            return Language.getInstance().getOrDefault(key);
        }
    }
}
