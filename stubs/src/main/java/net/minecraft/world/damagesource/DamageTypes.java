// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: the keys of a few damage types.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares just three damage type keys, while Minecraft's class declares many more.
 */
public final class DamageTypes {
    private static final ResourceLocation REGISTRY = new ResourceLocation("damage_type");
    public static final ResourceKey<DamageType> f_268724_ = ResourceKey.create(REGISTRY, new ResourceLocation("out_of_world"));
    public static final ResourceKey<DamageType> GENERIC = ResourceKey.create(REGISTRY, new ResourceLocation("generic"));
    public static final ResourceKey<DamageType> MOB_ATTACK = ResourceKey.create(REGISTRY, new ResourceLocation("mob_attack"));

    private DamageTypes() {
    }
}
