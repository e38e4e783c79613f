/*
 * Routes server-side Forge events for shielded living entities into ShieldManager and ShieldData.
 * Damage and death are cancelled; heals are cancelled and passed to the shield when LOCK_HEALTH is
 * set; hurt events let the attacker's enchantments act on the shield; drops and experience are
 * suppressed, and so is knockback when BLOCK_KNOCKBACK is set. Joins, leaves, living ticks and
 * both server tick phases are forwarded, players who start tracking an active entity receive a
 * state packet, and players respawning after death inherit shield data.
 */
package com.galnevex.unlimitshield.event;

import com.galnevex.unlimitshield.Config;
import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.command.ShieldCommand;
import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.network.ShieldStatePacket;
import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 服务端护盾事件接入（Forge 总线）。
 * 此类仅作为管道，实际逻辑位于 {@link ShieldManager} 与 {@link ShieldData}。
 */
@Mod.EventBusSubscriber(modid = UnlimitedShield.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldEvents {

    private ShieldEvents() {}

    // ── 来伤：吸收所有入账伤害 ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingDamage(final LivingDamageEvent event) {
        final LivingEntity entity = event.getEntity();
        // Client-side levels and zero or negative amounts are ignored before the shield lookup.
        if (entity.m_9236_().m_5776_() || event.getAmount() <= 0) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // 坠出世界：实体确实位于虚空中时撤销护盾。
        if (event.getSource().m_276093_(DamageTypes.f_268724_)
                && ShieldManager.isInVoid(entity)) {
            ShieldManager.revoke(entity, "fell out of the world");
            return;
        }
        // 记录伤害后将其完全吸收。
        final float original = event.getAmount();
        // The original amount is recorded before zeroing, and both zeroing and cancelling are
        // done, so no damage is applied.
        ShieldManager.recordDamage(entity, original);
        event.setAmount(0);
        event.setCanceled(true);
    }

    // ── 耐久：护盾血量被锁定 ─────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingHeal(final LivingHealEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !Config.LOCK_HEALTH.get()) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // 取消治疗，将有效的治疗量交给护盾吸收。
        final float amount = event.getAmount();
        // Cancelled even for zero, negative or non-finite amounts, but only positive finite
        // amounts reach absorbHeal.
        event.setCanceled(true);
        if (amount > 0 && Float.isFinite(amount)) {
            ShieldManager.absorbHeal(entity, amount);
        }
    }

    // ── 比特护盾消除：在盾牌吸收伤害前执行位精度字段剥离 ────────────

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(final LivingHurtEvent event) {
        final LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!ShieldManager.hasShield(victim)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;

        ShieldManager.applyBitRemoval(attacker, victim);
        ShieldManager.applySettleEnchantments(attacker, victim);
    }

    // ── 死亡拦截：护盾实体不会死亡 ──────────────────────────

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(final LivingDeathEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // Cancelled before surviveDeath so the entity stays alive. The reason passed is the text
        // of the optional key taken from the damage source, or "unknown" when no key is present.
        event.setCanceled(true);
        final String reason = event.getSource().m_269150_()
                .m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("unknown");
        ShieldManager.surviveDeath(entity, reason);
    }

    // ── 掉落、经验值与击退 ─────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(final LivingDropsEvent event) {
        final LivingEntity entity = event.getEntity();
        // An empty drop list returns early, so no zero-count suppression is logged.
        if (entity.m_9236_().m_5776_() || event.getDrops().isEmpty()) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // The count is taken before clearing so the log records how many drops were suppressed.
        final int suppressed = event.getDrops().size();
        event.getDrops().clear();
        ShieldManager.logSuppressedDrop(entity, suppressed);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingExperienceDrop(final LivingExperienceDropEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || event.getDroppedExperience() <= 0) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // The experience amount is set to zero instead of cancelling the event.
        event.setDroppedExperience(0);
    }

    @SubscribeEvent
    public static void onLivingKnockBack(final LivingKnockBackEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !Config.BLOCK_KNOCKBACK.get()) {
            return;
        }
        if (!ShieldManager.hasShield(entity)) {
            return;
        }
        // Strength is zeroed as well as cancelling, so listeners that still read it see no force.
        event.setStrength(0);
        event.setCanceled(true);
    }

    // ── 生命周期 ─────────────────────────────────────────────────────────────

    /** LOWEST：在该事件的其他监听器之后运行。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(final LivingEvent.LivingTickEvent event) {
        final LivingEntity entity = event.getEntity();
        // Only server-side living ticks reach ShieldManager.
        if (!entity.m_9236_().m_5776_()) {
            ShieldManager.onLivingTick(entity);
        }
    }

    /** Hands a living entity joining a server level to the shield manager. */
    @SubscribeEvent
    public static void onEntityJoin(final EntityJoinLevelEvent event) {
        // Client levels are skipped, and non-living entities are never handed on.
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            ShieldManager.onEntityJoin(living);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(final EntityLeaveLevelEvent event) {
        // Mirrors onEntityJoin: only server-side living entities are reported as leaving.
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            ShieldManager.onEntityLeave(living);
        }
    }

    /** Server tick START hook for the shield manager. */
    @SubscribeEvent
    public static void onServerTickStart(final TickEvent.ServerTickEvent event) {
        // START phase only; onServerTick below handles END, so ShieldManager gets both calls on
        // every server tick, START first.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        ShieldManager.onServerTickStart();
    }

    /** Server tick END hook, run after the other listeners. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final MinecraftServer server = event.getServer();
        // Without a server on the event, the END hook does nothing.
        if (server == null) {
            return;
        }
        ShieldManager.onServerTick(server);
    }

    // ── 网络层：追踪即同步 ────────────────────────────────────────────

    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof LivingEntity living)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer tracker)) {
            return;
        }
        // Only entities with an active shield are announced, and the packet goes only to the
        // player who began tracking.
        if (!ShieldData.isActive(living)) {
            return;
        }
        // Sends the id, a shielded flag, the natural flag, the last recorded health with the
        // maximum as its default, and exponent visibility as the inverse of the disabled flag.
        ShieldNetwork.send(PacketDistributor.PLAYER.with(() -> tracker), new ShieldStatePacket(
                living.m_19879_(),
                true,
                ShieldData.isNatural(living),
                ShieldData.getLastHealth(living, living.m_21233_()),
                !ShieldData.isExponentDisabled(living)));
    }

    // ── 重生 ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerClone(final PlayerEvent.Clone event) {
        // Only a clone made after death copies shield data; other clones copy nothing here.
        if (event.isWasDeath()) {
            ShieldData.copy(event.getOriginal(), event.getEntity());
        }
    }

    // ── 指令 ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        // Registers the shield command tree on the dispatcher supplied by the event.
        ShieldCommand.register(event.getDispatcher());
    }
}
