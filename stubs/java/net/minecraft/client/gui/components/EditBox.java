/* Plain stand-in for Minecraft's EditBox: not the real class. Typing inserts at the caret, the
   left and right arrow keys move it, and Backspace removes the character before it. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private String suggestion;
    private int maxLength = 32;
    private boolean editable = true;
    private boolean focused;
    private int cursor;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    /**
     * Ignored here: the box never draws a border or background, while Minecraft's draws them
     * unless turned off.
     */
    public void setBordered(boolean bordered) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        cursor = Math.min(cursor, value.length());
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = this.value.length();
    }

    public String getValue() {
        return value;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Only Backspace and the left and right arrows are handled; Minecraft's box also handles
     * Delete, Home, End, selection and the clipboard.
     */
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !focused || !editable) return false;
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        if (!visible || !focused || !editable) return false;
        int codepoint = event.codepoint();
        if (codepoint < 32 || codepoint == 127) return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + Character.toString(codepoint) + value.substring(cursor);
            cursor += Character.charCount(codepoint);
        }
        return true;
    }

    /** The text, or the grey suggestion while there is none. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        // The suggestion shows only while the text is empty; Minecraft's draws it after the text
        // whenever the caret is at the end.
        boolean hint = value.isEmpty() && suggestion != null && !suggestion.isEmpty();
        graphics.text(font, Component.literal(hint ? suggestion : value), getX(), getY(), hint ? 0xFF808080 : 0xFFFFFFFF);
    }
}
