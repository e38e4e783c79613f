/*
 * Brackets a creeper's explosion with ShieldManager.enterSelfRemoval and exitSelfRemoval, so any
 * removal that happens while explodeCreeper runs is treated as the creeper removing itself. The
 * two hooks must pair on the same entity.
 */
package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Marks a creeper's explosion as a self-removal scope. */
@Mixin(Creeper.class)
public abstract class CreeperMixin {

    @Inject(method = "explodeCreeper", at = @At("HEAD"))
    private void xmly$explodeStart(CallbackInfo ci) {
        ShieldManager.enterSelfRemoval((Entity) (Object) this);
    }

    /**
     * The RETURN hook runs only on a normal return, so an exception thrown inside explodeCreeper
     * leaves the scope open.
     */
    @Inject(method = "explodeCreeper", at = @At("RETURN"))
    private void xmly$explodeEnd(CallbackInfo ci) {
        ShieldManager.exitSelfRemoval((Entity) (Object) this);
    }
}
