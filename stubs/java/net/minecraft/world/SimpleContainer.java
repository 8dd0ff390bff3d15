/* Plain stand-in for Minecraft's SimpleContainer: not the real class. */
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;
    private Runnable listener = () -> { };

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    /** Called after every change, as the real game's container listeners are. */
    public void setListener(Runnable listener) {
        // Replaces the one listener; the real class keeps a list.
        this.listener = listener;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // No stack-size limit, unlike the real setItem.
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = items.get(slot).split(count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public void setChanged() {
        listener.run();
    }
}
