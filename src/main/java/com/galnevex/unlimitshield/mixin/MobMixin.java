/*
 * Changes Mob behaviour for the shield: a shielded mob yields no experience. Each convertTo or
 * checkDespawn call is wrapped in a self-removal scope through matching enterSelfRemoval and
 * exitSelfRemoval calls.
 */
package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobMixin {

    @Inject(method = "getExperienceReward", at = @At("HEAD"), cancellable = true)
    private void xmly$blockExperience(CallbackInfoReturnable<Integer> cir) {
        // Returning 0 at HEAD skips the vanilla reward calculation, so shielded mobs drop no
        // experience whatever their type.
        if (ShieldManager.hasShield((LivingEntity) (Object) this)) {
            cir.setReturnValue(0);
        }
    }

    /** A conversion replaces this entity with another instance; treat it as a self-removal. */
    @Inject(method = "convertTo", at = @At("HEAD"))
    private void xmly$convertStart(EntityType<?> type, boolean keepEquipment, CallbackInfoReturnable<Mob> cir) {
        // The scope opens for this mob, not for the entity that convertTo creates.
        ShieldManager.enterSelfRemoval((Entity) (Object) this);
    }

    @Inject(method = "convertTo", at = @At("RETURN"))
    private void xmly$convertEnd(EntityType<?> type, boolean keepEquipment, CallbackInfoReturnable<Mob> cir) {
        // Must match the enter call at HEAD; a conversion that throws leaves the scope open.
        ShieldManager.exitSelfRemoval((Entity) (Object) this);
    }

    /**
     * checkDespawn() may remove the mob itself; treat it as a self-removal scope.
     */
    @Inject(method = "checkDespawn", at = @At("HEAD"))
    private void xmly$despawnStart(CallbackInfo ci) {
        // Any removal that checkDespawn triggers while this scope is open is seen by ShieldManager
        // as the mob removing itself.
        ShieldManager.enterSelfRemoval((Entity) (Object) this);
    }

    @Inject(method = "checkDespawn", at = @At("RETURN"))
    private void xmly$despawnEnd(CallbackInfo ci) {
        // Closes the despawn scope whether or not the mob was removed.
        ShieldManager.exitSelfRemoval((Entity) (Object) this);
    }
}
