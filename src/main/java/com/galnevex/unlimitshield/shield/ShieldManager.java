/*
 * Keeps shields on living entities in force on the server across damage, death and removal. Damage
 * is queued by recordDamage and guardHealth, then folded into the ShieldValue by settleDamage
 * every SETTLE_INTERVAL passes of onServerTick, after spending any combo or restoration
 * enchantments armed by applySettleEnchantments. Each tracked entity is repaired every pass: its
 * position is snapped back, its health is returned to a stored baseline, whatever makes it read as
 * dead is cleared by reflective trial and undo, and a ShieldLevelCallback is kept in front of its
 * level callback. A removal that is neither recorded through enterRemoval nor allowed goes to
 * beginRecovery, which snapshots the entity into a Recovery; recoverAll puts it back into its
 * level at the start of the next server tick. All maps are identity-keyed static state shared by
 * these paths, while the removal-chain sets are kept per thread.
 */
package com.galnevex.unlimitshield.shield;

import com.galnevex.unlimitshield.Config;
import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.api.ShieldGrantEvent;
import com.galnevex.unlimitshield.enchant.BitShieldRemovalEnchantment;
import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.network.ShieldStatePacket;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.PacketDistributor;

public final class ShieldManager {

    /**
     * Entities that onServerTick repairs and settles. It is keyed by identity, so an entity
     * overriding equals or hashCode is still matched only by instance. Entries are added on grant,
     * on joining with an active shield and on recovery, and dropped on revoke, on a legitimate
     * leave, on losing the shield, or after 100 failed recoveries.
     */
    private static final Set<LivingEntity> TRACKED = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Entities awaiting the doubled-exponent restoration enchantment at the next settle. */
    private static final Set<LivingEntity> RESTORATION_PENDING = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Entity -> pending hit-count multiplier from the combo shield break enchantment. */
    private static final Map<LivingEntity, Integer> HIT_MULTIPLIERS = new IdentityHashMap<>();
    /** Entities awaiting the combo vulnerability enchantment (deepened hitsY) at the next settle. */
    private static final Set<LivingEntity> VULNERABILITY_PENDING = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Entities whose removal was refused, with the state they are restored to on the next recovery pass. */
    private static final Map<LivingEntity, Recovery> RECOVERIES = new IdentityHashMap<>();

    /**
     * Entities inside a removal entered through enterRemoval on this thread; blockDirectCallback
     * lets their callback run. resetRemovalChain clears it every server tick, so an enterRemoval
     * without a matching exitRemoval lasts at most until the next tick.
     */
    private static final ThreadLocal<Set<Entity>> REMOVAL_CHAIN =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));
    /** Per-class caches used to find what makes an entity read as dead. */
    private static final Map<Class<?>, List<Field>> BOOLEAN_FIELDS = new HashMap<>();
    /**
     * Per class, the boolean field whose clearing last made an instance read as alive.
     * neutralizeDeathOverride drops the entry when that field stops working.
     */
    private static final Map<Class<?>, Field> DEATH_FLAGS = new HashMap<>();
    /**
     * Per class, the synced float accessor whose zeroing last made an instance read as alive; it
     * is dropped when it stops working, as DEATH_FLAGS is.
     */
    private static final Map<Class<?>, EntityDataAccessor<?>> DEATH_DELTAS = new HashMap<>();
    /**
     * Float accessors gathered from the first instance of each class seen by synchedFloats. Like
     * the other caches this is a plain HashMap without synchronisation.
     */
    private static final Map<Class<?>, List<EntityDataAccessor<?>>> SYNCED_FLOATS = new HashMap<>();

    /** An entity's last safe position, invisibility and pose, restored together. */
    private record SafeState(
            Vec3 position,
            boolean invisible,
            Pose pose) {}

    /**
     * The last state repairPosition accepted for each entity; beginRecovery hands it to Recovery
     * so a held entity returns there rather than to wherever the removal left it.
     */
    private static final Map<LivingEntity, SafeState> SAFE_STATES = new IdentityHashMap<>();
    /** Server tick of the last damage recorded by guardHealth, per entity. */
    private static final Map<LivingEntity, Integer> GUARD_DAMAGE_TICK = new IdentityHashMap<>();
    /** Server tick at which each entity entered a legitimate removal; entries expire after a few ticks. */
    private static final Map<Entity, Integer> LEGIT_REMOVALS = new IdentityHashMap<>();
    /** Consecutive failed attempts to put an entity back into the world, keyed by identity. */
    private static final Map<LivingEntity, Integer> RECOVERY_FAILURES = new IdentityHashMap<>();
    /** Entities currently removing themselves on this thread. */
    private static final ThreadLocal<Set<Entity>> SELF_REMOVAL =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    /** A coordinate past this has left the world. */
    private static final double MAX_COORDINATE = 3.0e7D;
    /** A move farther than this from the last safe position counts as a forced relocation. */
    private static final double MAX_JUMP = 512.0D;

    /** Counts server ticks, for ageing removal records. */
    private static int serverTick;

    /** Decides on the client whether a removal report is refused; unset means none is. */
    private static BiPredicate<LivingEntity, Entity.RemovalReason> CLIENT_REMOVAL_GUARD = null;

    /** The field of SynchedEntityData that holds its data items. */
    private static Field SYNCED_ITEMS;

    /**
     * Caps the shift in applySettleEnchantments so the multiplier never exceeds 1 << 16 = 65536
     * and the int shift stays in range; level 20 gives 65536, the same as level 16.
     */
    private static final int COMBO_MAX_SHIFT = 16;
    /**
     * How many blocks below m_141937_ an entity must be before isInVoid reports it.
     */
    private static final int VOID_DEPTH = 64;
    /**
     * Counts onServerTick passes that reach the settle check, and only those; it paces settles
     * independently of serverTick, which onServerTickStart advances.
     */
    private static int tickCounter;

    private ShieldManager() {}


    /**
     * Reads the shield state straight from ShieldData; the shield is active exactly when
     * ShieldData.isActive reports it.
     */
    public static boolean hasShield(LivingEntity entity) {
        return ShieldData.isActive(entity);
    }

    /**
     * Chooses the player or mob exponent cap by whether the entity is a Player and resolves it
     * against m_21233_. grant, cutShield and settleDamage clamp the exponent to this value.
     */
    public static long maxY(LivingEntity entity) {
        float maxHp = entity.m_21233_();
        return entity instanceof Player
                ? Config.resolveY(Config.PLAYER_MAX_Y.get(), maxHp)
                : Config.resolveY(Config.MOB_MAX_Y.get(), maxHp);
    }

    /**
     * Mantissa counterpart of maxY, chosen the same way; x values are clamped to it after every
     * grant, cut and settle.
     */
    public static double maxX(LivingEntity entity) {
        float maxHp = entity.m_21233_();
        return entity instanceof Player
                ? Config.resolveX(Config.PLAYER_MAX_X.get(), maxHp)
                : Config.resolveX(Config.MOB_MAX_X.get(), maxHp);
    }

    /**
     * Maps a Forge PartEntity to its parent so that a hit on a part of a multipart entity reaches
     * the parent's shield; every other entity is returned unchanged.
     */
    public static Entity resolveParts(Entity entity) {
        return entity instanceof PartEntity<?> part ? part.getParent() : entity;
    }

    /** Zeroes the death and hurt timers of a shielded server entity. Returns true if it acted. */
    public static boolean holdOffDeath(LivingEntity entity) {
        // Acts only on the server side and only while the shield is active, so client copies and
        // unshielded entities keep their timers.
        if (entity != null && !entity.m_9236_().m_5776_() && ShieldData.isActive(entity)) {
            entity.f_20919_ = 0;
            entity.f_20916_ = 0;
            return true;
        }
        return false;
    }

    /** Decides whether a removal of a shielded server entity is refused; only KILLED and DISCARDED are considered. */
    public static boolean blockRemoval(LivingEntity entity, Entity.RemovalReason reason, boolean fromWorld) {
        // Client-side removals and unshielded entities are never refused here.
        if (entity.m_9236_().m_5776_() || !ShieldData.isActive(entity)) {
            return false;
        }
        // Already refusing it.
        if (RECOVERIES.containsKey(entity)) {
            return true;
        }
        // Other reasons, such as unloading or changing dimension, always pass so that the entity
        // can move or unload normally.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return false;
        }
        // A discard is let through unless direct removals are blocked and the entity is not removing itself.
        if (reason != Entity.RemovalReason.KILLED && !fromWorld
                && (!Config.BLOCK_DIRECT_REMOVAL.get() || isSelfRemoval(entity))) {
            return false;
        }
        // KILLED is always sent here, and so is DISCARDED when fromWorld is true. beginRecovery
        // can still return false for a player or for an entity outside a ServerLevel, and then the
        // removal goes through.
        return beginRecovery(entity, reason);
    }

    /**
     * Must be paired with exitSelfRemoval on the same thread. A missing exit is cleared at the
     * next resetRemovalChain, until which direct discards of the entity are allowed.
     */
    public static void enterSelfRemoval(Entity entity) {
        SELF_REMOVAL.get().add(entity);
    }

    public static void exitSelfRemoval(Entity entity) {
        SELF_REMOVAL.get().remove(entity);
    }

    /**
     * Checks only the current thread's set, so a self-removal marked on another thread does not
     * count.
     */
    private static boolean isSelfRemoval(Entity entity) {
        return SELF_REMOVAL.get().contains(entity);
    }

    /** True while the shield is holding an entity's place for it. */
    public static boolean removalRefused(LivingEntity entity) {
        return RECOVERIES.containsKey(entity);
    }

    /** Marks an entity as inside its legitimate removal. */
    public static void enterRemoval(Entity entity) {
        REMOVAL_CHAIN.get().add(entity);
        // On the server the current serverTick is stamped as well, so detectForcedRemovals,
        // onEntityLeave and onLivingTick accept the removal during this tick and the next.
        if (!entity.m_9236_().m_5776_()) {
            LEGIT_REMOVALS.put(entity, serverTick);
        }
    }

    public static void exitRemoval(Entity entity) {
        // Only the chain entry goes; the LEGIT_REMOVALS stamp remains until expireRecords ages it
        // out.
        REMOVAL_CHAIN.get().remove(entity);
    }

    /** Resets the removal bookkeeping. */
    public static void resetRemovalChain() {
        // Clears only this thread's sets; the LEGIT_REMOVALS stamps are untouched.
        REMOVAL_CHAIN.get().clear();
        SELF_REMOVAL.get().clear();
    }

    /** True when a removal is legitimate. */
    private static boolean isLegitRemoval(Entity entity) {
        // A removal stamped at tick 10 is legitimate while serverTick is 10 or 11 (10 >= 10), and
        // no longer at 12, where 10 < 11.
        Integer legitTick = LEGIT_REMOVALS.get(entity);
        // Covers a removal recorded this tick or the previous one.
        return legitTick != null && legitTick >= (serverTick - 1);
    }

    /** Installs the predicate that answers client-side removal reports. */
    public static void setClientRemovalGuard(BiPredicate<LivingEntity, Entity.RemovalReason> guard) {
        // Replaces any earlier guard; passing null turns client-side refusal off, because
        // clientRemovalBlocked then answers false.
        CLIENT_REMOVAL_GUARD = guard;
    }

    private static boolean clientRemovalBlocked(LivingEntity entity, Entity.RemovalReason reason) {
        // With no guard installed, no client removal is refused.
        return CLIENT_REMOVAL_GUARD != null && CLIENT_REMOVAL_GUARD.test(entity, reason);
    }

    /**
     * Blocks a level callback that was invoked outside a removal in progress. On the client the
     * installed guard decides; on the server a shielded entity killed or discarded this way is held
     * in place for recovery.
     */
    public static boolean blockDirectCallback(LivingEntity entity, Entity.RemovalReason reason) {
        if (entity.m_9236_().m_5776_()) {
            // A removal already inside the chain, or one the guard does not refuse, is let through
            // on the client.
            if (REMOVAL_CHAIN.get().contains(entity) || !clientRemovalBlocked(entity, reason)) {
                return false;
            }
            // Clear the removed flag so the entity stays.
            if (entity instanceof ShieldedEntityAccess mark) {
                // Without clearing the flag, the client copy would stay marked removed even though
                // the callback was blocked.
                mark.xmly$unsetRemoved();
            }
            return true;
        }
        // From here on the server applies the same reason filter as blockRemoval, but without the
        // fromWorld and self-removal exemptions.
        if (!ShieldData.isActive(entity)) {
            return false;
        }
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return false;
        }
        // A removal in progress through the normal path is not refused here.
        if (REMOVAL_CHAIN.get().contains(entity)) {
            return false;
        }
        // A false result here means a player or a non-server level, and the callback then runs
        // normally.
        if (!beginRecovery(entity, reason)) {
            return false;
        }
        log("{} had its level callback invoked directly while still shielded - ignored", entity.m_6302_());
        return true;
    }

    /**
     * Snapshots the entity, records it for recovery and puts the shield's callback in front of the
     * original level callback. Players and entities outside a server level are not held.
     */
    private static boolean beginRecovery(LivingEntity entity, Entity.RemovalReason reason) {
        // The call is idempotent. A repeated call keeps the first snapshot, so its position and
        // effects are not overwritten by the state after the removal began.
        if (RECOVERIES.containsKey(entity)) {
            return true;
        }
        if (entity instanceof ServerPlayer || !(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Unwraps an existing guard so the snapshot keeps the underlying callback. Without this,
        // the wrap below would nest one ShieldLevelCallback inside another, and recover would put
        // the guard back in place of the original.
        EntityInLevelCallback current = entity.f_146801_;
        EntityInLevelCallback callback = current instanceof ShieldLevelCallback guard
                ? guard.delegate() : current;
        // SAFE_STATES may hold nothing yet, in which case Recovery reads the entity's current
        // position, invisibility and pose.
        Recovery snapshot = new Recovery(entity, level, callback, SAFE_STATES.get(entity));
        RECOVERIES.put(entity, snapshot);
        // The guard is put in front at once, so callbacks reaching the level before the next
        // recoverAll go through the shield first.
        entity.f_146801_ = new ShieldLevelCallback(entity, callback);
        TRACKED.add(entity);
        // The reason is null when called from detectForcedRemovals, onExternalRemoval,
        // onEntityLeave or onLivingTick, where no RemovalReason is known.
        log("{} was about to be erased while still shielded ({}) - holding it in place",
                entity.m_6302_(), reason == null ? "level storage surgery" : reason);
        return true;
    }

    /** Restores every entity whose removal was refused. */
    private static void recoverAll() {
        if (RECOVERIES.isEmpty()) {
            return;
        }
        // Copying and then clearing means that entries added while these recoveries run wait for
        // the next pass instead of changing the map being iterated.
        List<Map.Entry<LivingEntity, Recovery>> pending = new ArrayList<>(RECOVERIES.entrySet());
        RECOVERIES.clear();
        for (Map.Entry<LivingEntity, Recovery> entry : pending) {
            // Each recovery is isolated so one failure does not stop the rest. An entity whose
            // recovery throws is not put back into RECOVERIES; it is retried only if detection
            // catches it again.
            try {
                recover(entry.getKey(), entry.getValue());
            } catch (Throwable t) {
                log("could not restore {}: {}", entry.getKey().m_6302_(), t.getMessage());
            }
        }
    }

    /** Runs at the top of every server tick. */
    public static void onServerTickStart() {
        // Advancing the tick first makes every check below compare against the new tick. Detection
        // runs before recoverAll, so an entity caught now is restored in this same call. Records
        // are expired last, so stamps from the previous tick still count during detection.
        serverTick++;
        detectForcedRemovals();
        recoverAll();
        resetRemovalChain();
        expireRecords();
    }

    /** Holds in place any tracked shielded entity that was removed without a legitimate removal record. */
    private static void detectForcedRemovals() {
        // Iterates over a copy because beginRecovery writes to TRACKED.
        for (LivingEntity entity : new ArrayList<>(TRACKED)) {
            // A tracked entity counts as forcibly removed when it is server-side, still shielded,
            // flagged removed by m_213877_ and has no stamp from this tick or the last.
            if (!RECOVERIES.containsKey(entity)
                    && !entity.m_9236_().m_5776_()
                    && ShieldData.isActive(entity)
                    && entity.m_213877_()
                    && !isLegitRemoval(entity)) {
                try {
                    beginRecovery(entity, null);
                } catch (Throwable t) {
                    log("could not hold {} in place: {}", entity.m_6302_(), t.getMessage());
                }
            }
        }
    }

    /** Drops legitimate-removal records older than three ticks. */
    private static void expireRecords() {
        // With serverTick 20, stamps below 17 are dropped and ticks 17 to 20 are kept;
        // isLegitRemoval only honours 19 and 20 anyway.
        int expiredBefore = serverTick - 3;
        LEGIT_REMOVALS.values().removeIf(tick -> tick < expiredBefore);
    }

    private static void recover(LivingEntity entity, Recovery snapshot) {
        // One that has since moved to another level is not touched.
        if (entity.m_9236_() != snapshot.level) {
            return;
        }
        // A refused removal may have left the removed flag set.
        if (entity.m_213877_() && entity instanceof ShieldedEntityAccess mark) {
            mark.xmly$unsetRemoved();
        }
        // Clears the same field that surviveDeath sets, so a recovered entity does not keep it
        // set.
        entity.f_20890_ = false;
        // Both timers are zeroed as holdOffDeath does, so the entity does not carry a death or
        // hurt count back into the world.
        entity.f_20916_ = 0;
        entity.f_20919_ = 0;
        // Pose, invisibility, frozen ticks, air, friction and position are all taken from the
        // snapshot, and position goes last.
        entity.m_20124_(snapshot.pose);
        entity.m_6842_(snapshot.invisible);
        entity.m_146917_(snapshot.ticksFrozen);
        entity.m_20301_(snapshot.airSupply);
        entity.m_147244_(snapshot.discardFriction);
        entity.m_6034_(snapshot.x, snapshot.y, snapshot.z);
        // Effects are re-added only when the entity has none left, so effects it still holds are
        // never doubled. Copies are applied so the snapshot's instances stay unshared.
        if (entity.m_21220_().isEmpty() && !snapshot.effects.isEmpty()) {
            for (MobEffectInstance effect : snapshot.effects) {
                entity.m_7292_(new MobEffectInstance(effect));
            }
        }
        // A NaN or non-positive stored health falls back to at least 1; for example, a stored 0
        // with m_21233_ of 20 restores 20.
        float baseline = ShieldData.getLastHealth(entity, entity.m_21233_());
        if (Float.isNaN(baseline) || baseline <= 0.0F) {
            baseline = Math.max(1.0F, entity.m_21233_());
        }
        entity.m_21153_(baseline);
        // Runs after health is set, so the probe in neutralizeDeathOverride sees the restored
        // value.
        neutralizeDeathOverride(entity);

        // Forge invalidates an entity's capabilities when it is removed; this makes them usable
        // again before the entity rejoins.
        entity.reviveCaps();

        // Still registered in its level: only the original callback needs to be put back.
        boolean stillRegistered = snapshot.level.m_8791_(entity.m_20148_()) == entity;
        if (stillRegistered) {
            entity.f_146801_ = snapshot.callback;
            // onAddedToWorld is called only when Forge does not already mark the entity as added,
            // so its join hooks do not run twice.
            if (!entity.isAddedToWorld()) {
                entity.onAddedToWorld();
            }
        }

        // Otherwise the entity is added back through m_7967_, and a false result counts as one
        // consecutive failure.
        if (!stillRegistered && !snapshot.level.m_7967_(entity)) {
            // Could not be added back; retried on later passes up to a bound.
            int failures = RECOVERY_FAILURES.merge(entity, 1, Integer::sum);
            log("{} could not be put back into the world ({})", entity.m_6302_(), failures);
            // After 100 consecutive failures every per-entity record is dropped, so the entity is
            // no longer tracked or restored. Any success resets the count.
            if (failures >= 100) {
                TRACKED.remove(entity);
                SAFE_STATES.remove(entity);
                GUARD_DAMAGE_TICK.remove(entity);
                RECOVERY_FAILURES.remove(entity);
                log("gave up putting {} back into the world", entity.m_6302_());
            } else {
                RECOVERIES.put(entity, snapshot);
            }
            return;
        }
        RECOVERY_FAILURES.remove(entity);
        // The entity goes back into TRACKED so the per-tick repair and settles resume at once.
        TRACKED.add(entity);
        log("{} was put back into the world after a forced removal", entity.m_6302_());
    }

    /** An entity caught in a refused removal, held in place until it can return. */
    private static final class Recovery {
        /**
         * The level the entity was held in; recover does nothing if the entity is later found in
         * another one.
         */
        private final ServerLevel level;
        /**
         * The level callback that sat behind any shield guard when the snapshot was taken,
         * reinstalled when the entity is still registered in its level.
         */
        private final EntityInLevelCallback callback;
        private final double x;
        private final double y;
        private final double z;
        private final boolean invisible;
        private final Pose pose;
        private final int airSupply;
        private final int ticksFrozen;
        private final boolean discardFriction;
        private final List<MobEffectInstance> effects;

        private Recovery(LivingEntity entity,
                         ServerLevel level,
                         EntityInLevelCallback callback,
                         SafeState safe) {
            this.level = level;
            this.callback = callback;
            // Prefer the last safe state over the entity's current one.
            Vec3 pos = safe != null ? safe.position() : entity.m_20182_();
            this.x = pos.f_82479_;
            this.y = pos.f_82480_;
            this.z = pos.f_82481_;
            this.invisible = safe != null ? safe.invisible() : entity.m_20145_();
            this.pose = safe != null ? safe.pose() : entity.m_20089_();
            // Air, frozen ticks and friction are always read from the current entity, because
            // SafeState does not record them.
            this.airSupply = entity.m_20146_();
            this.ticksFrozen = entity.m_146888_();
            this.discardFriction = entity.m_147223_();
            this.effects = new ArrayList<>();
            // Each effect is copied, so later changes to the live instances do not reach the
            // snapshot.
            for (MobEffectInstance effect : entity.m_21220_()) {
                this.effects.add(new MobEffectInstance(effect));
            }
        }
    }


    public static boolean isInVoid(LivingEntity entity) {
        // For example, if m_141937_ returns -64, the entity counts as in the void below y = -128,
        // and onLivingTick then revokes its shield.
        return entity.m_20186_() < (entity.m_9236_().m_141937_() - VOID_DEPTH);
    }

    /** Grants a shield with caps applied. */
    public static void grant(LivingEntity entity, double x, long y) {
        // Shorthand for a grant that is not natural, so the baseline starts from the current raw
        // health.
        grant(entity, x, y, false);
    }

    /** Grants a shield with caps applied; natural marks an automatically applied shield. */
    public static void grant(LivingEntity entity, double x, long y, boolean natural) {
        // Shields are granted only on the server; on the client this does nothing.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // x is clamped to [0, maxX] and y to [0, maxY]. For example, x = -3 becomes 0, and y = 500
        // with a cap of 100 becomes 100.
        double cappedX = Math.min(Math.max(x, 0.0), maxX(entity));
        long cappedY = Math.max(0L, Math.min(y, maxY(entity)));
        ShieldValue shield = new ShieldValue(cappedX, cappedY);
        // A value that holds nothing after capping revokes instead. revoke logs and syncs only if
        // a shield was active before.
        if (!shield.isHolding()) {
            revoke(entity, "grant refused: x=" + x + " y=" + cappedY + " is already spent");
            return;
        }
        ShieldData.setShield(entity, shield);
        ShieldData.setNatural(entity, natural);
        // Natural shields start from full health.
        ShieldData.setLastHealth(entity, natural ? entity.m_21233_() : rawHealth(entity));
        // Damage queued before the grant is discarded, so it never reaches the new shield.
        ShieldData.clearPending(entity);
        TRACKED.add(entity);
        // Wrapping is skipped for an entity already flagged removed; repair tries again on the
        // next pass.
        wrapLevelCallback(entity);
        syncShieldState(entity, true);
        log("granted {} (x={}, y={}, y cap={}, natural={})",
                entity.m_6302_(), x, cappedY, maxY(entity), natural);
    }

    public static void revoke(LivingEntity entity, String reason) {
        // wasActive is read before the shield is cleared, because afterwards it would always read
        // false.
        boolean wasActive = ShieldData.isActive(entity);
        ShieldData.clearShield(entity);
        TRACKED.remove(entity);
        SAFE_STATES.remove(entity);
        GUARD_DAMAGE_TICK.remove(entity);
        RECOVERY_FAILURES.remove(entity);
        HIT_MULTIPLIERS.remove(entity);
        VULNERABILITY_PENDING.remove(entity);
        RESTORATION_PENDING.remove(entity);
        // The f_20890_ reset, client sync and log happen only when a shield was actually removed,
        // so revoking an unshielded entity only clears bookkeeping.
        if (wasActive) {
            entity.f_20890_ = false;
            syncShieldState(entity, false);
            log("removed the shield from {} ({})", entity.m_6302_(), reason);
        }
    }

    /**
     * Sends the shield state to every client tracking the entity and to the entity itself. The last
     * flag tells whether the exponent is in use.
     */
    public static void syncShieldState(LivingEntity entity, boolean active) {
        // Only the server sends; a client call does nothing.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        boolean natural = ShieldData.isNatural(entity);
        // The baseline sent falls back to m_21233_ when none is stored; the last packet argument
        // is true unless the exponent is disabled.
        float baseline = ShieldData.getLastHealth(entity, entity.m_21233_());
        // TRACKING_ENTITY_AND_SELF reaches every client tracking the entity and, for a player,
        // that player too.
        ShieldNetwork.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new ShieldStatePacket(entity.m_19879_(), active, natural, baseline,
                        !ShieldData.isExponentDisabled(entity)));
    }

    /** Stores damage on a shielded entity for the next settle. */
    public static void recordDamage(LivingEntity entity, double amount) {
        // The damage is only queued; it takes effect at the next settle that finds the entity
        // tracked and shielded.
        ShieldData.addPending(entity, amount);
    }

    /** Cuts the victim's shield down for each hand of the attacker holding the bit shield removal enchantment. */
    public static void applyBitRemoval(LivingEntity attacker, LivingEntity victim) {
        // Both hands are checked independently, so two enchanted items cut the victim twice in one
        // hit, each at its own level.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = attacker.m_21120_(hand);
            int level = EnchantmentHelper.m_44843_(UnlimitedShield.BIT_SHIELD_REMOVAL.get(), stack);
            if (level > 0) {
                cutShield(victim, level);
            }
        }
    }

    /** Arms the enchantments that act when the victim's damage is next settled. */
    public static void applySettleEnchantments(LivingEntity attacker, LivingEntity victim) {
        // Nothing is armed for a victim whose shield is gone, for example cut away by this hit.
        if (!ShieldData.isActive(victim)) {
            return;
        }
        // Keeps the larger multiplier rather than stacking.
        int comboLevel = EnchantmentHelper.m_44843_(
                UnlimitedShield.COMBO_SHIELD_BREAK.get(), attacker.m_21205_());
        if (comboLevel > 0) {
            // Level 3 gives 1 << 3 = 8. Any level at or above COMBO_MAX_SHIFT gives 65536.
            int multiplier = 1 << Math.min(comboLevel, COMBO_MAX_SHIFT);
            // Two hits before a settle with multipliers 8 and 4 leave 8; they are not multiplied
            // to 32.
            HIT_MULTIPLIERS.merge(victim, multiplier, (a, b) -> Math.max(a, b));
        }
        // Membership in a set means several hits before one settle deepen hitsY only once.
        if (EnchantmentHelper.m_44843_(UnlimitedShield.COMBO_VULNERABILITY.get(), attacker.m_21205_()) > 0) {
            VULNERABILITY_PENDING.add(victim);
        }
        // Bit shield restoration is read from the attacker's armour.
        for (ItemStack armor : attacker.m_6168_()) {
            // break stops the search at the first enchanted piece, so restoration is armed once
            // however many pieces carry it.
            if (EnchantmentHelper.m_44843_(UnlimitedShield.BIT_SHIELD_RESTORATION.get(), armor) > 0) {
                RESTORATION_PENDING.add(victim);
                break;
            }
        }
    }

    /** Deepens a shield's hitsY by one in magnitude, keeping its sign, as the combo vulnerability enchantment. */
    private static void deepenHitsY(LivingEntity victim) {
        if (!ShieldData.isActive(victim)) {
            return;
        }
        byte hitsY = ShieldData.getHitsY(victim);
        // Byte.MIN_VALUE is left alone, because its magnitude cannot be negated into a byte.
        if (hitsY == Byte.MIN_VALUE) {
            return;
        }
        // Zero only deepens when the config allows it.
        if (hitsY == 0 && !Config.hitsYable()) {
            return;
        }
        // For example, -3 becomes -4 and 5 becomes 6; 0 becomes +1, because only a negative value
        // keeps the minus sign; 127 would need 128 and is left unchanged.
        int magnitude = Math.abs(hitsY) + 1;
        if (magnitude > Byte.MAX_VALUE) {
            return;
        }
        ShieldData.setHitsY(victim, (byte) (hitsY < 0 ? -magnitude : magnitude));
        log("{}'s hitsY deepened to {}", victim.m_6302_(), ShieldData.getHitsY(victim));
    }

    /** Scales a hit count by the engaged combo break multiplier, saturating at Long.MAX_VALUE. */
    private static long effectiveHits(LivingEntity victim, long hits) {
        // remove consumes the multiplier, so it scales exactly one settle, and a later settle
        // without a fresh combo hit counts hits as they are.
        Integer multiplier = HIT_MULTIPLIERS.remove(victim);
        if (multiplier == null) {
            return hits;
        }
        // For example, three pending hits with multiplier 8 give 24. A product that wraps negative
        // is treated as Long.MAX_VALUE.
        long scaled = hits * multiplier;
        return scaled < 0 ? Long.MAX_VALUE : scaled;
    }

    private static void cutShield(LivingEntity victim, int level) {
        ShieldValue shield = ShieldData.getShield(victim);
        if (shield == null) {
            return;
        }
        // Once the exponent is negative or disabled for this entity only the mantissa is cut;
        // otherwise the exponent is.
        boolean exponentSpent = shield.y() < 0L || ShieldData.isExponentDisabled(victim);
        BitShieldRemovalEnchantment.apply(shield, level, exponentSpent);
        // The caps are applied again after the cut, so a cut can never leave a value past maxY or
        // maxX.
        shield.clampExponent(maxY(victim));
        shield.clampMantissa(maxX(victim));
        // A shield cut to nothing is revoked rather than stored, which also drops its tracking
        // records.
        if (shield.isDepleted()) {
            revoke(victim, "x and y were cut away by the bit shield removal enchantment");
        } else {
            ShieldData.setShield(victim, shield);
            log("{} was cut down to {} by bit shield removal level {}",
                    victim.m_6302_(), shield.describe(), level);
        }
    }

    /** Applies a per-tick regen amount as a direct x increase. */
    public static void absorbHeal(LivingEntity entity, double amount) {
        ShieldValue shield = ShieldData.getShield(entity);
        if (shield == null) {
            return;
        }
        // The amount goes straight into x; unlike damage it is not queued for the next settle.
        shield.addToMantissa(amount);
        ShieldData.setShield(entity, shield);
        // The message is logged at most once every 20 of the entity's f_19797_ ticks.
        if (entity.f_19797_ % 20 == 0) {
            log("{} is being healed {} every tick - folded into the shield (x is now {})",
                    entity.m_6302_(), amount, shield.describe());
        }
    }

    public static String describe(LivingEntity entity) {
        // The dash means no shield. A disabled exponent shows the mantissa only, which matches the
        // flag syncShieldState sends.
        ShieldValue shield = ShieldData.getShield(entity);
        if (shield == null) {
            return "-";
        }
        return ShieldData.isExponentDisabled(entity) ? shield.describeMantissaOnly() : shield.describe();
    }

    /** The last health the guard trusts, or zero without a shield. */
    public static float shieldBaseline(LivingEntity entity) {
        if (!ShieldData.isActive(entity)) {
            return 0.0F;
        }
        // An active shield with no stored baseline also yields 0, because that is the fallback
        // passed here.
        return ShieldData.getLastHealth(entity, 0.0F);
    }

    /** The health value stored in the entity data, read directly. */
    public static float rawHealth(LivingEntity entity) {
        // Reads the f_20961_ accessor itself, so any override of m_21223_ is skipped.
        // neutralizeSyncedFloats relies on the gap between the two readings.
        return entity.m_20088_().m_135370_(LivingEntity.f_20961_);
    }

    /** Writes the last safe health back into the entity and records what was applied. */
    public static void restoreHealth(LivingEntity entity) {
        // The baseline is stored as the value restore actually wrote, which may differ from the
        // requested one if the write was adjusted.
        ShieldData.setLastHealth(entity, restore(entity, ShieldData.getLastHealth(entity, entity.m_21233_())));
    }

    /** Restores the last safe health after a death the shield absorbed and marks the entity dead so the death routine is skipped. */
    public static void surviveDeath(LivingEntity entity, String cause) {
        float restored = restore(entity, ShieldData.getLastHealth(entity, entity.m_21233_()));
        ShieldData.setLastHealth(entity, restored);
        // f_20890_ stays set only until the next repair pass, which clears it again.
        entity.f_20890_ = true;
        log("{} was killed by {} but the shield held - health back to {}, death routine skipped",
                entity.m_6302_(), cause, restored);
    }

    /**
     * Grants the mob spawn shield once when a monster first enters the world, and tracks any entity
     * that joins with an active shield.
     */
    public static void onEntityJoin(LivingEntity entity) {
        // Client copies neither receive the spawn shield nor get tracked.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // The initialised flag is set before any grant, so even a cancelled or refused spawn grant
        // is not tried again while the flag stays set.
        if (!ShieldData.isInitialised(entity)) {
            ShieldData.setInitialised(entity, true);
            if (Config.GRANT_TO_MONSTERS.get() && entity instanceof Enemy) {
                // Resolved against this entity's own max health.
                float maxHp = entity.m_21233_();
                double rawX = Config.resolveX(Config.MOB_SPAWN_X.get(), maxHp);
                long rawY = Config.resolveY(Config.MOB_SPAWN_Y.get(), maxHp);
                // Other mods may cancel or change the grant.
                ShieldGrantEvent event = new ShieldGrantEvent(entity, rawX, rawY);
                // Forge's post returns true when a listener cancels; otherwise the values from the
                // event, possibly changed, go into grant, which still applies the caps.
                if (MinecraftForge.EVENT_BUS.post(event)) {
                    return;
                }
                grant(entity, event.getX(), event.getY(), true);
            }
        }
        // Covers entities joining with a shield already active; their callback is wrapped by the
        // next repair, not here.
        if (ShieldData.isActive(entity)) {
            TRACKED.add(entity);
        }
    }

    /** Puts the shield's guard in front of the entity's level callback unless it is already there. */
    private static void wrapLevelCallback(LivingEntity entity) {
        // An entity already flagged removed is not wrapped, so the guard is not put in front of a
        // callback that is being torn down.
        if (entity.m_213877_()) {
            return;
        }
        EntityInLevelCallback current = entity.f_146801_;
        // The wrap is idempotent, so repair can call it every pass without stacking guards.
        if (current instanceof ShieldLevelCallback) {
            return;
        }
        entity.f_146801_ = new ShieldLevelCallback(entity, current);
    }

    /** Holds a shielded server entity in place when it is taken out of level storage while still in a ticking position. */
    public static void onExternalRemoval(LivingEntity entity) {
        if (entity.m_9236_().m_5776_() || entity.m_213877_() || !ShieldData.isActive(entity)) {
            return;
        }
        // Held only when m_143340_ holds for its block position; outside that, removal from
        // storage goes ahead.
        if (entity.m_9236_() instanceof ServerLevel level && level.m_143340_(entity.m_20183_())) {
            beginRecovery(entity, null);
        }
    }

    /**
     * Called when an entity leaves the world. A shielded entity removed without a legitimate removal
     * record is held for recovery; otherwise a removed entity stops being tracked.
     */
    public static void onEntityLeave(LivingEntity entity) {
        // A held entity leaving is part of its recovery, so nothing is cleaned up.
        if (RECOVERIES.containsKey(entity)) {
            return;
        }
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // An entity that leaves without the removed flag, for example by moving between levels,
        // keeps its tracking records.
        if (entity.m_213877_()) {
            // A shielded entity removed without a fresh stamp is held; a legitimate or unshielded
            // removal just drops every record.
            if (ShieldData.isActive(entity) && !isLegitRemoval(entity)) {
                beginRecovery(entity, null);
                return;
            }
            TRACKED.remove(entity);
            SAFE_STATES.remove(entity);
            RECOVERY_FAILURES.remove(entity);
            GUARD_DAMAGE_TICK.remove(entity);
            HIT_MULTIPLIERS.remove(entity);
            VULNERABILITY_PENDING.remove(entity);
            RESTORATION_PENDING.remove(entity);
        }
    }

    public static void onLivingTick(LivingEntity entity) {
        // The checks run in order: tracked, not held, server side, then removal, shield and void.
        // An entity that fails any of them is not repaired this tick.
        if (!TRACKED.contains(entity)) {
            return;
        }
        if (RECOVERIES.containsKey(entity)) {
            return;
        }
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        if (entity.m_213877_()) {
            if (ShieldData.isActive(entity) && !isLegitRemoval(entity)) {
                beginRecovery(entity, null);
            } else {
                TRACKED.remove(entity);
                SAFE_STATES.remove(entity);
                RECOVERY_FAILURES.remove(entity);
                GUARD_DAMAGE_TICK.remove(entity);
            }
            return;
        }
        if (!ShieldData.isActive(entity)) {
            TRACKED.remove(entity);
            SAFE_STATES.remove(entity);
            RECOVERY_FAILURES.remove(entity);
            GUARD_DAMAGE_TICK.remove(entity);
            return;
        }
        // Falling into the void ends the shield instead of being repaired, so the entity can die
        // there.
        if (isInVoid(entity)) {
            revoke(entity, "fell into the void at y=" + entity.m_20186_());
            return;
        }
        // repair failures are caught and logged, so one broken entity cannot break the entity tick
        // that called this.
        try {
            repair(entity);
        } catch (Throwable t) {
            log("could not repair {}: {}", entity.m_6302_(), t.getMessage());
        }
    }

    public static void onServerTick(MinecraftServer server) {
        // Repeats the start-of-tick steps without advancing serverTick, so recoveries and chain
        // resets also happen at this point in the tick.
        detectForcedRemovals();
        recoverAll();
        resetRemovalChain();
        // Returning here also skips the tickCounter increment, so passes with nothing tracked do
        // not count toward the settle interval.
        if (TRACKED.isEmpty()) {
            return;
        }

        for (LivingEntity entity : new ArrayList<>(TRACKED)) {
            if (RECOVERIES.containsKey(entity)) {
                continue;
            }
            // Pruning happens while iterating over a copy, so removing from TRACKED here is
            // allowed.
            if (entity.m_213877_() || entity.m_9236_().m_5776_() || !ShieldData.isActive(entity)) {
                TRACKED.remove(entity);
                SAFE_STATES.remove(entity);
                RECOVERY_FAILURES.remove(entity);
                GUARD_DAMAGE_TICK.remove(entity);
                continue;
            }
            try {
                repair(entity);
            } catch (Throwable t) {
                log("could not repair {}: {}", entity.m_6302_(), t.getMessage());
            }
        }

        // With SETTLE_INTERVAL 5, settles run on the 5th, 10th, 15th counted pass, and so on.
        if (++tickCounter % Config.SETTLE_INTERVAL.get() != 0) {
            return;
        }
        for (LivingEntity entity : new ArrayList<>(TRACKED)) {
            // The same conditions as the repair loop are checked again, because a repair may have
            // changed the entity's state since that loop ran.
            if (!RECOVERIES.containsKey(entity)
                    && !entity.m_213877_()
                    && !entity.m_9236_().m_5776_()
                    && ShieldData.isActive(entity)) {
                settleDamage(entity);
            }
        }
    }

    private static void repair(LivingEntity entity) {
        // The order matters: the death flag and DYING pose are cleared first, then position, then
        // health, which may queue damage, then the death-read probe, and the level callback is
        // rewrapped last in case something replaced it.
        if (entity.f_20890_) {
            entity.f_20890_ = false;
        }
        if (entity.m_20089_() == Pose.DYING) {
            entity.m_20124_(Pose.STANDING);
        }
        repairPosition(entity);
        guardHealth(entity);
        repairDeathRead(entity);
        wrapLevelCallback(entity);
    }

    /**
     * Puts back an entity that left the world's coordinate range or jumped too far since the last
     * pass; otherwise records its current state as safe.
     */
    private static void repairPosition(LivingEntity entity) {
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        SafeState lastSafe = SAFE_STATES.get(entity);
        // Any single coordinate past 3.0e7 in absolute value counts as having left the world.
        boolean leftTheWorld = Math.abs(x) > MAX_COORDINATE
                || Math.abs(y) > MAX_COORDINATE
                || Math.abs(z) > MAX_COORDINATE;
        // Squared distances are compared, so the limit is 512 * 512 = 262144; a jump of 600 blocks
        // in one pass gives 360000 and is undone.
        boolean leapedAway = lastSafe != null
                && lastSafe.position.m_82557_(entity.m_20182_()) > (MAX_JUMP * MAX_JUMP);
        if (leftTheWorld || leapedAway) {
            // Without a record from this session, fall back to the persisted position.
            if (lastSafe == null) {
                double[] persisted = ShieldData.getLastPosition(entity);
                if (persisted != null) {
                    // A persisted position is paired with the entity's current invisibility and
                    // pose, because only the coordinates are stored.
                    lastSafe = new SafeState(new Vec3(persisted[0], persisted[1], persisted[2]),
                            entity.m_20145_(),
                            entity.m_20089_());
                }
            }
            if (lastSafe != null) {
                entity.m_6034_(lastSafe.position.f_82479_, lastSafe.position.f_82480_, lastSafe.position.f_82481_);
                entity.m_6842_(lastSafe.invisible);
                entity.m_20124_(lastSafe.pose);
                // Velocity is zeroed so the entity does not keep moving from the restored spot.
                entity.m_20256_(Vec3.f_82478_);
                // The restored state is recorded again, so the persisted fallback is needed only
                // once per session.
                SAFE_STATES.put(entity, lastSafe);
                log("{} was moved far away and was put back at {}", entity.m_6302_(), lastSafe.position);
            }
            // When no safe state exists at all, nothing is moved and nothing is recorded; a
            // far-out position is therefore never accepted as safe.
            return;
        }
        SAFE_STATES.put(entity, new SafeState(entity.m_20182_(), entity.m_20145_(), entity.m_20089_()));
        // Persisted once per second rather than every pass.
        if (entity.f_19797_ % 20 == 0) {
            ShieldData.setLastPosition(entity, x, y, z);
        }
    }

    /** Every ten ticks, clears whatever makes a shielded entity with positive stored health read as dead. */
    private static void repairDeathRead(LivingEntity entity) {
        // Shielded entities only; the probe is skipped while raw health is zero or less, because
        // guardHealth restores that case.
        if (!ShieldData.isActive(entity)) {
            return;
        }
        if (rawHealth(entity) <= 0.0F) {
            return;
        }
        // An entity already reading as alive needs nothing.
        if (entity.m_21223_() > 0.0F && !entity.m_21224_()) {
            return;
        }
        // The reflective probe runs on every tenth f_19797_ tick only, so a dead-reading entity is
        // probed at most twice a second.
        if (entity.f_19797_ % 10 != 0) {
            return;
        }
        neutralizeDeathOverride(entity);
    }

    /**
     * Finds and clears the state that makes this entity read as dead: first a boolean field, trying
     * death-like names before the rest, then a synced float offset.
     */
    private static void neutralizeDeathOverride(LivingEntity entity) {
        // Also called directly by recover, so it checks the alive condition itself rather than
        // relying on repairDeathRead.
        if (entity.m_21223_() > 0.0F && !entity.m_21224_()) {
            return;
        }

        // Fast path: the field that worked last time for this class.
        Class<?> entityClass = entity.getClass();
        Field cached = DEATH_FLAGS.get(entityClass);
        if (cached != null) {
            if (tryClearFlag(entity, cached)) {
                return;
            }
            // A cached field that no longer works is forgotten, and the full search below runs.
            DEATH_FLAGS.remove(entityClass);
        }

        // Death-like names are tried first, then every other boolean field.
        List<Field> booleans = booleanFields(entityClass);
        // Two passes over the same list: fields with death-like names first, then all the others,
        // so a likely flag is tried before unrelated state.
        for (Field field : booleans) {
            if (!looksLikeDeathFlag(field.getName())) {
                continue;
            }
            if (tryClearFlag(entity, field)) {
                DEATH_FLAGS.put(entityClass, field);
                log("{} was reporting itself dead because of an external flag ({}); flag cleared",
                        entity.m_6302_(), field.getName());
                return;
            }
        }
        for (Field field : booleans) {
            if (looksLikeDeathFlag(field.getName())) {
                continue;
            }
            if (tryClearFlag(entity, field)) {
                DEATH_FLAGS.put(entityClass, field);
                log("{} was reporting itself dead because of an external flag ({}); flag cleared",
                        entity.m_6302_(), field.getName());
                return;
            }
        }

        // Only when no boolean field makes the entity read as alive are the synced floats tried.
        neutralizeSyncedFloats(entity);
    }

    /**
     * Clears a synced float that offsets the entity's reported health. Floats matching the measured
     * offset are tried first, then every other float.
     */
    private static void neutralizeSyncedFloats(LivingEntity entity) {
        Class<?> entityClass = entity.getClass();
        // A cached accessor is tried first and forgotten if it no longer works, as with
        // DEATH_FLAGS.
        EntityDataAccessor<?> cached = DEATH_DELTAS.get(entityClass);
        if (cached != null) {
            if (tryClearFloat(entity, cached)) {
                return;
            }
            DEATH_DELTAS.remove(entityClass);
        }

        List<EntityDataAccessor<?>> floats = synchedFloats(entity);
        float displayed = entity.m_21223_();
        float real = rawHealth(entity);
        // For example, a reading of 0 from m_21223_ with raw health 20 gives an adjustment of -20,
        // so a float holding about -20 is tried first.
        float adjustment = displayed - real;
        for (EntityDataAccessor<?> accessor : floats) {
            if (!matchesSyncedValue(entity, accessor, adjustment)) {
                continue;
            }
            if (tryClearFloat(entity, accessor)) {
                DEATH_DELTAS.put(entityClass, accessor);
                log("{} was reporting itself dead because of an external health offset ({}); offset cleared",
                        entity.m_6302_(), adjustment);
                return;
            }
        }
        // The fallback tries every float, including ones already tried above; those were restored
        // after failing and are simply probed again.
        for (EntityDataAccessor<?> accessor : floats) {
            if (tryClearFloat(entity, accessor)) {
                DEATH_DELTAS.put(entityClass, accessor);
                log("{} was reporting itself dead because of an external health offset; offset cleared",
                        entity.m_6302_());
                return;
            }
        }
    }

    /**
     * Zeroes one non-zero synced float and keeps it zeroed only if the entity then reads as alive.
     * Returns true when kept.
     */
    private static boolean tryClearFloat(LivingEntity entity, EntityDataAccessor<?> accessor) {
        // Only a non-zero Float is touched, so zero floats and accessors of other types are
        // skipped.
        Object existing = synchedValue(entity, accessor);
        if (!(existing instanceof Float value)) {
            return false;
        }
        if (value == 0.0F) {
            return false;
        }
        // If the write fails nothing has changed, so there is nothing to undo.
        if (!setSynchedFloat(entity.m_20088_(), accessor, 0.0F)) {
            return false;
        }
        boolean cleared;
        try {
            // The probe itself is guarded, because reading health on a changed entity may throw; a
            // throw counts as not cleared.
            cleared = entity.m_21223_() > 0.0F && !entity.m_21224_();
        } catch (Throwable t) {
            cleared = false;
        }
        if (!cleared) {
            // The old value is written back so that a float with no effect on the death reading is
            // left as it was.
            setSynchedFloat(entity.m_20088_(), accessor, value);
        }
        return cleared;
    }

    /** True when a synced float matches the measured adjustment within an absolute or relative tolerance. */
    private static boolean matchesSyncedValue(LivingEntity entity,
                                              EntityDataAccessor<?> accessor,
                                              float adjustment) {
        Object existing = synchedValue(entity, accessor);
        if (!(existing instanceof Float value)) {
            return false;
        }
        float delta = Math.abs(value - adjustment);
        // An adjustment of -20 allows a difference of up to 20 * 0.0001 = 0.002, so any value
        // within 0.002 of -20 matches; for small adjustments the 0.001 floor applies.
        return delta <= 0.001F || delta <= Math.abs(adjustment) * 0.0001F;
    }

    private static Object synchedValue(LivingEntity entity, EntityDataAccessor<?> accessor) {
        try {
            // Any failure yields null, which every caller treats as not a Float.
            return entity.m_20088_().m_135370_(accessor);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Sets a synced float, reporting whether it succeeded. */
    @SuppressWarnings("unchecked")
    private static boolean setSynchedFloat(SynchedEntityData data, EntityDataAccessor<?> accessor, float value) {
        try {
            // The cast is unchecked; callers pass only accessors found holding a Float, and any
            // failure from a wrong type is caught and reported as false.
            data.m_135381_((EntityDataAccessor<Float>) accessor, value);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Every float data accessor of the entity's synced data, cached per class. */
    private static List<EntityDataAccessor<?>> synchedFloats(LivingEntity entity) {
        // Filled from the first instance of the class seen, so every later instance uses the same
        // accessor list.
        return SYNCED_FLOATS.computeIfAbsent(entity.getClass(), klass -> {
            List<EntityDataAccessor<?>> found = new ArrayList<>();
            Field itemsField = synchedItemsField();
            if (itemsField == null) {
                return found;
            }
            try {
                // The item map is read from this entity's own SynchedEntityData.
                Int2ObjectMap<?> items = (Int2ObjectMap<?>) itemsField.get(entity.m_20088_());
                // An accessor is kept only if its current value is a Float.
                for (Object item : items.values()) {
                    if (item instanceof SynchedEntityData.DataItem<?> dataItem
                            && dataItem.m_135403_() instanceof Float) {
                        found.add(dataItem.m_135396_());
                    }
                }
            } catch (Throwable t) {
                // On any failure an empty list is cached, so that class never gets a float
                // fallback.
                found.clear();
            }
            return found;
        });
    }

    /** The Int2ObjectMap field of SynchedEntityData that holds its data items, made accessible. */
    private static Field synchedItemsField() {
        // The lookup is lazy. Because a failure leaves SYNCED_ITEMS null, the search is repeated
        // on the next call.
        if (SYNCED_ITEMS == null) {
            for (Field candidate : SynchedEntityData.class.getDeclaredFields()) {
                // The first declared field typed exactly as Int2ObjectMap is taken as the item
                // map.
                if (candidate.getType() == Int2ObjectMap.class) {
                    try {
                        candidate.setAccessible(true);
                        SYNCED_ITEMS = candidate;
                    } catch (RuntimeException sealedPackage) {
                        SYNCED_ITEMS = null;
                    }
                    break;
                }
            }
        }
        return SYNCED_ITEMS;
    }

    /**
     * Clears one set boolean field and keeps it cleared only if the entity then reads as alive.
     * Returns true when kept.
     */
    private static boolean tryClearFlag(LivingEntity entity, Field field) {
        // Only fields that are currently true are touched, and one that cannot be read counts as
        // false.
        if (!readFlag(field, entity)) {
            return false;
        }
        if (!writeFlag(field, entity, false)) {
            return false;
        }
        boolean cleared;
        try {
            cleared = entity.m_21223_() > 0.0F && !entity.m_21224_();
        } catch (Throwable t) {
            cleared = false;
        }
        if (!cleared) {
            // If clearing does not make the entity read as alive, the field is set back to true,
            // so unrelated flags end where they started.
            writeFlag(field, entity, true);
        }
        return cleared;
    }

    private static boolean readFlag(Field field, LivingEntity entity) {
        try {
            // Any failure reads as false, so that field is skipped.
            return field.getBoolean(entity);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns false on failure, so tryClearFlag stops before probing.
     */
    private static boolean writeFlag(Field field, LivingEntity entity, boolean value) {
        try {
            field.setBoolean(entity, value);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Every accessible non-static boolean field down the class hierarchy, cached per class. */
    private static List<Field> booleanFields(Class<?> entityClass) {
        return BOOLEAN_FIELDS.computeIfAbsent(entityClass, klass -> {
            List<Field> found = new ArrayList<>();
            // Walks from the concrete class up to, but not including, Object, so the fields of
            // subclasses come before those of their parents.
            for (Class<?> level = klass; level != null && level != Object.class; level = level.getSuperclass()) {
                for (Field f : level.getDeclaredFields()) {
                    // Only instance fields of primitive boolean type are kept; Boolean objects and
                    // static fields are skipped.
                    if (f.getType() != boolean.class || Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                    } catch (RuntimeException sealedPackage) {
                        continue;
                    }
                    found.add(f);
                }
            }
            return found;
        });
    }

    /** Ordering only - every field gets tried, so no name is required to be right. */
    private static boolean looksLikeDeathFlag(String name) {
        // Locale.ROOT keeps the lowercasing the same in every locale, so a name such as isDead
        // becomes isdead and matches.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("kill") || lower.contains("dead")
                || lower.contains("die") || lower.contains("slay");
    }

    private static void settleDamage(LivingEntity entity) {
        double[] pending = ShieldData.getPending(entity);
        // With nothing pending the method returns early, so armed vulnerability and restoration
        // wait for a settle that has damage.
        if (pending.length == 0) {
            return;
        }
        // Pending damage is cleared before the shield is read, so a missing shield still drops the
        // queued hits.
        ShieldData.clearPending(entity);
        ShieldValue shield = ShieldData.getShield(entity);
        if (shield == null) {
            return;
        }
        // Settle-stage enchantments armed since the last settle are spent here.
        if (VULNERABILITY_PENDING.remove(entity)) {
            deepenHitsY(entity);
        }
        if (RESTORATION_PENDING.remove(entity)) {
            shield.doubleExponent();
            log("{}'s exponent was doubled by bit shield restoration before settling", entity.m_6302_());
        }
        // The hit count is the number of pending entries scaled by any combo multiplier; three
        // entries with multiplier 8 count as 24.
        ShieldValue.Settlement result = shield.applyDamage(
                pending,
                ShieldData.getHitsY(entity),
                effectiveHits(entity, pending.length));
        // The caps are applied after damage, as after a grant or a cut.
        shield.clampExponent(maxY(entity));
        shield.clampMantissa(maxX(entity));
        // A null settlement is not logged, but the shield is still checked and stored.
        if (result != null) {
            log("{} settled {}", entity.m_6302_(), result.describe(pending));
        }
        if (shield.isDepleted()) {
            revoke(entity, "y=" + shield.y() + " and x=" + shield.x() + ", the shield is spent");
        } else {
            ShieldData.setShield(entity, shield);
        }
    }

    /**
     * Counts health lost outside the damage events as damage and restores the baseline. Zero or NaN
     * health is treated as a full loss; with health locked, gains above the baseline are undone too.
     */
    private static void guardHealth(LivingEntity entity) {
        float health = rawHealth(entity);
        // Without a stored baseline, the current health serves as the baseline, so the first pass
        // records no loss.
        float baseline = ShieldData.getLastHealth(entity, health);
        float max = entity.m_21233_();
        // Natural shields always use max health as the baseline; others are capped at it.
        if (ShieldData.isNatural(entity)) {
            baseline = max;
        } else if (baseline > max) {
            baseline = max;
        }
        // Both baseline 20 with health 0 and baseline 20 with health NaN count 20 as lost; a
        // baseline of 0.5 is counted as 1.
        if (Float.isNaN(health) || health <= 0.0F) {
            double lost = Math.max(baseline, 1.0F);
            if (recordGuardDamage(entity, lost)) {
                log("{} had health {} (zeroed or overflowed) - counted {} as damage and stood it back up",
                        entity.m_6302_(), health, lost);
            }
            health = restore(entity, baseline);
        } else if (health < baseline) {
            // The loss is recorded before the restore.
            double lost = baseline - health;
            if (recordGuardDamage(entity, lost)) {
                log("{} lost {} health outside the damage events - counted it as damage",
                        entity.m_6302_(), lost);
            }
            // Health is restored even when recordGuardDamage refused, so a loss within 20 ticks of
            // the last recorded one is undone without being counted.
            health = restore(entity, baseline);
        } else if (Config.LOCK_HEALTH.get() && health > baseline) {
            health = restore(entity, baseline);
        }
        // The stored baseline never drops below the baseline used here, even if restore wrote
        // less.
        ShieldData.setLastHealth(entity, Math.max(health, baseline));
    }

    /**
     * Records a detected health loss as pending damage, at most once every 20 server ticks per
     * entity. Returns whether damage was actually recorded.
     */
    private static boolean recordGuardDamage(LivingEntity entity, double amount) {
        Integer lastRecorded = GUARD_DAMAGE_TICK.get(entity);
        // Recorded at tick 100, a loss at tick 115 is refused (15 < 20) and one at 120 is
        // recorded. An entity with no entry always records.
        if (lastRecorded != null && serverTick - lastRecorded < 20) {
            return false;
        }
        GUARD_DAMAGE_TICK.put(entity, serverTick);
        ShieldData.addPending(entity, amount);
        return true;
    }

    /**
     * Restores health to the target, or to max health (at least 1) when the target is NaN or not
     * positive, and returns the health actually stored.
     */
    private static float restore(LivingEntity entity, float target) {
        float value = target;
        // A NaN or non-positive target becomes the larger of 1 and m_21233_.
        if (Float.isNaN(value) || value <= 0.0F) {
            value = Math.max(1.0F, entity.m_21233_());
        }
        entity.m_21153_(value);
        float actual = rawHealth(entity);
        // A stored value that is not finite, or that is more than 0.01 from the target, means
        // m_21153_ did not take effect.
        if (!Float.isFinite(actual) || Math.abs(actual - value) > 0.01F) {
            // setHealth did not apply the value; write the entity data directly.
            entity.m_20088_().m_135381_(LivingEntity.f_20961_, value);
            actual = rawHealth(entity);
        }
        // The timers are zeroed on every restore, so a restored entity does not keep its death or
        // hurt count.
        entity.f_20919_ = 0;
        entity.f_20916_ = 0;
        return actual;
    }

    /** Logs a suppressed drop from a shielded entity. */
    public static void logSuppressedDrop(LivingEntity entity, int stackCount) {
        log("{} tried to drop {} item stack(s) while still shielded - suppressed",
                entity.m_6302_(), stackCount);
    }

    private static void log(String message, Object... args) {
        // Nothing is logged unless DEBUG_LOG is on; the {} placeholders are filled from args by
        // the logger, and every message carries the prefix.
        if (Config.DEBUG_LOG.get()) {
            UnlimitedShield.LOGGER.info("[shield] " + message, args);
        }
    }
}
