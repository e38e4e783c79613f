// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of the connection, applying the server's packets.
package net.minecraft.client.multiplayer;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final ClientLevel level;
    public ServerGamePacketListenerImpl server;
    private List<Packet<?>> queue = new ArrayList<>();

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    public void enqueue(Packet<?> packet) {
        queue.add(packet);
    }

    public void send(Packet<ServerGamePacketListenerImpl> packet) {
        server.receive(packet);
    }

    /** Applies the packets received since the last tick; ones they cause wait for the next. */
    @SuppressWarnings("unchecked")
    public void tick() {
        List<Packet<?>> batch = queue;
        queue = new ArrayList<>();
        for (Packet<?> packet : batch) {
            ((Packet<ClientPacketListener>) packet).handle(this);
        }
    }

    /**
     * Unlike the game, whose handlers first move the packet to the client's main thread, this
     * handler and the others below, except removal, run on whichever thread calls them.
     */
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Entity entity = packet.type().m_20615_(level);
        if (entity == null) {
            return;
        }
        entity.m_20234_(packet.id());
        entity.m_20084_(packet.uuid());
        entity.m_6034_(packet.x(), packet.y(), packet.z());
        level.m_7967_(entity);
    }

    /** handleRemoveEntities; met on another thread, the packet is handed to the client's main thread first. */
    public void m_182047_(ClientboundRemoveEntitiesPacket packet) {
        if (!Minecraft.m_91087_().m_18695_()) {
            enqueue(packet);
            return;
        }
        packet.m_182730_().forEach(id -> level.m_171642_(id, Entity.RemovalReason.DISCARDED));
    }

    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = level.m_6815_(packet.id());
        if (entity != null) {
            entity.m_20088_().assignValues(packet.packedItems());
        }
    }

    public void handleSetEquipment(ClientboundSetEquipmentPacket packet) {
        if (level.m_6815_(packet.entity()) instanceof LivingEntity living) {
            for (Pair<EquipmentSlot, ItemStack> slot : packet.slots()) {
                living.m_8061_(slot.getFirst(), slot.getSecond());
            }
        }
    }

    /** The stand-in's attributes follow the entity type, so there is nothing to change. */
    public void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
    }

    public void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet) {
        if (level.m_6815_(packet.entityId()) instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(packet.effect()));
        }
    }

    /**
     * Edits the vehicle's passenger list directly, whereas the game ejects the old riders and has
     * each listed entity start riding, which also sets that rider's vehicle.
     */
    public void handleSetPassengers(ClientboundSetPassengersPacket packet) {
        Entity vehicle = level.m_6815_(packet.vehicle());
        if (vehicle != null) {
            vehicle.m_20197_().clear();
            for (int id : packet.passengers()) {
                Entity passenger = level.m_6815_(id);
                if (passenger != null) {
                    vehicle.m_20197_().add(passenger);
                }
            }
        }
    }
}
