/*
 * Contract for the content of one crafting table tab. It covers open and close lifecycle calls,
 * layout bounds, a reset to the main view, and rendering. It also covers mouse, scroll, key and
 * character input, each returning a boolean, plus paging through `getPage`, `setPage` and
 * `getPageCount`.
 */
package com.selrerix.feature.crafting.crafting_table.client.tabs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface CraftingTableTabContent {
    void onOpen(Minecraft mc);
    void onClose();
    void setBounds(int x, int y, int width, int height);
    void resetToMainView();

    void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    boolean mouseClicked(double mouseX, double mouseY, int button, boolean craftAll);
    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);
    boolean charTyped(char codePoint, int modifiers);

    int getPage();
    void setPage(int page);
    int getPageCount();
}
