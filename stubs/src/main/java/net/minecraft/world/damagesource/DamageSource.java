// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: the type of a hit and who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity attacker;

    public DamageSource(ResourceKey<DamageType> type, Entity attacker) {
        // The message id is the key path, but Minecraft's out_of_world type uses outOfWorld.
        this.type = new Holder<>(type, new DamageType(type.m_135782_().getPath()));
        this.attacker = attacker;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.key().equals(key);
    }

    public Entity m_7639_() {
        return attacker;
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }
}
