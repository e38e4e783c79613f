// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundAddEntityPacket: tells a client to add its copy of an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Unlike Minecraft's packet, this holds no rotation, velocity or data, and the data argument is
 * dropped.
 */
public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z)
        implements Packet<ClientPacketListener> {
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) {
        this(entity.m_19879_(), entity.m_20148_(), entity.m_6095_(), pos.x(), pos.y(), pos.z());
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleAddEntity(this);
    }
}
