/* Plain stand-in for Minecraft's AbstractRecipeBookScreen: not the real class. It holds the recipe
   book component and the 20x18 recipe-book button beside the grid; an open book moves the screen
   77 pixels right. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    private static final Identifier RECIPE_BUTTON = Identifier.withDefaultNamespace("recipe_book/button");
    private static final Identifier RECIPE_BOOK = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");

    private final RecipeBookComponent<?> recipeBookComponent;
    private ImageButton recipeBookButton;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Component title) {
        super(menu, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    @Override
    protected void init() {
        super.init();
        // Shifts whenever the book is open; Minecraft's shifts only when the screen is at least
        // 379 wide, else the book overlaps.
        if (recipeBookComponent.isVisible()) leftPos += 77;
        recipeBookButton = addRenderableWidget(new ImageButton(leftPos + 5, height / 2 - 49, 20, 18, RECIPE_BUTTON, this::toggleRecipeBook));
    }

    private void toggleRecipeBook() {
        recipeBookComponent.toggleVisibility();
        leftPos = (width - imageWidth) / 2 + (recipeBookComponent.isVisible() ? 77 : 0);
        recipeBookButton.setX(leftPos + 5);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (recipeBookComponent.isVisible()) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, RECIPE_BOOK, leftPos - 149, topPos, 1, 1, 147, 166, 256, 256);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** The book's ghost recipe is drawn over the slots. */
    @Override
    protected void extractSlots(GuiGraphicsExtractor graphics) {
        super.extractSlots(graphics);
        recipeBookComponent.extractGhostRecipe(graphics, true);
    }
}
