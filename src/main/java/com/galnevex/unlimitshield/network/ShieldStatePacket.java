/*
 * Pushes one entity's shielded flags and full-bar figure to a client. encode writes the id,
 * shielded, natural, baseline and exponentVisible in that order, and decode reads them back in the
 * same order. handle passes all five fields to ClientShieldRegistry.setShielded inside queued work
 * and sends nothing back. The read and write calls for each field must match in type and position.
 */
package com.galnevex.unlimitshield.network;

import com.galnevex.unlimitshield.client.ClientShieldRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells a client about the shielded state of a living entity.
 */
public final class ShieldStatePacket {

    private final int entityId;
    private final boolean shielded;
    private final boolean natural;
    /**
     * This is a float, narrower than the double x in ShieldResponsePacket, and it crosses the wire
     * as four bytes.
     */
    private final float baseline;
    private final boolean exponentVisible;

    public ShieldStatePacket(int entityId, boolean shielded, boolean natural, float baseline,
            boolean exponentVisible) {
        this.entityId = entityId;
        this.shielded = shielded;
        this.natural = natural;
        this.baseline = baseline;
        this.exponentVisible = exponentVisible;
    }

    public int entityId() {
        return entityId;
    }

    public boolean shielded() {
        return shielded;
    }

    public boolean natural() {
        return natural;
    }

    /** The full-bar figure. */
    public float baseline() {
        return baseline;
    }

    /** Whether the shield exponent is shown. */
    public boolean exponentVisible() {
        return exponentVisible;
    }

    public static void encode(ShieldStatePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.shielded);
        buffer.writeBoolean(message.natural);
        // writeFloat must stay matched to readFloat in decode; writing a double here would push
        // every later read off its field.
        buffer.writeFloat(message.baseline);
        buffer.writeBoolean(message.exponentVisible);
    }

    public static ShieldStatePacket decode(FriendlyByteBuf buffer) {
        return new ShieldStatePacket(
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readBoolean());
    }

    public static void handle(ShieldStatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The registry is keyed by the entity id, so every field is handed over together in one
        // call.
        context.enqueueWork(() -> ClientShieldRegistry.setShielded(
                message.entityId, message.shielded, message.natural, message.baseline, message.exponentVisible));
        context.setPacketHandled(true);
    }
}
