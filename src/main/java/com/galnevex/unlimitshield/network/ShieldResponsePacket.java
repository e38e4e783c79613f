/*
 * Carries the server's shield figures back to the client. encode writes the five fields in
 * declaration order, and decode reads them in that same order into the constructor. handle queues
 * ClientShieldState.accept with the decoded message. A field added or moved must change encode and
 * decode alike, or every later read shifts.
 */
package com.galnevex.unlimitshield.network;

import com.galnevex.unlimitshield.client.ClientShieldState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's answer to a shield request.
 */
public final class ShieldResponsePacket {

    private final int entityId;
    /**
     * ShieldRequestPacket sets this to false when no shield value was found, and then sends x as
     * 0.0 and y as 0L.
     */
    private final boolean active;
    private final double x;
    private final long y;
    private final boolean exponentVisible;

    public ShieldResponsePacket(int entityId, boolean active, double x, long y, boolean exponentVisible) {
        this.entityId = entityId;
        this.active = active;
        this.x = x;
        this.y = y;
        this.exponentVisible = exponentVisible;
    }

    public int entityId() {
        return entityId;
    }

    public boolean active() {
        return active;
    }

    public double x() {
        return x;
    }

    public long y() {
        return y;
    }

    public boolean exponentVisible() {
        return exponentVisible;
    }

    public static void encode(ShieldResponsePacket message, FriendlyByteBuf buffer) {
        // This is read back by m_130242_ in decode, ahead of the boolean and the other numbers.
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.active);
        buffer.writeDouble(message.x);
        buffer.writeLong(message.y);
        buffer.writeBoolean(message.exponentVisible);
    }

    public static ShieldResponsePacket decode(FriendlyByteBuf buffer) {
        return new ShieldResponsePacket(
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readLong(),
                buffer.readBoolean());
    }

    public static void handle(ShieldResponsePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Client state is updated inside queued work instead of directly in the handler.
        context.enqueueWork(() -> ClientShieldState.accept(message));
        context.setPacketHandled(true);
    }
}
