/* Plain stand-in for Minecraft's ServerboundPlaceRecipePacket: not the real class. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

/**
 * No stream codec here, unlike the real packet.
 */
public record ServerboundPlaceRecipePacket(int containerId, RecipeDisplayId recipe, boolean useMaxItems)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handlePlaceRecipe(this);
    }
}
