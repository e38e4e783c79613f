package com.galnevex.unlimitshield.compat.jade;

import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Client side of the Jade integration: renders the shield value line from the
 * server-synced tag. Entities without the tag get no shield line.
 */
public enum JadeShieldComponentProvider implements IEntityComponentProvider {
    /**
     * Singleton provider registered with Jade.
     */
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        CompoundTag serverData = accessor.getServerData();
        // A missing X key marks an entity with no shield; the data provider writes all three keys
        // together.
        if (serverData == null || !serverData.m_128441_(JadeShieldDataProvider.TAG_X)) {
            return;
        }
        ShieldValue shield = new ShieldValue(
            serverData.m_128459_(JadeShieldDataProvider.TAG_X),
            serverData.m_128454_(JadeShieldDataProvider.TAG_Y));

        // A stored hitsY of Byte.MIN_VALUE hides the exponent; a missing entry shows it.
        boolean exponentVisible = !serverData.m_128441_(JadeShieldDataProvider.TAG_HITS_Y)
            || serverData.m_128445_(JadeShieldDataProvider.TAG_HITS_Y) != Byte.MIN_VALUE;
        // The value is aqua inside a gray label line.
        tooltip.add(Component.m_237110_(
            "jade.xmly_unlimitshield.shield",
            Component.m_237113_(shield.describe(exponentVisible)).m_130940_(ChatFormatting.AQUA))
            .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public ResourceLocation getUid() {
        // Distinct from the data provider's uid.
        return ResourceLocation.fromNamespaceAndPath(UnlimitedShield.MODID, "shield_display");
    }
}
