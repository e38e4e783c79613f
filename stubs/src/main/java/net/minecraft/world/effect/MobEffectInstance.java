// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect with its duration and amplifier.
package net.minecraft.world.effect;

/**
 * Holds no ambient, particle or icon flags, unlike Minecraft's.
 */
public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public MobEffect m_19544_() {
        return effect;
    }
}
