/*
 * Wraps an entity's in-level callback so removal notices pass through ShieldManager first: when
 * blockDirectCallback returns true for the entity and reason, the wrapped callback never hears of
 * the removal. The other notice is forwarded unchanged, and delegate() exposes the wrapped
 * callback.
 */
package com.galnevex.unlimitshield.shield;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityInLevelCallback;

public final class ShieldLevelCallback implements EntityInLevelCallback {
    private final LivingEntity entity;
    private final EntityInLevelCallback delegate;

    public ShieldLevelCallback(LivingEntity entity, EntityInLevelCallback delegate) {
        this.entity = entity;
        this.delegate = delegate;
    }

    public EntityInLevelCallback delegate() {
        return delegate;
    }

    @Override
    public void m_142044_() {
        delegate.m_142044_();
    }

    @Override
    public void m_142472_(Entity.RemovalReason reason) {
        if (ShieldManager.blockDirectCallback(entity, reason)) {
            return;
        }
        delegate.m_142472_(reason);
    }
}
