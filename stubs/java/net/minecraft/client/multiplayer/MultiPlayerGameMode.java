/* Plain stand-in for Minecraft's MultiPlayerGameMode: not the real class. It sends the player's
   container actions to the server. */
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * Minecraft first applies the click to the client's own menu; this only sends it to the
     * server.
     */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        connection.send(new ServerboundContainerClickPacket(containerId, slotId, button, input));
    }

    /** A creative-inventory change of one inventory-menu slot. */
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
        connection.send(new ServerboundSetCreativeModeSlotPacket((short) slot, stack));
    }

    public void handlePlaceRecipe(int containerId, RecipeDisplayId recipe, boolean craftAll) {
        connection.send(new ServerboundPlaceRecipePacket(containerId, recipe, craftAll));
    }
}
