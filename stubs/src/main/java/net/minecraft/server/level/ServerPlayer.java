// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server with its connection and permission level.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * Fixed at construction, where Minecraft reads it from the server's operator list.
     */
    private final int permissionLevel;
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int permissionLevel() {
        return permissionLevel;
    }
}
