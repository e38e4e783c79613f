/*
 * Answers a client's request for one entity's shield figures on the server. decode rebuilds the
 * packet from the id alone. handle queues work that finds the entity in the sender's level,
 * resolves entity parts to their owner, and reads ShieldData when the target is living. It then
 * sends a ShieldResponsePacket to the sender only. The reply carries the id as requested, not the
 * id of the resolved owner.
 */
package com.galnevex.unlimitshield.network;

import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldManager;
import com.galnevex.unlimitshield.shield.ShieldValue;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sent from the client to ask the server for an entity's shield figures.
 * Only the target's id crosses the wire.
 */
public final class ShieldRequestPacket {

    private final int entityId;

    public ShieldRequestPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(ShieldRequestPacket message, FriendlyByteBuf buffer) {
        // This write must stay paired with m_130242_ in decode, or the id will not read back as
        // sent.
        buffer.m_130130_(message.entityId);
    }

    public static ShieldRequestPacket decode(FriendlyByteBuf buffer) {
        return new ShieldRequestPacket(buffer.m_130242_());
    }

    public static void handle(ShieldRequestPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a sending player there is nobody to reply to, so nothing is sent.
            if (sender == null) {
                return;
            }

            Level level = sender.m_9236_();
            Entity found = level.m_6815_(message.entityId);

            // Entity parts are resolved to the entity they belong to.
            Entity target = ShieldManager.resolveParts(found);

            // This stays null when the target is not a LivingEntity, so the reply has active
            // false, x 0.0 and y 0L.
            ShieldValue value = null;
            if (target instanceof LivingEntity living) {
                value = ShieldData.getShield(living);
            }

            ShieldResponsePacket reply = new ShieldResponsePacket(
                    message.entityId,
                    value != null,
                    value == null ? 0.0 : value.x(),
                    value == null ? 0L : value.y(),
                    // Non-living targets have no exponent store, so it stays visible.
                    !(target instanceof LivingEntity living)
                            || !ShieldData.isExponentDisabled(living));

            // The PLAYER target is bound to the sender, so no other client receives the figures.
            ShieldNetwork.send(PacketDistributor.PLAYER.with(() -> sender), reply);
        });
        // The packet is marked handled at once, while the queued lookup runs later.
        context.setPacketHandled(true);
    }
}
