/*
 * Handles a client's resync request on the server. It looks the entity up in the sender's level
 * and decides from server state alone whether it counts as a shielded entity in range. In verify
 * mode only a ShieldAlivePacket goes back. Otherwise the client gets either a ShieldStatePacket
 * hide state or a fresh series of vanilla pairing packets built by sendPairing.
 */
package com.galnevex.unlimitshield.network;

import com.mojang.datafixers.util.Pair;
import com.galnevex.unlimitshield.shield.ShieldManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client asks, server answers from its own state: shielded entities in range get the full
 * pairing, others get a hide state.
 *
 * <p>With {@code verify} set, the server only answers whether the entity is present.</p>
 */
public final class ShieldResyncPacket {

    private final int entityId;
    private final boolean verify;

    /**
     * Plain resync requests default to verify off, so the server answers with full pairing or a
     * hide state.
     */
    public ShieldResyncPacket(int entityId) {
        this(entityId, false);
    }

    public ShieldResyncPacket(int entityId, boolean verify) {
        this.entityId = entityId;
        this.verify = verify;
    }

    /**
     * The id is written as a varint and the flag follows; decode reads both in this order.
     */
    public static void encode(ShieldResyncPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.verify);
    }

    public static ShieldResyncPacket decode(FriendlyByteBuf buffer) {
        return new ShieldResyncPacket(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(ShieldResyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A missing sender means the packet did not come from a player, so there is nobody to
            // answer.
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // The lookup uses the sender's level. The check then passes only for a non-player
            // living entity that is not removed, is in that same level and is shielded. The
            // distance limit compares squared distance with 65536: an entity 200 blocks away gives
            // 40000 and passes, one 300 blocks away gives 90000 and fails.
            Entity target = sender.m_9236_().m_6815_(message.entityId);
            // Within 256 blocks (squared distance).
            boolean alive = target instanceof LivingEntity living
                    && !(living instanceof Player)
                    && !living.m_213877_()
                    && living.m_9236_() == sender.m_9236_()
                    && ShieldManager.hasShield(living)
                    && living.m_20280_(sender) <= 65536.0;
            // Verify mode answers with the present flag only and never sends pairing or state
            // packets.
            if (message.verify) {
                ShieldNetwork.send(PacketDistributor.PLAYER.with(() -> sender),
                        new ShieldAlivePacket(message.entityId, alive));
                return;
            }
            if (!alive) {
                // Every failed check gets the same answer, whatever the reason.
                ShieldNetwork.send(PacketDistributor.PLAYER.with(() -> sender),
                        new ShieldStatePacket(message.entityId, false, false, 0.0f, true));
                return;
            }
            // The cast holds because alive is true only when target is a LivingEntity.
            sendPairing(sender, (LivingEntity) target);
        });
        context.setPacketHandled(true);
    }

    /**
     * Sends vanilla pairing packets straight on the player's connection. The add-entity packet
     * goes first so that the data, equipment, attribute, effect and passenger packets find the
     * entity on the client.
     */
    private static void sendPairing(ServerPlayer player, LivingEntity entity) {
        player.f_8906_.m_9829_(new ClientboundAddEntityPacket(entity, 0, entity.m_20183_()));
        player.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(entity.m_19879_(), entity.m_20088_().m_252804_()));
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.m_6844_(slot);
            // Only non-empty stacks are listed, and the equipment packet is skipped entirely when
            // no slot holds anything.
            if (!stack.m_41619_()) {
                equipment.add(Pair.of(slot, stack));
            }
        }
        if (!equipment.isEmpty()) {
            player.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(entity.m_19879_(), equipment));
        }
        player.f_8906_.m_9829_(new ClientboundUpdateAttributesPacket(entity.m_19879_(), entity.m_21204_().m_22170_()));
        // Each active effect gets its own packet.
        for (MobEffectInstance effect : entity.m_21220_()) {
            player.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(entity.m_19879_(), effect));
        }
        // Passengers are sent only when the entity carries at least one.
        if (!entity.m_20197_().isEmpty()) {
            player.f_8906_.m_9829_(new ClientboundSetPassengersPacket(entity));
        }
    }
}
