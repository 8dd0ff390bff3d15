/* Plain stand-in for Minecraft's LocalPlayer: not the real class. The client's own copies of the
   inventory and menus change only through packets from the server. */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(Minecraft minecraft, ClientPacketListener connection, UUID uuid, String name) {
        super(uuid, name);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public ClientLevel level() {
        return minecraft.level;
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Tells the server, then closes the menu and the screen here. */
    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
