/*
 * Lets ShieldManager veto LivingEntity.remove, the same veto that EntityMixin applies to
 * setRemoved.
 */
package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code remove} on LivingEntity when the shield blocks the removal.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityRemovalMixin {

    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void xmly$keepShieldedAlive(Entity.RemovalReason reason, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Unlike the setRemoved hook, a removal allowed through here opens no removal scope; a
        // veto skips remove entirely.
        if (ShieldManager.blockRemoval(self, reason, self.m_213877_())) {
            ci.cancel();
        }
    }
}
