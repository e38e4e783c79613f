// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetPassengersPacket: an entity's passengers for a client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetPassengersPacket(int vehicle, int[] passengers) implements Packet<ClientPacketListener> {
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this(vehicle.m_19879_(), vehicle.m_20197_().stream().mapToInt(Entity::m_19879_).toArray());
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetPassengers(this);
    }
}
