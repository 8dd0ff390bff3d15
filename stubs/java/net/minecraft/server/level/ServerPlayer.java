/* Plain stand-in for Minecraft's ServerPlayer: not the real class. */
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private int containerCounter;

    /** Sends a menu's changes to this player's client; the carried stack goes as slot -1. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), items, carried));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), -1, stack));
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
    };

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(uuid, name);
        this.level = level;
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    /** Starts syncing the inventory menu to the client, once the connection is set. */
    public void initInventoryMenu() {
        inventoryMenu.setSynchronizer(containerSynchronizer);
    }

    public interface MenuConstructor {
        AbstractContainerMenu createMenu(int containerId, Inventory inventory);
    }

    /** Opens a menu; the client is told its id and type ("chest", "crafting", "brewing"). */
    public void openMenu(MenuConstructor constructor, String type) {
        // The real openMenu also sends the client a close packet first.
        if (containerMenu != inventoryMenu) doCloseContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = constructor.createMenu(containerCounter, inventory);
        // Only a type string, with no menu type object or title.
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, type));
        menu.setSynchronizer(containerSynchronizer);
        containerMenu = menu;
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(stack);
        level.addFreshEntity(entity);
        return entity;
    }

    public void addAdditionalSaveData(ValueOutput output) {
        inventory.save(output.childrenList("Inventory"));
        output.putInt("SelectedItemSlot", inventory.selected);
    }

    public void readAdditionalSaveData(ValueInput input) {
        input.childrenList("Inventory").ifPresent(inventory::load);
        inventory.selected = input.getInt("SelectedItemSlot").orElse(0);
    }

    /** The new player after a respawn keeps the inventory only when alive or with keepInventory. */
    public void restoreFrom(ServerPlayer oldPlayer, boolean alive) {
        // The real one also keeps it for a spectator and copies much more state.
        if (alive || level.keepInventory) inventory.replaceWith(oldPlayer.getInventory());
        creative = oldPlayer.creative;
    }
}
