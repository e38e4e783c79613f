// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket: an entity's attribute values for a client.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeInstance> values)
        implements Packet<ClientPacketListener> {
    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> values) {
        // Keeps the live instances, where Minecraft copies each into a snapshot.
        this(entityId, List.copyOf(values));
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleUpdateAttributes(this);
    }
}
