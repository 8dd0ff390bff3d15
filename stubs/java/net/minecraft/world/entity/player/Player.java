/* Plain stand-in for Minecraft's Player: not the real class. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final UUID uuid;
    private final String name;
    protected final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Creative mode's infinite materials. */
    public boolean creative;

    protected Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public abstract Level level();

    public Inventory getInventory() {
        return inventory;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean hasInfiniteMaterials() {
        return creative;
    }

    /** Only the server puts items into the world. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // Ignores both arguments and returns null here; in the game a non-empty dropped stack
        // becomes an item entity in the world.
        return null;
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
