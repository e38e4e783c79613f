// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket: tells a client to remove entities by id.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientPacketListener> {
    private final IntList entityIds;

    public ClientboundRemoveEntitiesPacket(int... ids) {
        entityIds = new IntArrayList(ids);
    }

    public IntList m_182730_() {
        return entityIds;
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.m_182047_(this);
    }
}
