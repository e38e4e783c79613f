/*
 * Checks the inspection readout toggled by the key pressed in pressV: its chat messages, the two
 * HUD lines for the target, how a shielded target is kept and updated after the cursor leaves it,
 * and how unshielded or unanswered targets are dropped. The tests share one game, and each ends
 * with inspection off.
 */
package com.galnevex.unlimitshield.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.network.ShieldResponsePacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldReadoutTest {
    @TempDir
    static Path dir;
    static Game game;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        mc = game.minecraft;
        game.tick(2);
    }

    static void pressV() {
        KeyMapping.click(86);
        game.tick();
    }

    static String lastMessage() {
        return mc.f_91074_.messages.get(mc.f_91074_.messages.size() - 1);
    }

    @Test
    void vShowsTheTargetsShieldOnTheHud() {
        pressV();
        assertEquals("Shield inspection on", lastMessage());
        mc.lookAt(game.zombie);
        game.tick(2);
        assertEquals(List.of(new Text("Zombie", 213, 138, 0xFFFFFF), new Text("140 \u00d7 10^20", 213, 149, 0x55FFFF)), mc.hud());

        game.zombie.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, game.player), 6.0F);
        game.zombie.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, game.player), 7.0F);
        game.tick(20);
        // Two hits and a 20-tick settle take the exponent from 20 to 19, and the readout follows.
        assertEquals("140 \u00d7 10^19", mc.hud().get(1).text());

        mc.lookAt(game.cow);
        game.tick(2);
        assertEquals(List.of(new Text("Cow", 213, 138, 0xFFFFFF), new Text("No shield", 213, 149, 0xAAAAAA)), mc.hud());

        mc.lookAt(game.zombie);
        game.tick(2);
        mc.lookAt(null);
        game.command("/shield add @e[type=zombie] 140 20 -128");
        game.tick(6);
        // The zombie stays the target after the cursor moves away, and at hitsY -128 only the
        // mantissa is shown.
        assertEquals("Zombie\n140", mc.hudText());

        mc.f_91066_.f_92062_ = true;
        game.tick();
        assertEquals("", mc.hudText());
        mc.f_91066_.f_92062_ = false;
        // While a screen is open the key press is ignored, so inspection is still on when the
        // screen closes.
        mc.f_91080_ = new Screen(Component.m_237113_("Menu")) {
        };
        pressV();
        mc.f_91080_ = null;
        game.tick();
        assertEquals("Zombie\n140", mc.hudText());

        pressV();
        assertEquals("Shield inspection off", lastMessage());
        assertEquals("", mc.hudText());
    }

    @Test
    void unansweredOrUnshieldedTargetsAreNotKept() {
        pressV();
        mc.lookAt(game.cow);
        game.tick(2);
        mc.lookAt(null);
        game.tick();
        // An unshielded target is dropped as soon as the cursor leaves it.
        assertFalse(ClientShieldState.hasTarget());

        // The server stalls: a target it never answers for is dropped after 40 ticks.
        mc.lookAt(game.creeper);
        mc.tick();
        mc.lookAt(null);
        for (int i = 0; i < 38; i++) {
            mc.tick();
        }
        assertTrue(ClientShieldState.hasTarget());
        // A reply for a different entity id does not mark the creeper target as shielded, and the
        // next tick, the 40th without an answer, drops it.
        ClientShieldState.accept(new ShieldResponsePacket(game.zombie.m_19879_(), true, 1.0D, 1L, true));
        assertFalse(ClientShieldState.targetShielded());
        mc.tick();
        assertFalse(ClientShieldState.hasTarget());
        // Turns inspection back off for the other test.
        pressV();
    }
}
