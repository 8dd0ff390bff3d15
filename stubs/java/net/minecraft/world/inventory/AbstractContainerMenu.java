/* Plain stand-in for Minecraft's AbstractContainerMenu: not the real class. It keeps the vanilla
   click rules in their plainest form: pick up, place, swap with a hotbar key, right-click split,
   shift-click, throw and the creative clone. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private int[] data = new int[0];
    private int[] remoteData = new int[0];
    private int stateId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The menu's data (a brewing stand's fuel and time), sent to the client as it changes. */
    protected void addDataSlots(int[] data) {
        this.data = data;
        this.remoteData = new int[data.length];
    }

    /** Client side: one value of the menu's data from the server. */
    public void setData(int id, int value) {
        data[id] = value;
    }

    /** The main inventory (three rows) at (x, y) and the hotbar 58 pixels below. */
    protected void addStandardInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            remoteSlots.set(i, stack);
            items.add(stack);
        }
        remoteCarried = carried.copy();
        if (synchronizer != null) synchronizer.sendInitialData(this, items, remoteCarried);
        for (int i = 0; i < data.length; i++) {
            remoteData[i] = data[i];
            if (synchronizer != null) synchronizer.sendDataChange(this, i, data[i]);
        }
    }

    /** Sends every slot that changed since the last call, then the carried stack and the data that changed. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), current)) {
                remoteSlots.set(i, current.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, current);
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried);
        }
        for (int i = 0; i < data.length; i++) {
            if (remoteData[i] != data[i]) {
                remoteData[i] = data[i];
                if (synchronizer != null) synchronizer.sendDataChange(this, i, data[i]);
            }
        }
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    /** Client side: one slot from the server. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    /** Client side: every slot and the carried stack from the server. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) {
            getSlot(i).set(items.get(i));
        }
        this.carried = carried;
        this.stateId = stateId;
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        doClick(slotId, button, input, player);
    }

    private void doClick(int slotId, int button, ContainerInput input, Player player) {
        Inventory inventory = player.getInventory();
        // Only the inputs and buttons tested in this chain do anything; the game's drag-spreading
        // across slots and double-click gathering of matching items have no branch in this stub
        // and are ignored.
        if ((input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) carried = ItemStack.EMPTY;
                }
            } else if (input == ContainerInput.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                if (inSlot.isEmpty()) {
                    if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        setCarried(slot.safeTake(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player));
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                            setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                            slot.setByPlayer(carried);
                            setCarried(inSlot);
                        }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)
                            && inSlot.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                        carried.grow(slot.safeTake(inSlot.getCount(), player).getCount());
                    }
                }
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
                slot.setChanged();
            }
        } else if (input == ContainerInput.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = slots.get(slotId);
            ItemStack fromInventory = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if (fromInventory.isEmpty() && inSlot.isEmpty()) return;
            if (fromInventory.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    if (fromInventory.getCount() > max) {
                        slot.setByPlayer(fromInventory.split(max));
                    } else {
                        inventory.setItem(button, ItemStack.EMPTY);
                        slot.setByPlayer(fromInventory);
                    }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)
                    && fromInventory.getCount() <= slot.getMaxStackSize(fromInventory)) {
                // Runs only when the whole hotbar stack fits the slot; for a larger stack this
                // stub does nothing, while the game puts one slot's worth in and adds the old slot
                // item to the inventory, dropping what does not fit.
                inventory.setItem(button, inSlot);
                slot.setByPlayer(fromInventory);
                slot.onTake(player, inSlot);
            }
        } else if (input == ContainerInput.CLONE && player.hasInfiniteMaterials() && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (input == ContainerInput.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            // Throwing the whole stack (button 1) takes from the slot once here; the game keeps
            // taking and throwing while the slot refills with the same item, as a crafting result
            // does.
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * Moves the stack into slots [start, end): first onto equal stacks, then into empty slots.
     * Returns true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(backwards ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                if (pass == 0 && stack.isStackable() && ItemStack.isSameItemSameComponents(inSlot, stack) && !inSlot.isEmpty()) {
                    int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        stack.shrink(count);
                        inSlot.grow(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    // This stub goes on filling further empty slots; the game's empty-slot pass
                    // stops after the first empty slot it fills.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /**
     * The shift-click shared by the menus. Slots [0, containerEnd) are the container's, of which
     * [containerStart, containerEnd) take items; the player's 36 slots follow, the hotbar last.
     */
    protected ItemStack quickMoveBetween(Player player, int index, int containerStart, int containerEnd) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        int inventoryEnd = containerEnd + 36;
        int hotbarStart = inventoryEnd - 9;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < containerEnd) {
            if (!moveItemStackTo(stack, containerEnd, inventoryEnd, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, containerStart, containerEnd, false)) {
            boolean fromMain = index < hotbarStart;
            if (!moveItemStackTo(stack, fromMain ? hotbarStart : containerEnd, fromMain ? inventoryEnd : hotbarStart, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }

    /** Puts the carried stack back in the server player's inventory, as the real game does on close. */
    public void removed(Player player) {
        // This stub always puts the stack back; the game drops it in the world instead when the
        // player is dead or has disconnected.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the container's items back to the player (a crafting grid on close). */
    protected void clearContainer(Player player, Container container) {
        if (!(player instanceof ServerPlayer)) return;
        // As in removed, the game drops these items instead of returning them when the player is
        // dead or has disconnected; this stub always returns them.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                container.setItem(i, ItemStack.EMPTY);
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
