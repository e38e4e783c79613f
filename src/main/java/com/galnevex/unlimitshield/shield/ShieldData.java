/*
 * Stores each living entity's shield state in a compound nested under one key of the entity's
 * persistent data. Every accessor goes through tag(): readers pass create=false and fall back to
 * null, false, a default or an empty array when nothing has been written, while writers pass
 * create=true and build the compound on first use. The stored keys cover the shield value
 * (mantissa, exponent, active flag), the natural and initialised flags, a list of pending damage
 * amounts, the per-entity hit setting, the last seen health and the last position.
 */
package com.galnevex.unlimitshield.shield;

import com.galnevex.unlimitshield.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;

public final class ShieldData {
    private static final String ROOT = "XmlyUnlimitedShield";

    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_ACTIVE = "active";
    private static final String TAG_INITIALISED = "initialised";
    private static final String TAG_LAST_HEALTH = "lastHealth";

    private static final String TAG_PENDING = "pending";
    private static final String TAG_NATURAL = "natural";

    private static final String TAG_HITS_Y = "hitsY";
    private static final String TAG_POS_X = "posX";
    private static final String TAG_POS_Y = "posY";
    private static final String TAG_POS_Z = "posZ";

    /**
     * Sentinel hit setting that turns off exponent-based damage; ShieldValue reuses it, and a
     * stored or default value equal to it makes isExponentDisabled true.
     */
    public static final byte HITS_Y_DISABLED = Byte.MIN_VALUE;

    /**
     * Shared empty result for entities without a compound, so no array is allocated for them.
     */
    private static final double[] NO_DAMAGE = new double[0];

    private ShieldData() {
    }

    /**
     * Returns the nested compound, or null when it is absent and create is false; with create true
     * a new empty compound is attached and returned.
     */
    private static CompoundTag tag(LivingEntity entity, boolean create) {
        CompoundTag persistent = entity.getPersistentData();
        // 10 = compound tag type
        if (persistent.m_128425_(ROOT, 10)) {
            return persistent.m_128469_(ROOT);
        }
        if (!create) {
            return null;
        }
        CompoundTag created = new CompoundTag();
        persistent.m_128365_(ROOT, created);
        return created;
    }

    public static boolean isActive(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        return tag != null && tag.m_128471_(TAG_ACTIVE);
    }

    public static ShieldValue getShield(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        // The active flag gates the read, so a cleared shield reads as null even though its zeroed
        // x and y stay stored.
        if (tag == null || !tag.m_128471_(TAG_ACTIVE)) {
            return null;
        }
        return new ShieldValue(tag.m_128459_(TAG_X), tag.m_128454_(TAG_Y));
    }

    public static void setShield(LivingEntity entity, ShieldValue value) {
        CompoundTag tag = tag(entity, true);
        tag.m_128347_(TAG_X, value.x());
        tag.m_128356_(TAG_Y, value.y());
        tag.m_128379_(TAG_ACTIVE, true);
    }

    public static boolean isNatural(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        return tag != null && tag.m_128471_(TAG_NATURAL);
    }

    public static void setNatural(LivingEntity entity, boolean natural) {
        tag(entity, true).m_128379_(TAG_NATURAL, natural);
    }

    /**
     * Resets only the shield value and drops pending damage; the natural, initialised, hit
     * setting, last health and position keys are kept.
     */
    public static void clearShield(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        if (tag == null) {
            return;
        }
        tag.m_128379_(TAG_ACTIVE, false);
        tag.m_128347_(TAG_X, 0.0D);
        tag.m_128356_(TAG_Y, 0L);
        tag.m_128473_(TAG_PENDING);
    }

    public static boolean isInitialised(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        return tag != null && tag.m_128471_(TAG_INITIALISED);
    }

    public static void setInitialised(LivingEntity entity, boolean value) {
        tag(entity, true).m_128379_(TAG_INITIALISED, value);
    }

    public static byte getHitsY(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        // 1 = byte tag type
        if (tag == null || !tag.m_128425_(TAG_HITS_Y, 1)) {
            // Entities that never had a byte stored here follow the current configured default.
            return Config.defaultHitsY();
        }
        return tag.m_128445_(TAG_HITS_Y);
    }

    public static void setHitsY(LivingEntity entity, byte hitsY) {
        tag(entity, true).m_128344_(TAG_HITS_Y, hitsY);
    }

    public static boolean isExponentDisabled(LivingEntity entity) {
        return getHitsY(entity) == HITS_Y_DISABLED;
    }

    public static float getLastHealth(LivingEntity entity, float fallback) {
        CompoundTag tag = tag(entity, false);
        // 5 = float tag type
        if (tag == null || !tag.m_128425_(TAG_LAST_HEALTH, 5)) {
            return fallback;
        }
        return tag.m_128457_(TAG_LAST_HEALTH);
    }

    public static void setLastHealth(LivingEntity entity, float health) {
        tag(entity, true).m_128350_(TAG_LAST_HEALTH, health);
    }

    public static double[] getPending(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        if (tag == null) {
            return NO_DAMAGE;
        }
        // 6 = double tag type
        ListTag list = tag.m_128437_(TAG_PENDING, 6);
        // Copies the stored doubles into a fresh array in insertion order.
        double[] values = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = list.m_128772_(i);
        }
        return values;
    }

    public static void addPending(LivingEntity entity, double amount) {
        // Zero, negative and NaN amounts are dropped, because the negated comparison is true for
        // all of them.
        if (!(amount > 0)) {
            return;
        }
        CompoundTag tag = tag(entity, true);
        ListTag list = tag.m_128437_(TAG_PENDING, 6);
        list.add(DoubleTag.m_128500_(amount));
        // Writes the list back so the stored entry holds the appended value whichever list
        // instance the read returned.
        tag.m_128365_(TAG_PENDING, list);
    }

    public static void clearPending(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        if (tag != null) {
            tag.m_128473_(TAG_PENDING);
        }
    }

    public static void setLastPosition(LivingEntity entity, double x, double y, double z) {
        CompoundTag tag = tag(entity, true);
        tag.m_128347_(TAG_POS_X, x);
        tag.m_128347_(TAG_POS_Y, y);
        tag.m_128347_(TAG_POS_Z, z);
    }

    public static double[] getLastPosition(LivingEntity entity) {
        CompoundTag tag = tag(entity, false);
        // Presence of posX as a double stands for a recorded position; y and z are read on the
        // assumption that setLastPosition wrote all three together.
        if (tag == null || !tag.m_128425_(TAG_POS_X, 6)) {
            return null;
        }
        return new double[]{
                tag.m_128459_(TAG_POS_X), tag.m_128459_(TAG_POS_Y), tag.m_128459_(TAG_POS_Z),
        };
    }

    public static void copy(LivingEntity from, LivingEntity to) {
        CompoundTag source = tag(from, false);
        if (source == null) {
            return;
        }
        // Merges a copy of the source compound into the target's, creating it if needed; keys only
        // the target has survive, and nothing happens when the source has no compound.
        tag(to, true).m_128391_(source.m_6426_());
    }
}
