/*
 * Wires up client-side behaviour. On the mod bus it registers the V key mapping and an overlay
 * drawn above all others. On the game bus, at the END of each client tick, it reinstalls the
 * removal guard, ticks ClientShieldRegistry, turns presses of that key into an inspect toggle with
 * a status message, and finally ticks ClientShieldState.
 */
package com.galnevex.unlimitshield.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.shield.ShieldManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** 客户端事件接线：护盾登记调谐、按键切换与 HUD 叠加层注册。 */
public final class ClientShieldEvents {

    public static final String CATEGORY = "key.categories.xmly_unlimitshield";

    // 默认绑定 V 键
    public static final KeyMapping SHOW_SHIELD = new KeyMapping(
            "key.xmly_unlimitshield.show_shield",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY);

    private ClientShieldEvents() {}

    @Mod.EventBusSubscriber(modid = UnlimitedShield.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        private ModBus() {}

        @SubscribeEvent
        public static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
            event.register(SHOW_SHIELD);
        }

        @SubscribeEvent
        public static void onRegisterOverlays(final RegisterGuiOverlaysEvent event) {
            event.registerAboveAll("shield_readout", new ShieldHudOverlay());
        }
    }

    @Mod.EventBusSubscriber(modid = UnlimitedShield.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class GameBus {

        private GameBus() {}

        @SubscribeEvent
        public static void onClientTick(final TickEvent.ClientTickEvent event) {
            // Handles each tick once, at END; START events are ignored.
            if (event.phase != TickEvent.Phase.END) return;
            // 每刻向护盾管理器安装客户端移除守卫
            ShieldManager.setClientRemovalGuard(ClientRemovalGuard::blockRemoval);
            ClientShieldRegistry.tick();
            boolean pressed = false;
            // Drains every queued press, so several presses in one tick count as a single toggle
            // instead of flipping the state repeatedly.
            while (SHOW_SHIELD.m_90859_()) {
                pressed = true;
            }
            Minecraft client = Minecraft.m_91087_();
            // Presses made while no player exists, or while the other client field checked here is
            // non-null, are drained but ignored.
            if (pressed && client.f_91074_ != null && client.f_91080_ == null) {
                boolean on = ClientShieldState.toggle();
                // Reports the new state with the on or off translation key.
                client.f_91074_.m_5661_(Component.m_237115_(on
                        ? "overlay.xmly_unlimitshield.inspect_on"
                        : "overlay.xmly_unlimitshield.inspect_off"), true);
            }
            // Ticked after the toggle, so a state change is handled in the same tick.
            ClientShieldState.tick(client);
        }
    }
}
