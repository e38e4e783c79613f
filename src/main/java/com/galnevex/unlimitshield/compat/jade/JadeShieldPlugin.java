/*
 * Registers the shield data provider on the common side, which writes the shield tags, and the
 * tooltip component on the client side, which reads those same tags. Both are bound to
 * LivingEntity, so non-living entities get neither.
 */
package com.galnevex.unlimitshield.compat.jade;

import com.galnevex.unlimitshield.UnlimitedShield;

import net.minecraft.world.entity.LivingEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade integration: registers the server data provider and the client tooltip
 * component for living entities.
 */
@WailaPlugin(UnlimitedShield.MODID)
public final class JadeShieldPlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(JadeShieldDataProvider.INSTANCE, LivingEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(JadeShieldComponentProvider.INSTANCE, LivingEntity.class);
    }
}
