package com.selrerix.feature.crafting.crafting_table.client.ui;

/**
 * A fixed rectangle in screen coordinates, used to hit-test the browser's buttons, tabs and
 * fields. Bounds are half-open: the right and bottom edges are outside.
 */
public final class UiHitbox {
    public final int x;
    public final int y;
    public final int w;
    public final int h;

    public UiHitbox(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
