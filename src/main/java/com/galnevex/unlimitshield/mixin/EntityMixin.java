/*
 * Hooks Entity so that ShieldManager decides whether setRemoved may run for a living entity, and
 * so that shielded living entities get their level callback wrapped in a ShieldLevelCallback. A
 * setRemoved call that proceeds is bracketed by enterRemoval and exitRemoval. The class also
 * supplies the ShieldedEntityAccess method, which forwards to the entity's own m_146912_.
 */
package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.shield.ShieldLevelCallback;
import com.galnevex.unlimitshield.shield.ShieldManager;
import com.galnevex.unlimitshield.shield.ShieldedEntityAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityInLevelCallback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a shielded entity alive against removal and wraps its level callback.
 */
@Mixin(Entity.class)
public abstract class EntityMixin implements ShieldedEntityAccess {

    /**
     * Delegates straight to m_146912_ on this entity, with no shield check of its own.
     */
    @Override
    public void xmly$unsetRemoved() {
        ((Entity) (Object) this).m_146912_();
    }

    /**
     * Wraps the level callback of a shielded living entity in a ShieldLevelCallback, once.
     */
    @ModifyVariable(method = "setLevelCallback", at = @At("HEAD"), argsOnly = true)
    private EntityInLevelCallback xmly$wrapCallback(EntityInLevelCallback callback) {
        Entity self = (Entity) (Object) this;
        if (self instanceof LivingEntity living && ShieldManager.hasShield(living)) {
            // An already wrapped callback is returned as is, so repeated setLevelCallback calls
            // never stack one ShieldLevelCallback inside another.
            if (callback instanceof ShieldLevelCallback) {
                return callback;
            }
            return new ShieldLevelCallback(living, callback);
        }
        // Non-living or unshielded entities keep the callback they were given.
        return callback;
    }

    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void xmly$keepShieldedAlive(Entity.RemovalReason reason, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // ShieldManager.blockRemoval gets the entity, the reason and the current m_213877_ value.
        // Cancelling returns before enterRemoval, and that early return does not reach the RETURN
        // hook, so enterRemoval and exitRemoval stay paired.
        if (self instanceof LivingEntity living && ShieldManager.blockRemoval(living, reason, self.m_213877_())) {
            ci.cancel();
            return;
        }
        // Removal proceeds: track it until setRemoved returns.
        ShieldManager.enterRemoval(self);
    }

    /**
     * Runs only when setRemoved ran to its end and closes the scope opened at HEAD.
     */
    @Inject(method = "setRemoved", at = @At("RETURN"))
    private void xmly$leaveRemoval(Entity.RemovalReason reason, CallbackInfo ci) {
        ShieldManager.exitRemoval((Entity) (Object) this);
    }
}
