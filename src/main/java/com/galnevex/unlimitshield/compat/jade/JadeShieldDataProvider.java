package com.galnevex.unlimitshield.compat.jade;

import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

/**
 * Server side of the Jade integration: attaches the shield value to entity
 * lookups as three primitive tag entries, which Jade syncs to the client.
 */
public enum JadeShieldDataProvider implements IServerDataProvider<EntityAccessor> {
    /**
     * Singleton so the same instance is registered for every living entity.
     */
    INSTANCE;

    /** NBT keys of the synced shield value. */
    public static final String TAG_X = "XmlyShieldX";
    /**
     * The component provider reads these exact keys; renaming one side breaks the tooltip.
     */
    public static final String TAG_Y = "XmlyShieldY";
    /**
     * Stored as a byte; the client treats Byte.MIN_VALUE as the hide-exponent marker.
     */
    public static final String TAG_HITS_Y = "XmlyShieldHitsY";

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        // Jade may pass any entity; only living ones carry shields.
        if (!(accessor.getEntity() instanceof LivingEntity living)) {
            return;
        }
        ShieldValue shield = ShieldData.getShield(living);
        // Writing no keys lets the client skip the line entirely.
        if (shield == null) {
            return;
        }
        data.m_128347_(TAG_X, shield.x());
        data.m_128356_(TAG_Y, shield.y());
        // Always written with the value, so a missing key on the client only happens for data from
        // elsewhere.
        data.m_128344_(TAG_HITS_Y, ShieldData.getHitsY(living));
    }

    @Override
    public ResourceLocation getUid() {
        return ResourceLocation.fromNamespaceAndPath(UnlimitedShield.MODID, "shield_data");
    }
}
