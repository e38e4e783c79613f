// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server's end of a player's connection to its client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    private final ClientPacketListener client;
    private List<Packet<ServerGamePacketListenerImpl>> incoming = new ArrayList<>();

    /** Packets from the client are applied at the start of the server's next tick. */
    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.f_9743_ = player;
        this.client = client;
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase == TickEvent.Phase.START && event.getServer() == f_9743_.getServer()) {
                List<Packet<ServerGamePacketListenerImpl>> batch = incoming;
                incoming = new ArrayList<>();
                batch.forEach(packet -> packet.handle(this));
            }
        });
    }

    /** send: the packet reaches the client, which applies it at its next tick. */
    public void m_9829_(Packet<?> packet) {
        client.enqueue(packet);
    }

    public void receive(Packet<ServerGamePacketListenerImpl> packet) {
        incoming.add(packet);
    }
}
