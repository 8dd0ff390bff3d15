/* Plain stand-in for Minecraft's ServerGamePacketListenerImpl: not the real class. */
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        connection.sendToClient((Packet<ClientPacketListener>) packet);
    }

    /** A click on the open menu, then its changes go back to the client. */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        // No thread hop, spectator check or state-id resync, unlike the real handler.
        if (player.containerMenu.containerId != packet.containerId()) return;
        player.containerMenu.clicked(packet.slotNum(), packet.buttonNum(), packet.input(), player);
        player.containerMenu.broadcastChanges();
    }

    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        // The real handler first hops to the server thread.
        player.doCloseContainer();
    }

    public void handlePlaceRecipe(ServerboundPlaceRecipePacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.level());
        if (player.containerMenu.containerId != packet.containerId() || !(player.containerMenu instanceof RecipeBookMenu menu)) {
            return;
        }
        RecipeDisplayEntry recipe = player.level().getRecipeManager().byId(packet.recipe());
        if (recipe != null && menu.handlePlacement(packet.useMaxItems(), recipe, player)) {
            menu.broadcastChanges();
        }
    }

    /** Creative mode writes an inventory-menu slot (1-45) directly. */
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.level());
        if (!player.hasInfiniteMaterials()) return;
        int slot = packet.slotNum();
        ItemStack stack = packet.itemStack();
        // Negative slots, which the real handler turns into thrown items, are ignored.
        if (slot >= 1 && slot <= 45 && stack.getCount() <= stack.getMaxStackSize()) {
            player.inventoryMenu.getSlot(slot).setByPlayer(stack);
            player.inventoryMenu.setRemoteSlot(slot, stack);
            player.inventoryMenu.broadcastChanges();
        }
    }

    /** Fabric API's receivers for custom payloads (the real Fabric hooks this in by mixin). */
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        ServerPlayNetworking.receive(server, player, packet);
    }
}
