/*
 * Carries the server's answer to a verify request, an entity id and a present flag, from server to
 * client and hands it to ClientShieldRegistry.onVerifyResult.
 */
package com.galnevex.unlimitshield.network;

import com.galnevex.unlimitshield.client.ClientShieldRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server reply to a verify request: whether the shielded entity is still present. */
public final class ShieldAlivePacket {

    private final int entityId;
    private final boolean alive;

    public ShieldAlivePacket(int entityId, boolean alive) {
        this.entityId = entityId;
        this.alive = alive;
    }

    /**
     * The id is written first and the flag second; decode must read them in the same order.
     */
    public static void encode(ShieldAlivePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.alive);
    }

    public static ShieldAlivePacket decode(FriendlyByteBuf buffer) {
        return new ShieldAlivePacket(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(ShieldAlivePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued onto the main thread instead of running on the network thread, so
        // ClientShieldRegistry is updated from one thread.
        context.enqueueWork(() -> ClientShieldRegistry.onVerifyResult(message.entityId, message.alive));
        context.setPacketHandled(true);
    }
}
