/*
 * Checks how a shielded zombie resists changes and removals made from outside, on one Game started
 * in a temporary directory whose config file always begins with settleInterval = 72000. config
 * rewrites that file with any extra lines and, once the game exists, ticks it once. Tests that
 * turn blockDirectRemoval on write a plain config again before they end, because every test shares
 * the game. inLevel tells whether the test level still holds the very entity. flagRemoved writes
 * removalReason by reflection, so the entity looks removed without any removal method running.
 */
package com.galnevex.unlimitshield.shield;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.api.UnlimitedShieldApi;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldRemovalTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        config("");
        game = Game.start(dir);
    }

    /** Settles are pushed out of the way, so pending damage stays readable. */
    static void config(String lines) throws Exception {
        // The whole file is overwritten on each call, so passing an empty string drops any setting
        // an earlier test added.
        Files.writeString(dir.resolve("config/xmly_unlimitshield-common.toml"), "settleInterval = 72000\n" + lines);
        // The first call comes before start() creates the game, so it only writes the file.
        if (game != null) {
            game.tick();
        }
    }

    static boolean inLevel(Entity entity) {
        // All three checks must hold: m_213877_ is false, m_9236_ is the test level, and a lookup
        // by m_20148_ returns this same object, so another entity with the same id does not count.
        return !entity.m_213877_() && entity.m_9236_() == game.level && game.level.m_8791_(entity.m_20148_()) == entity;
    }

    static void flagRemoved(Entity entity) throws Exception {
        Field reason = Entity.class.getDeclaredField("removalReason");
        reason.setAccessible(true);
        reason.set(entity, RemovalReason.KILLED);
    }

    @Test
    void repairUndoesWhatOtherCodeDoesToAShieldedZombie() {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 3, 3);
        zombie.m_21530_();
        game.tick();
        zombie.m_21153_(3);
        game.tick();
        assertEquals(20.0F, ShieldManager.rawHealth(zombie));
        // From 20, a write of 3 leaves the raw health at 20 and the difference of 17 waiting in
        // pending.
        assertArrayEquals(new double[]{17.0D}, ShieldData.getPending(zombie));
        // A NaN write changes neither value: raw health stays 20 and pending stays 17.
        zombie.m_21153_(Float.NaN);
        game.tick();
        assertEquals(20.0F, ShieldManager.rawHealth(zombie));
        assertArrayEquals(new double[]{17.0D}, ShieldData.getPending(zombie));

        Vec3 home = zombie.m_20182_();
        zombie.m_20256_(new Vec3(1, 0, 0));
        zombie.m_6034_(603, 64, 3);
        // One tick puts the zombie back at home after the 600-block move, and m_20184_ no longer
        // holds the (1, 0, 0) set before.
        game.tick();
        assertEquals(home, zombie.m_20182_());
        assertEquals(Vec3.f_82478_, zombie.m_20184_());
        zombie.m_6034_(3, 64, 3.1e7);
        game.tick();
        assertEquals(home, zombie.m_20182_());

        // A tick reverts both Pose.DYING and f_20890_. The entity-data write of 5.0 is not what
        // m_21223_ reports, which stays 20, and a direct m_6153_ call leaves f_20919_ at 0.
        zombie.m_20124_(Pose.DYING);
        zombie.f_20890_ = true;
        game.tick();
        assertEquals(Pose.STANDING, zombie.m_20089_());
        assertFalse(zombie.f_20890_);
        zombie.m_20088_().m_135381_(LivingEntity.f_20961_, 5.0F);
        assertEquals(20.0F, zombie.m_21223_());
        zombie.m_6153_();
        assertEquals(0, zombie.f_20919_);
    }

    @Test
    void removalByOtherCodeIsRefusedUntilTheShieldIsGone() throws Exception {
        config("");
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 3, 3);
        // Each of the four removal routes below is followed by a tick, and the zombie is still in
        // the level after every one, with its raw health still 20.
        zombie.m_21153_(20);
        zombie.m_142687_(RemovalReason.KILLED);
        game.tick();
        assertTrue(inLevel(zombie));
        zombie.f_146801_.m_142472_(RemovalReason.KILLED);
        game.tick();
        assertTrue(inLevel(zombie));
        game.level.m_7726_().m_8443_(zombie);
        game.tick();
        assertTrue(inLevel(zombie));
        flagRemoved(zombie);
        game.tick();
        assertTrue(inLevel(zombie));
        assertEquals(20.0F, ShieldManager.rawHealth(zombie));

        // With blockDirectRemoval off, m_146870_ still takes the zombie out, and the id lookup is
        // null at once, without a tick.
        zombie.m_146870_();
        assertNull(game.level.m_8791_(zombie.m_20148_()));

        Zombie revoked = game.spawn(EntityType.ZOMBIE, 3, 3);
        // Once its shield is cleared, the same m_142687_ call does remove the zombie.
        UnlimitedShieldApi.clearShield(revoked);
        revoked.m_142687_(RemovalReason.KILLED);
        game.tick();
        assertFalse(inLevel(revoked));
    }

    @Test
    void blockDirectRemovalLeavesOnlyTheZombiesOwnRemovalsAndMoves() throws Exception {
        config("blockDirectRemoval = true\n");
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 3, 3);
        // With blockDirectRemoval on, m_146870_ no longer takes a shielded zombie out of the
        // level.
        zombie.m_146870_();
        game.tick();
        assertTrue(inLevel(zombie));

        Creeper creeper = game.spawn(EntityType.CREEPER, 3, 3);
        creeper.m_32315_();
        Mob converted = game.spawn(EntityType.ZOMBIE, 3, 3).m_21406_(EntityType.CREEPER, false);
        Zombie far = game.spawn(EntityType.ZOMBIE, 500, 500);
        // After one tick the creeper is gone after m_32315_, the Mob returned by m_21406_ is in
        // the level, and the zombie spawned at 500, 500 is gone.
        game.tick();
        assertFalse(inLevel(creeper));
        assertTrue(inLevel(converted));
        assertFalse(inLevel(far));

        Zombie unloaded = game.spawn(EntityType.ZOMBIE, 3, 3);
        game.level.unload(unloaded);
        Zombie traveller = game.spawn(EntityType.ZOMBIE, 3, 3);
        game.level.changeDimension(traveller, game.server.nether());
        // Unloading and changing dimension both go through: the unloaded zombie leaves this level,
        // and the traveller shows up as the same object in the nether, still shielded.
        game.tick();
        assertFalse(inLevel(unloaded));
        assertSame(traveller, game.server.nether().m_8791_(traveller.m_20148_()));
        assertTrue(UnlimitedShieldApi.hasShield(traveller));
        config("");
    }

    @Test
    void onlyUnrecordedRemovalsOfShieldedMobsAreHeld() throws Exception {
        config("blockDirectRemoval = true\n");
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 3, 3);
        // blockRemoval answers false for these two reasons, with either value of the last
        // argument.
        assertFalse(ShieldManager.blockRemoval(zombie, RemovalReason.UNLOADED_TO_CHUNK, false));
        assertFalse(ShieldManager.blockRemoval(zombie, RemovalReason.CHANGED_DIMENSION, true));
        // Between enterSelfRemoval and exitSelfRemoval the zombie's own DISCARDED removal is let
        // through, and after exit the same call is held again.
        ShieldManager.enterSelfRemoval(zombie);
        assertFalse(ShieldManager.blockRemoval(zombie, RemovalReason.DISCARDED, false));
        ShieldManager.exitSelfRemoval(zombie);
        assertTrue(ShieldManager.blockRemoval(zombie, RemovalReason.DISCARDED, false));
        game.tick();
        // The answer stays true across ticks and with the last argument true.
        assertTrue(ShieldManager.blockRemoval(zombie, RemovalReason.DISCARDED, true));
        game.tick();
        // The unshielded cow and a player given a shield through setShield are both let go.
        assertFalse(ShieldManager.blockRemoval(game.cow, RemovalReason.KILLED, false));
        UnlimitedShieldApi.setShield(game.player, 5, 1);
        assertFalse(ShieldManager.blockRemoval(game.player, RemovalReason.KILLED, false));
        config("");
        // With the plain config written again, the same call on the zombie now returns false.
        assertFalse(ShieldManager.blockRemoval(zombie, RemovalReason.DISCARDED, false));

        Zombie recorded = game.spawn(EntityType.ZOMBIE, 3, 3);
        // enterRemoval records a coming removal, so setting the field within the same tick lets
        // the removal stand.
        ShieldManager.enterRemoval(recorded);
        flagRemoved(recorded);
        game.tick();
        assertTrue(recorded.m_213877_());
        Zombie stale = game.spawn(EntityType.ZOMBIE, 3, 3);
        // The record does not last: after three ticks, setting the field is undone and the zombie
        // is back in the level.
        ShieldManager.enterRemoval(stale);
        game.tick(3);
        flagRemoved(stale);
        game.tick();
        assertTrue(inLevel(stale));
    }
}
