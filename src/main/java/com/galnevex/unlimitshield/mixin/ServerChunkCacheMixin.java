/*
 * Reports each living entity that ServerChunkCache.removeEntity is asked to remove to
 * ShieldManager.onExternalRemoval, before the cache acts.
 */
package com.galnevex.unlimitshield.mixin;

import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {

    /**
     * Reports every living entity removed from the chunk cache to the shield manager.
     */
    @Inject(method = "removeEntity", at = @At("HEAD"))
    private void xmly$watchSurgicalRemoval(Entity entity, CallbackInfo ci) {
        // Non-living entities are ignored, and the hook never cancels, so the cache removal itself
        // always goes ahead.
        if (entity instanceof LivingEntity living) {
            ShieldManager.onExternalRemoval(living);
        }
    }
}
