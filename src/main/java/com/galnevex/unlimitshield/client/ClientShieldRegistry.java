/*
 * Keeps a client-side map from entity id to expected shield state, mirrored into ShieldHealthView.
 * setShielded adds or drops entries, a world change clears them, 600 missing ticks expire them,
 * and onVerifyResult removes them when the server reports the entity dead. Each tick, missing
 * entities trigger resync requests; present ones have their health callback, death timer and shown
 * health forced back, and a countdown set by markSuspect is turned into repeated verify requests.
 */
package com.galnevex.unlimitshield.client;

import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.network.ShieldResyncPacket;
import com.galnevex.unlimitshield.shield.ShieldHealthView;
import com.galnevex.unlimitshield.shield.ShieldLevelCallback;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** 客户端缓存：哪些实体期望处于护盾状态，以便在实体真实情况与之不符时自我修复。 */
public final class ClientShieldRegistry {

    /** 实体缺失时向服务端请求重同步的间隔（刻）。 */
    private static final int RESYNC_INTERVAL = 20;
    /**
     * A missing entity gets a request on its first missing tick and at 20, 40 … 600, so 31
     * requests in all, and is dropped at tick 601.
     */
    private static final int RESYNC_TIMEOUT = 600; // 缺失超过 30 秒即放弃追踪
    /** 实体被标记为疑似消失后，向服务端核实前等待的刻数。 */
    private static final int VERIFY_DELAY = 40;

    private static final class Entry {
        private final boolean natural;
        private final float baseline;
        private final boolean exponentVisible;
        /**
         * Consecutive ticks the entity has been absent from the client world; reset to zero
         * whenever it is found.
         */
        private int missingTicks;
        /**
         * Ticks left until the next verify request; zero means the entity is not suspected.
         */
        private int suspectTicks;

        private Entry(final boolean natural, final float baseline, final boolean exponentVisible) {
            this.natural = natural;
            this.baseline = baseline;
            this.exponentVisible = exponentVisible;
        }
    }

    private static final Map<Integer, Entry> SHIELDED = new HashMap<>();
    private static Level lastLevel;

    private ClientShieldRegistry() {}

    public static void setShielded(final int entityId, final boolean shielded,
                                   final boolean natural, final float baseline, final boolean exponentVisible) {
        if (shielded) {
            // Replacing an existing entry resets its missing and suspect counters to zero.
            SHIELDED.put(entityId, new Entry(natural, baseline, exponentVisible));
            // 供 HUD 等读取的护盾血量视图
            ShieldHealthView.put(entityId, natural, baseline);
        } else {
            SHIELDED.remove(entityId);
            ShieldHealthView.remove(entityId);
        }
    }

    /** 未登记的实体默认视为指数可见。 */
    public static boolean exponentVisible(final int entityId) {
        final Entry entry = SHIELDED.get(entityId);
        return entry == null || entry.exponentVisible;
    }

    /**
     * 标记实体疑似已被移除：{@link #VERIFY_DELAY} 刻后向服务端核实，
     * 之后每隔同样刻数重复核实，直到收到结果。
     */
    public static void markSuspect(final int entityId) {
        final Entry entry = SHIELDED.get(entityId);
        if (entry != null) entry.suspectTicks = VERIFY_DELAY;
    }

    /**
     * 服务端核实结果：存活则取消疑似标记；否则撤销登记，并移除客户端中残留的实体。
     */
    public static void onVerifyResult(final int entityId, final boolean alive) {
        final Entry entry = SHIELDED.get(entityId);
        if (entry == null) return; // 未登记
        if (alive) {
            entry.suspectTicks = 0;
            return;
        }
        SHIELDED.remove(entityId);
        ShieldHealthView.remove(entityId);
        final Minecraft client = Minecraft.m_91087_();
        // The leftover client copy is discarded only if it is still present, so an id that is
        // already gone changes nothing.
        if (client.f_91073_ != null && client.f_91073_.m_6815_(entityId) != null) {
            client.f_91073_.m_171642_(entityId, Entity.RemovalReason.DISCARDED);
        }
    }

    public static void clear() {
        SHIELDED.clear();
        ShieldHealthView.clear();
    }

    /** 每个客户端刻调用：追踪已登记实体，缺失时请求重同步，并维持其血量回调与显示血量。 */
    public static void tick() {
        final Minecraft client = Minecraft.m_91087_();
        final ClientLevel level = client.f_91073_;
        // 切换世界时丢弃旧世界的登记
        if (lastLevel != null && lastLevel != level) {
            clear();
        }
        lastLevel = level;
        if (level == null || SHIELDED.isEmpty()) return;
        final var it = SHIELDED.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, Entry> pair = it.next();
            final Entry state = pair.getValue();
            final Entity entity = level.m_6815_(pair.getKey());
            if (entity == null) {
                // 实体不在客户端世界中：定期向服务端请求重同步，超时后放弃。
                state.missingTicks++;
                if (state.missingTicks > RESYNC_TIMEOUT) {
                    it.remove();
                    ShieldHealthView.remove(pair.getKey());
                    continue;
                }
                // Sends immediately on the first missing tick, then on every multiple of
                // RESYNC_INTERVAL.
                if (state.missingTicks == 1 || state.missingTicks % RESYNC_INTERVAL == 0) {
                    ShieldNetwork.sendToServer(new ShieldResyncPacket(pair.getKey()));
                }
                continue;
            }
            state.missingTicks = 0;
            // Counts down only while suspected. At zero it sends a verify request and restarts at
            // 40, so requests repeat every 40 ticks until onVerifyResult resets the count or
            // removes the entry.
            if (state.suspectTicks > 0 && --state.suspectTicks == 0) {
                // 疑似消失已满延迟：向服务端核实，并重置计时以便继续复验
                ShieldNetwork.sendToServer(new ShieldResyncPacket(pair.getKey(), true));
                state.suspectTicks = VERIFY_DELAY;
            }
            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            // 重新植入可能已丢失或被替换的血量回调。
            if (!(living.f_146801_ instanceof ShieldLevelCallback)) {
                // The callback already present is passed in, so it stays in place as the delegate
                // rather than being lost.
                living.f_146801_ = new ShieldLevelCallback(living, living.f_146801_);
            }
            // 清除死亡计时，防止护盾实体在客户端进入死亡流程。
            if (living.f_20919_ > 0) {
                living.f_20919_ = 0;
            }
            // Natural shields follow the current maximum; others use the registered baseline. For
            // example, a baseline of 50 with a maximum of 20 is clamped to 20.
            final float wanted = state.natural ? living.m_21233_() : state.baseline;
            // 显示血量不超过最大生命值。
            final float clamped = Math.min(wanted, living.m_21233_());
            // Skips non-positive targets such as a zero baseline, and skips the write when health
            // already matches.
            if (clamped > 0 && living.m_21223_() != clamped) {
                living.m_21153_(clamped);
            }
        }
    }
}
