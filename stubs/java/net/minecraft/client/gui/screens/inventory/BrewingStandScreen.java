/* Plain stand-in for Minecraft's BrewingStandScreen: not the real class. Its background works out
   the left and top edges in its own locals, as the real one does. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.BrewingStandMenu;

public class BrewingStandScreen extends AbstractContainerScreen<BrewingStandMenu> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/brewing_stand.png");
    private static final Identifier FUEL_LENGTH = Identifier.withDefaultNamespace("container/brewing_stand/fuel_length");
    private static final Identifier BREW_PROGRESS = Identifier.withDefaultNamespace("container/brewing_stand/brew_progress");
    private static final Identifier BUBBLES = Identifier.withDefaultNamespace("container/brewing_stand/bubbles");
    private static final int[] BUBBLE_LENGTHS = {29, 24, 20, 16, 11, 6, 0};

    /**
     * Minecraft's constructor is given the title and the player's inventory, so a renamed stand
     * shows its name; this stub always titles the screen container.brewing.
     */
    public BrewingStandScreen(BrewingStandMenu menu) {
        super(menu, Component.translatable("container.brewing"));
    }

    @Override
    protected void extractBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, left, top, 0, 0, imageWidth, imageHeight, 256, 256);
        int fuelLength = Math.clamp((18 * menu.getFuel() + 19) / 20, 0, 18);
        if (fuelLength > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, FUEL_LENGTH, 18, 4, 0, 0, left + 60, top + 44, fuelLength, 4);
        }
        int ticks = menu.getBrewingTicks();
        if (ticks > 0) {
            int progress = (int) (28.0F * (1.0F - ticks / 400.0F));
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BREW_PROGRESS, 9, 28, 0, 0, left + 97, top + 16, 9, progress);
            int bubbles = BUBBLE_LENGTHS[ticks / 2 % BUBBLE_LENGTHS.length];
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BUBBLES, 12, 29, 0, 29 - bubbles, left + 63, top + 43 - bubbles, 12, bubbles);
        }
    }
}
