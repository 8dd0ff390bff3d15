/* Plain stand-in for Minecraft's Inventory: not the real class. Slots 0-8 are the hotbar, 9-35 the
   main inventory, 36-39 the armor and 40 the offhand. */
package net.minecraft.world.entity.player;

import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /** A renamed stack may not be used for crafting. */
    public static boolean isUsableForCrafting(ItemStack stack) {
        // The game's check also refuses damaged and enchanted stacks; this stub looks only at a
        // custom name, so those stacks count as usable for crafting here.
        return !stack.has(DataComponents.CUSTOM_NAME);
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
        items.set(slot, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = items.get(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(count);
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.isStackable()
                && existing.getCount() < Math.min(existing.getMaxStackSize(), getMaxStackSize());
    }

    /** The selected hotbar slot, the offhand, then slots 0-35. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Moves as much of the stack as fits into the inventory; true when anything moved. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        // In creative the game empties whatever is left of the stack and returns true; this stub
        // leaves the rest in the stack and returns whether anything moved.
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) break;
            addToSlot(slot, stack);
        }
        return stack.getCount() < before;
    }

    private void addToSlot(int slot, ItemStack stack) {
        ItemStack existing = items.get(slot);
        int room = Math.min(stack.getMaxStackSize(), getMaxStackSize()) - existing.getCount();
        ItemStack moved = stack.split(room);
        if (existing.isEmpty()) items.set(slot, moved);
        else existing.grow(moved.getCount());
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    /**
     * What does not fit is dropped in the world, as in the real game. The change reaches the
     * client with the server's next tick, whatever sendPacket says.
     */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // sendPacket is ignored here; in the game, true makes a server player get a slot packet
        // for each slot that receives items.
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                player.drop(stack, false);
                break;
            }
            addToSlot(slot, stack);
        }
    }

    public void fillStackedContents(StackedItemContents contents) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            contents.accountSimpleStack(items.get(i));
        }
    }

    /** The first main-inventory slot holding one of the items that crafting may use. */
    public int findSlotMatchingCraftingIngredient(Set<Item> options, ItemStack existing) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty() && options.contains(stack.getItem()) && isUsableForCrafting(stack)
                    && (existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, stack))) {
                return i;
            }
        }
        return -1;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, other.getItem(i).copy());
        }
        selected = other.selected;
    }

    public void save(ValueOutput.ValueOutputList list) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            ValueOutput entry = list.addChild();
            entry.putInt("Slot", i);
            entry.store(ItemStack.MAP_CODEC, items.get(i));
        }
    }

    public void load(ValueInput.ValueInputList list) {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (ValueInput entry : list) {
            int slot = entry.getInt("Slot").orElse(-1);
            if (slot >= 0 && slot < items.size()) items.set(slot, entry.read(ItemStack.MAP_CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
