// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, damage, death, healing, knockback, effects and equipment, firing Forge's living events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> f_20961_ = new EntityDataAccessor<>(9);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean discardFriction;
    public boolean f_20890_;
    public int f_20916_;
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(type.maxHealth());
        m_21153_(m_21233_());
    }

    @Override
    protected void defineSynchedData() {
        m_20088_().define(f_20961_, 1.0F);
    }

    public float m_21233_() {
        return m_6095_().maxHealth();
    }

    public float m_21223_() {
        return m_20088_().m_135370_(f_20961_);
    }

    public void m_21153_(float health) {
        m_20088_().m_135381_(f_20961_, Math.max(0.0F, Math.min(health, m_21233_())));
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    public AttributeMap m_21204_() {
        return attributes;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // Always returns true and replaces any effect of the same kind; Minecraft's addEffect can
        // refuse an effect, fires Forge's effect events and merges the new effect with one already
        // active.
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS),
                m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public boolean m_147223_() {
        return discardFriction;
    }

    public void m_147244_(boolean discardFriction) {
        this.discardFriction = discardFriction;
    }

    public int m_213860_() {
        return 0;
    }

    /** A tick: LivingTickEvent, then the base tick, the void and, while dying, tickDeath. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        if (m_20186_() < m_9236_().m_141937_() - 64) {
            m_6469_(new DamageSource(DamageTypes.f_268724_, null), 4.0F);
        }
        if (m_21224_() && !m_213877_()) {
            m_6153_();
        }
    }

    /** A hit: LivingHurtEvent, then LivingDamageEvent, then the health loss; the attacker knocks it back. */
    public boolean m_6469_(DamageSource source, float amount) {
        // There is no LivingAttackEvent, armour or invulnerability time here, and knockback, the
        // death check and true follow even when the hurt event is cancelled; Minecraft's hurt
        // fires LivingAttackEvent first and returns false when it is cancelled.
        if (m_9236_().m_5776_() || m_213877_() || m_21224_()) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (!MinecraftForge.EVENT_BUS.post(hurt) && hurt.getAmount() > 0) {
            LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
            if (!MinecraftForge.EVENT_BUS.post(damage) && damage.getAmount() > 0) {
                f_20916_ = 10;
                m_21153_(m_21223_() - damage.getAmount());
            }
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            m_147240_(0.4D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || m_213877_() || f_20890_) {
            return;
        }
        f_20890_ = true;
        m_20124_(Pose.DYING);
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : loot()) {
            drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
        }
        // Looting level is always 0 and recentlyHit always true here; Minecraft passes the looting
        // level and whether a player hit the entity recently.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, true))) {
            drops.forEach(drop -> m_9236_().m_7967_(drop));
        }
        LivingExperienceDropEvent experience = new LivingExperienceDropEvent(this, null, m_213860_());
        if (!MinecraftForge.EVENT_BUS.post(experience) && experience.getDroppedExperience() > 0) {
            m_9236_().m_7967_(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(),
                    experience.getDroppedExperience()));
        }
    }

    /** What the entity drops when it dies. */
    protected List<ItemStack> loot() {
        List<ItemStack> loot = new ArrayList<>();
        for (ItemStack stack : equipment.values()) {
            if (!stack.m_41619_()) {
                loot.add(stack);
            }
        }
        return loot;
    }

    public void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) {
            return;
        }
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + event.getAmount());
        }
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getStrength() <= 0) {
            return;
        }
        double length = Math.sqrt(x * x + z * z);
        double scale = length == 0 ? 0 : event.getStrength() / length;
        // The velocity is replaced outright; Minecraft halves the current motion before
        // subtracting the push, lowers the strength by knockback resistance and lifts only an
        // entity on the ground.
        m_20256_(new Vec3(-x * scale, Math.min(0.4D, event.getStrength()), -z * scale));
    }
}
