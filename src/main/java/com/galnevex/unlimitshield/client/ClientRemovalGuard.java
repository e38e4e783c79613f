/*
 * Decides on the client whether a KILLED or DISCARDED removal of a shielded living entity is
 * blocked. ShieldManager receives blockRemoval as its guard on each client tick, and
 * blockPacketRemoval applies the same test to any entity by treating it as DISCARDED.
 */
package com.galnevex.unlimitshield.client;

import com.galnevex.unlimitshield.shield.ShieldHealthView;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 客户端的实体移除守卫：已登记护盾的实体在客户端被 KILLED / DISCARDED 移除时，
 * 若其与客户端玩家处于同一世界且在 {@link #RANGE} 格之内，则拦截这次移除。
 * 其余情况保持原版移除行为。
 */
public final class ClientRemovalGuard {

    private static final double RANGE = 64.0D;

    private ClientRemovalGuard() {}

    /** 是否拦截这次移除。 */
    public static boolean blockRemoval(final LivingEntity entity, final Entity.RemovalReason reason) {
        // Only KILLED and DISCARDED are candidates; every other removal reason falls through to
        // vanilla removal.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return false;
        }
        if (!ShieldHealthView.isShielded(entity.m_19879_())) {
            return false;
        }
        final Minecraft client = Minecraft.m_91087_();
        // Blocking needs a loaded world and player, and the entity must be in that same world;
        // otherwise removal proceeds.
        if (client.f_91073_ != null && client.f_91074_ != null && entity.m_9236_() == client.f_91073_) {
            // Compared against the squared range, so 64 blocks becomes 4096.
            return entity.m_20280_(client.f_91074_) <= RANGE * RANGE;
        }
        return false;
    }

    /** 传输层守卫：移除包中的护盾生物按 DISCARDED 判定，其余实体放行。 */
    public static boolean blockPacketRemoval(final Entity entity) {
        return entity instanceof LivingEntity living && blockRemoval(living, Entity.RemovalReason.DISCARDED);
    }
}
