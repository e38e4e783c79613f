/*
 * Checks the shield a mob gets when it joins the level, on one Game that start() launches in a
 * temporary directory and both tests share. A listener on the Forge event bus passes each
 * ShieldGrantEvent to the static onGrant. A test changes grants just by assigning a handler, and
 * must restore the no-op before it ends, or later spawns in any test see that handler.
 */
package com.galnevex.unlimitshield.shield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.api.ShieldGrantEvent;
import com.galnevex.unlimitshield.api.UnlimitedShieldApi;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldGrantTest {
    @TempDir
    static Path dir;
    static Game game;
    static Consumer<ShieldGrantEvent> onGrant = event -> { };

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        // The lambda reads onGrant at each event instead of keeping the handler it saw at
        // registration, so later assignments take effect without registering again.
        MinecraftForge.EVENT_BUS.addListener((ShieldGrantEvent event) -> onGrant.accept(event));
    }

    @Test
    void monsterJoiningTheLevelGetsTheNaturalShieldOnce() {
        Zombie zombie = game.zombie;
        // A natural zombie shield is x 140 and y 20, which the query command prints as 140 ×
        // 10^20.
        assertEquals(140.0D, UnlimitedShieldApi.getX(zombie));
        assertEquals(20L, UnlimitedShieldApi.getY(zombie));
        assertTrue(ShieldData.isNatural(zombie));
        assertEquals(List.of("Zombie: 140 \u00d7 10^20"), game.command("/shield query @e[type=minecraft:zombie]"));
        assertFalse(UnlimitedShieldApi.hasShield(game.cow));
        assertFalse(UnlimitedShieldApi.hasShield(game.player));

        // After clearing, an unload and reload must not grant again, since the natural shield is
        // given once per mob and not on every join.
        UnlimitedShieldApi.clearShield(zombie);
        game.level.unload(zombie);
        assertTrue(game.level.load(zombie));
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
    }

    @Test
    void listenersCancelOrChangeTheGrantWithinTheCaps() {
        onGrant = event -> event.setCanceled(true);
        assertFalse(UnlimitedShieldApi.hasShield(game.spawn(EntityType.ZOMBIE, 0, 0)));

        onGrant = event -> {
            event.setX(5);
            event.setY(3);
        };
        Zombie changed = game.spawn(EntityType.ZOMBIE, 0, 0);
        assertEquals("5 \u00d7 10^3", ShieldManager.describe(changed));

        onGrant = event -> {
            event.setX(1e300);
            event.setY(Long.MAX_VALUE);
        };
        Zombie capped = game.spawn(EntityType.ZOMBIE, 0, 0);
        // Out-of-range values are clamped, not refused: 1e300 comes back as 1e10 and
        // Long.MAX_VALUE as 10_000_000_000.
        assertEquals(1e10, UnlimitedShieldApi.getX(capped));
        assertEquals(10_000_000_000L, UnlimitedShieldApi.getY(capped));
        onGrant = event -> { };
    }
}
