/*
 * Checks that the common config file under the game directory sets spawn grants, settle timing,
 * hit scaling and player caps, that out-of-range values are written back corrected, and that a
 * rewritten file applies on the next tick. Each write replaces the whole file, so keys left out of
 * a later write are not kept from an earlier one.
 */
package com.galnevex.unlimitshield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.api.UnlimitedShieldApi;
import com.galnevex.unlimitshield.shield.ShieldManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ConfigTest {
    @TempDir
    Path dir;

    /**
     * Files.writeString does not create parent folders, so the config folder is made first.
     */
    void write(String toml) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/xmly_unlimitshield-common.toml"), toml);
    }

    /**
     * Shields a new zombie at 1 × 10^100, lands ten 1.0 hits with no attacker, then waits five
     * ticks to cover settleInterval = 5 before reading y.
     */
    long exponentAfterTenHits(Game game) {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 1, 1);
        UnlimitedShieldApi.setShield(zombie, 1, 100);
        for (int i = 0; i < 10; i++) {
            zombie.m_6469_(new DamageSource(DamageTypes.GENERIC, null), 1.0F);
        }
        game.tick(5);
        return UnlimitedShieldApi.getY(zombie);
    }

    @Test
    void theFileSetsGrantsSettlesAndTablesAndIsReloaded() throws Exception {
        write("mobSpawnX = 50\nmobSpawnY = 3\nsettleInterval = 5\ndefaultHitsY = 5\nhitScaleBits = 999\n");
        Game game = Game.start(dir);
        assertEquals("50 \u00d7 10^3", ShieldManager.describe(game.zombie));
        String written = Files.readString(dir.resolve("config/xmly_unlimitshield-common.toml"));
        // 999 is stored back as 11, and the missing lockHealth key is filled in as true.
        assertTrue(written.contains("hitScaleBits = 11"));
        assertTrue(written.contains("lockHealth = true"));
        // With 11 scale bits the ten hits take 10 off y, so 100 becomes 90; with 1 bit, below,
        // they take 45, leaving 55.
        assertEquals(90L, exponentAfterTenHits(game));

        write("mobSpawnX = -2\nmobSpawnY = 3\nsettleInterval = 5\ndefaultHitsY = 5\nhitScaleBits = 1\n");
        game.tick();
        assertEquals(55L, exponentAfterTenHits(game));
        // -2 resolves against 20 to 40, the same rule that turns -7 into 140 below.
        assertEquals(40.0D, UnlimitedShieldApi.getX(game.spawn(EntityType.ZOMBIE, 1, 1)));

        write("grantToMonsters = false\nplayerMaxY = 3\n");
        game.tick();
        assertFalse(UnlimitedShieldApi.hasShield(game.spawn(EntityType.ZOMBIE, 1, 1)));
        UnlimitedShieldApi.setShield(game.player, 1, 50);
        assertEquals(3L, UnlimitedShieldApi.getY(game.player));
    }

    @Test
    void resolveRules() {
        // NaN falls back to 1.0, a negative value multiplies the base (-7 × 20 = 140) and
        // saturates at Double.MAX_VALUE, and resolveY truncates 140.9 to 140 and clamps 1e19 to
        // Long.MAX_VALUE.
        assertEquals(1.0D, Config.resolve(Double.NaN, 20));
        assertEquals(7.5D, Config.resolve(7.5D, 20));
        assertEquals(140.0D, Config.resolve(-7.0D, 20));
        assertEquals(Double.MAX_VALUE, Config.resolve(-Double.MAX_VALUE, 20));
        assertEquals(1.0D, Config.resolveX(0.0D, 20));
        assertEquals(140L, Config.resolveY(140.9D, 20));
        assertEquals(Long.MAX_VALUE, Config.resolveY(1e19, 20));
        assertEquals(0L, Config.resolveY(-1.0D, 0));
    }
}
