/*
 * Exercises the public shield API on one game shared by both tests: setting, reading, capping and
 * clearing a shield, marking it natural, and carrying a player's shield through respawn.
 */
package com.galnevex.unlimitshield.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldHealthView;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class UnlimitedShieldApiTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void anotherModSetsReadsAndClearsShields() {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 1, 1);
        UnlimitedShieldApi.setShield(zombie, 140, 20);
        assertTrue(UnlimitedShieldApi.hasShield(zombie));
        // A shield set through setShield is not marked natural; setNaturalShield below sets the
        // flag.
        assertFalse(ShieldData.isNatural(zombie));
        assertEquals(140.0D, UnlimitedShieldApi.getX(zombie));
        assertEquals(20L, UnlimitedShieldApi.getY(zombie));
        // The magnitude is x × 10^y, here 140 × 10^20 = 1.4e22, and the 1e8 tolerance allows for
        // rounding in a double this large.
        assertEquals(1.4e22, UnlimitedShieldApi.getMagnitude(zombie), 1e8);
        assertEquals(1e10, UnlimitedShieldApi.getMaxX(zombie));
        assertEquals(10_000_000_000L, UnlimitedShieldApi.getMaxY(zombie));
        // A player's y is capped at 1, while a zombie may reach 10^10 in both parts.
        assertEquals(1L, UnlimitedShieldApi.getMaxY(game.player));
        UnlimitedShieldApi.setNaturalShield(zombie, 7, 2);
        assertTrue(ShieldData.isNatural(zombie));

        game.tick();
        // The shielded flag reaches ShieldHealthView only after a tick, and clearing it likewise
        // takes a tick to show there.
        assertTrue(ShieldHealthView.isShielded(zombie.m_19879_()));
        UnlimitedShieldApi.clearShield(zombie);
        game.tick();
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
        // With no shield the magnitude reads 0.0 instead of failing.
        assertEquals(0.0D, UnlimitedShieldApi.getMagnitude(zombie));
        assertFalse(ShieldHealthView.isShielded(zombie.m_19879_()));
    }

    @Test
    void theShieldFollowsThePlayerIntoItsNewBodyAfterDeathOnly() {
        assertEquals(List.of("Shielded 1 entities with 5 \u00d7 10^1"), game.command("/shield add @s 5 1"));
        ServerPlayer reborn = game.server.respawn(game.player, false);
        assertEquals(5.0D, UnlimitedShieldApi.getX(reborn));
        assertEquals(1L, UnlimitedShieldApi.getY(reborn));
        assertFalse(UnlimitedShieldApi.hasShield(game.server.respawn(reborn, true)));
    }
}
