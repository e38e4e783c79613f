package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.shield.ShieldHealthView;
import com.galnevex.unlimitshield.shield.ShieldManager;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /** Ensures the masked-health notice is logged only once. */
    @Unique
    private static final AtomicBoolean xmly$reported = new AtomicBoolean();

    /** Stops death from finalizing while the shield holds it off. */
    @Inject(method = "tickDeath", at = @At("HEAD"), cancellable = true)
    private void xmly$holdOffDeath(CallbackInfo ci) {
        // A true result skips the whole tickDeath for this tick.
        if (ShieldManager.holdOffDeath((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }

    /**
     * Client side: returns the baseline from ShieldHealthView when one is known. Server side:
     * returns the shield baseline for shielded entities.
     */
    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void xmly$shieldHealthHead(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A null from m_9236_ leaves the vanilla value in place.
        if (self.m_9236_() == null) {
            return;
        }
        // This branch always returns, with or without a baseline, so hasShield and shieldBaseline
        // are never consulted on it.
        if (self.m_9236_().m_5776_()) {
            float baseline = ShieldHealthView.baselineFor(self.m_19879_(), self.m_21233_());
            // Zero, negative, NaN and infinite baselines are ignored and the real health is read
            // instead.
            if (baseline > 0.0f && Float.isFinite(baseline)) {
                cir.setReturnValue(baseline);
            }
            return;
        }
        if (!ShieldManager.hasShield(self)) {
            return;
        }
        float baseline = ShieldManager.shieldBaseline(self);
        if (baseline > 0.0f && Float.isFinite(baseline)) {
            cir.setReturnValue(baseline);
        }
    }

    /**
     * This second check runs after the real read. It replaces only a zero or negative result, such
     * as when the HEAD hook found no baseline.
     */
    @Inject(method = "getHealth", at = @At("RETURN"), cancellable = true)
    private void xmly$shieldHealth(CallbackInfoReturnable<Float> cir) {
        // A positive reading is always returned unchanged.
        if (cir.getReturnValueF() > 0.0f) {
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        float baseline = ShieldManager.shieldBaseline(self);
        // Fall back to the client-side baseline when the server has none.
        if (baseline <= 0.0f) {
            baseline = ShieldHealthView.baselineFor(self.m_19879_(), self.m_21233_());
        }
        if (baseline <= 0.0f) {
            return;
        }
        // compareAndSet flips the shared static flag once, so only the first masked reading across
        // all entities and threads is logged.
        if (xmly$reported.compareAndSet(false, true)) {
            UnlimitedShield.LOGGER.info("[shield] read guard is live - a zeroed health was masked on {}", self.m_6302_());
        }
        cir.setReturnValue(baseline);
    }
}
