/* Plain stand-in for Minecraft's ImageButton: not the real class. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class ImageButton extends AbstractWidget {
    private final Identifier sprite;
    private final Runnable onPress;

    public ImageButton(int x, int y, int width, int height, Identifier sprite, Runnable onPress) {
        super(x, y, width, height);
        this.sprite = sprite;
        this.onPress = onPress;
    }

    @Override
    protected void onClick(MouseButtonEvent event) {
        onPress.run();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // One sprite for every state; Minecraft's swaps sprites when hovered or inactive.
        if (visible) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), width, height);
    }
}
