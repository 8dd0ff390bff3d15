/* Plain stand-in for Minecraft's GuiGraphicsExtractor: not the real class. It renders no pixels: it
   records one line per thing drawn, in absolute GUI coordinates, and the tooltips set for the frame. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();
    private int offsetX;
    private int offsetY;
    private int stratum;

    /** Everything drawn this frame, then the tooltips. */
    public List<String> lines() {
        List<String> all = new ArrayList<>(lines);
        all.addAll(tooltips);
        return all;
    }

    /** Moves the origin, as the screen does while it draws its slots. */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void nextStratum() {
        stratum++;
    }

    private void add(String what, int x, int y, String rest) {
        lines.add(what + " @" + (x + offsetX) + "," + (y + offsetY) + rest + (stratum > 0 ? " s" + stratum : ""));
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        add("fill", x0, y0, String.format(" %dx%d #%08X", x1 - x0, y1 - y0, argb));
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        // The shadow flag is ignored, so shadowed and plain text give the same line, while
        // Minecraft draws a shadow when it is true.
        add("text \"" + text.getString() + "\"", x, y, String.format(" #%08X", argb));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item [" + stack + "]", x, y, "");
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("fake-item [" + stack + "]", x, y, "");
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only a count above 1 is recorded. Minecraft's item decorations also draw the durability
        // bar and the cooldown overlay, which this stub leaves out.
        if (stack.getCount() > 1) add("count " + stack.getCount(), x, y, "");
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        add("blit " + texture, x, y, String.format(" %dx%d from %d,%d", width, height, (int) u, (int) v));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        add("sprite " + sprite, x, y, " " + width + "x" + height);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
                           int x, int y, int width, int height) {
        add("sprite " + sprite, x, y, " " + width + "x" + height + " from " + u + "," + v);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltips.add("tooltip \"" + text.getString() + "\"");
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltips.add("tooltip " + String.join(" | ", lines.stream().map(line -> "\"" + line.getString() + "\"").toList()));
    }
}
