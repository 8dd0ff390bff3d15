/* Plain stand-in for Minecraft's ClientPacketListener: not the real class. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void send(Packet<ServerGamePacketListenerImpl> packet) {
        connection.sendToServer(packet);
    }

    /** Builds the client's copy of the menu, empty until the contents arrive, and its screen. */
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        LocalPlayer player = minecraft.player;
        // Only these three menu types are known, and any other throws. Minecraft instead builds a
        // screen for each menu type that has one registered.
        AbstractContainerScreen<?> screen = switch (packet.type()) {
            case "chest" -> new ContainerScreen(new ChestMenu(packet.containerId(), player.getInventory(), new SimpleContainer(27), 3));
            case "crafting" -> new CraftingScreen(new CraftingMenu(packet.containerId(), player.getInventory()));
            case "brewing" -> new BrewingStandScreen(new BrewingStandMenu(packet.containerId(), player.getInventory(), new SimpleContainer(5), new int[2]));
            default -> throw new IllegalArgumentException("Unknown menu type " + packet.type());
        };
        player.containerMenu = screen.getMenu();
        minecraft.setScreen(screen);
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menuFor(packet.containerId());
        if (menu != null) menu.initializeContents(packet.stateId(), packet.items(), packet.carried());
    }

    /** Slot -1 is the carried stack of the menu with that id. */
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = menuFor(packet.getContainerId());
        if (menu == null) return;
        if (packet.getSlot() == -1) {
            menu.setCarried(packet.getItem());
        } else {
            menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        }
    }

    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu menu = menuFor(packet.containerId());
        if (menu != null) menu.setData(packet.id(), packet.value());
    }

    private AbstractContainerMenu menuFor(int containerId) {
        LocalPlayer player = minecraft.player;
        if (containerId == 0) return player.inventoryMenu;
        return containerId == player.containerMenu.containerId ? player.containerMenu : null;
    }

    /** Fabric API's receivers for custom payloads (the real Fabric hooks this in by mixin). */
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        ClientPlayNetworking.receive(minecraft, packet);
    }
}
