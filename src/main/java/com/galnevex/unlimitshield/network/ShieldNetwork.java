/*
 * Owns the mod's SimpleChannel. register must run once before any traffic: it builds the channel
 * and registers five message types under discriminators 0 to 4. Until then send and sendToServer
 * silently drop their message.
 */
package com.galnevex.unlimitshield.network;

import com.galnevex.unlimitshield.UnlimitedShield;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel and its registered messages.
 */
public final class ShieldNetwork {

    /**
     * The same string is offered as this side's version and is the only one the client and server
     * checks accept, so a peer reporting any other version string is refused.
     */
    private static final String PROTOCOL = "1";
    private static final ResourceLocation CHANNEL_NAME =
            ResourceLocation.fromNamespaceAndPath(UnlimitedShield.MODID, "shield");

    private static SimpleChannel channel;

    private ShieldNetwork() {
    }

    public static void register() {
        SimpleChannel created = NetworkRegistry.newSimpleChannel(
                CHANNEL_NAME,
                () -> PROTOCOL,
                version -> PROTOCOL.equals(version),
                version -> PROTOCOL.equals(version));
        // Requests and resyncs are registered without a direction, so either side may send them.
        // The response, state and alive messages are restricted to server-to-client.
        created.registerMessage(0, ShieldRequestPacket.class,
                ShieldRequestPacket::encode, ShieldRequestPacket::decode, ShieldRequestPacket::handle);
        created.registerMessage(1, ShieldResponsePacket.class,
                ShieldResponsePacket::encode, ShieldResponsePacket::decode, ShieldResponsePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        created.registerMessage(2, ShieldStatePacket.class,
                ShieldStatePacket::encode, ShieldStatePacket::decode, ShieldStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        created.registerMessage(3, ShieldResyncPacket.class,
                ShieldResyncPacket::encode, ShieldResyncPacket::decode, ShieldResyncPacket::handle);
        created.registerMessage(4, ShieldAlivePacket.class,
                ShieldAlivePacket::encode, ShieldAlivePacket::decode, ShieldAlivePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The field is set only after every message is registered, so the send helpers never see a
        // partly registered channel.
        channel = created;
    }

    public static <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        // A null channel means register has not run; the message is dropped rather than failing.
        if (channel != null) {
            channel.send(target, message);
        }
    }

    public static <MSG> void sendToServer(MSG message) {
        if (channel != null) {
            channel.sendToServer(message);
        }
    }
}
