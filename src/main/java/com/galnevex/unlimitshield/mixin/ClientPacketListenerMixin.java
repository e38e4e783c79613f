package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.client.ClientRemovalGuard;
import com.galnevex.unlimitshield.client.ClientShieldRegistry;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client half of the protection. Holds back removal packets for entities the removal guard
 * protects, and removes the remaining entities of the packet by hand.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    /**
     * Runs before the vanilla handler. When no id in the packet is held, the packet is left to
     * vanilla untouched. On the network thread it is left to vanilla as well, which hands it to the
     * main thread, where this runs again.
     */
    @Inject(method = "handleRemoveEntities", at = @At("HEAD"), cancellable = true)
    private void xmly$keepShieldedVisible(ClientboundRemoveEntitiesPacket packet, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!minecraft.m_18695_()) {
            return;
        }
        // While this field is null nothing can be looked up, so the whole packet goes to the
        // vanilla handler.
        if (minecraft.f_91073_ == null) {
            return;
        }
        IntList ids = packet.m_182730_();
        boolean held = false;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.getInt(i);
            Entity entity = minecraft.f_91073_.m_6815_(id);
            // An id with no matching entity is never held.
            if (entity != null && ClientRemovalGuard.blockPacketRemoval(entity)) {
                // Remember the held entity so its presence can be checked later.
                ClientShieldRegistry.markSuspect(id);
                held = true;
            }
        }
        if (!held) {
            return;
        }
        // Cancelling only when something is held keeps vanilla behaviour for ordinary removal
        // packets.
        ci.cancel();
        // The vanilla handler is cancelled; remove every entity that is not held ourselves.
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.getInt(i);
            Entity entity = minecraft.f_91073_.m_6815_(id);
            // The guard is asked again for each id instead of reusing the first pass. Ids with no
            // entity are still passed on for removal.
            if (entity == null || !ClientRemovalGuard.blockPacketRemoval(entity)) {
                minecraft.f_91073_.m_171642_(id, Entity.RemovalReason.DISCARDED);
            }
        }
    }
}
