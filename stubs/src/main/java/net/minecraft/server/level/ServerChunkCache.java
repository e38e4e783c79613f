// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: tracks a level's entities for the players' clients.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Starts tracking: the entity is sent to every player, and a joining player is sent every entity. */
    public void m_8463_(Entity entity) {
        for (Entity other : level.m_8583_()) {
            if (other != entity && other instanceof ServerPlayer player) {
                pair(player, entity);
            }
            if (other != entity && entity instanceof ServerPlayer player) {
                pair(player, other);
            }
        }
    }

    private static void pair(ServerPlayer player, Entity entity) {
        if (player.f_8906_ == null) {
            return;
        }
        player.f_8906_.m_9829_(new ClientboundAddEntityPacket(entity, 0, entity.m_20183_()));
        player.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(entity.m_19879_(), entity.m_20088_().m_252804_()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** Stops tracking the entity and tells the clients to remove it. */
    public void m_8443_(Entity entity) {
        for (Entity other : level.m_8583_()) {
            if (other instanceof ServerPlayer player && player.f_8906_ != null) {
                player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(entity.m_19879_()));
            }
        }
    }
}
