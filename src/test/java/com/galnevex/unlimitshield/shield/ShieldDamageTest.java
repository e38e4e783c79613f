/*
 * Follows damage against shielded entities: hits are absorbed while health stays put, then settled
 * on ticks into the exponent or mantissa as hitsY directs, and the entity takes harm once the
 * shield is spent. Death, loot and experience are suppressed while shielded, heals feed x unless
 * lockHealth is off, and the void strips the shield before taking the zombie.
 */
package com.galnevex.unlimitshield.shield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.api.UnlimitedShieldApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldDamageTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    static void hit(LivingEntity victim, double amount) {
        victim.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, game.player), (float) amount);
    }

    /**
     * Spawns a fresh zombie so state on the shared one does not leak between tests, then sets the
     * shield and hitsY.
     */
    static Zombie shielded(double x, long y, int hitsY) {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2, 2);
        UnlimitedShieldApi.setShield(zombie, x, y);
        ShieldData.setHitsY(zombie, (byte) hitsY);
        return zombie;
    }

    @Test
    void hitsAreAbsorbedAndSettledUntilTheShieldIsSpent() {
        Zombie zombie = game.zombie;
        hit(zombie, 6);
        hit(zombie, 7);
        // Health stays at 20 until the settle, which 20 ticks later takes y from 20 to 19.
        assertEquals(20.0F, zombie.m_21223_());
        game.tick(20);
        assertEquals("140 \u00d7 10^19", ShieldManager.describe(zombie));

        hit(zombie, 1e300);
        game.tick(20);
        // A 1e300 hit drives y below zero instead of ending the shield.
        assertTrue(UnlimitedShieldApi.getY(zombie) < 0);
        hit(zombie, 100);
        game.tick(20);
        // With y negative, 100 takes x from 140 to 40, 50 more ends the shield, and the next 30
        // reaches the zombie.
        assertEquals(40.0D, UnlimitedShieldApi.getX(zombie));
        hit(zombie, 50);
        game.tick(20);
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
        hit(zombie, 30);
        assertTrue(zombie.m_21224_());
    }

    @Test
    void settleRulesFollowHitsY() {
        Zombie mantissa = shielded(140, 20, -128);
        Zombie counted = shielded(140, 20, 5);
        Zombie countOnly = shielded(140, 20, -5);
        for (Zombie zombie : List.of(mantissa, counted, countOnly)) {
            hit(zombie, 6);
            hit(zombie, 7);
        }
        game.tick(20);
        // The same 13 damage lands by hitsY: at -128 it comes off the mantissa, 140 to 127; at 5
        // it takes 3 off y; at -5 it takes 2.
        assertEquals("127", ShieldManager.describe(mantissa));
        assertEquals(17L, UnlimitedShieldApi.getY(counted));
        assertEquals(18L, UnlimitedShieldApi.getY(countOnly));

        ShieldValue zero = new ShieldValue(140, 20);
        zero.applyDamage(new double[]{0.0D});
        assertEquals(276L, zero.y());
        ShieldValue spent = new ShieldValue(3, -1);
        spent.applyDamage(new double[]{3.0D});
        assertTrue(spent.isDepleted());
        // Once a shield is depleted, applyDamage returns null.
        assertNull(spent.applyDamage(new double[]{1.0D}));
    }

    @Test
    void deathIsHeldOffAndLootSuppressed() {
        Zombie zombie = shielded(140, 20, 0);
        zombie.m_21153_(5);
        zombie.m_6667_(new DamageSource(DamageTypes.GENERIC, null));
        // The zombie survives the call: it reads 20 again and is still found in the level 40 ticks
        // later.
        assertEquals(20.0F, zombie.m_21223_());
        game.tick(40);
        assertSame(zombie, game.level.m_8791_(zombie.m_20148_()));
        assertEquals(0, zombie.f_20919_);

        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(game.level, 0, 64, 0, new ItemStack(Items.ROTTEN_FLESH))));
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(zombie, null, drops, 0, true));
        // Posting the Forge drop events directly shows the handlers empty the drops and zero the
        // experience of a shielded zombie, while the unshielded cow still yields 1.
        assertTrue(drops.isEmpty());
        LivingExperienceDropEvent experience = new LivingExperienceDropEvent(zombie, null, 5);
        MinecraftForge.EVENT_BUS.post(experience);
        assertEquals(0, experience.getDroppedExperience());
        assertEquals(0, zombie.m_213860_());
        assertEquals(1, game.cow.m_213860_());
    }

    @Test
    void healsFeedTheShieldAndKnockbackIsIgnored() throws Exception {
        Zombie zombie = shielded(140, 20, 0);
        zombie.m_5634_(4);
        // 4 of healing goes to x: 140 becomes 144.
        assertEquals(144.0D, UnlimitedShieldApi.getX(zombie));
        zombie.m_147240_(1.0D, 1.0D, 0.0D);
        assertEquals(Vec3.f_82478_, zombie.m_20184_());

        // With lockHealth off, the cow's heal of 4 raises health from 5 to 9 and x stays at 10.
        Files.writeString(dir.resolve("config/xmly_unlimitshield-common.toml"), "lockHealth = false\n");
        game.tick();
        Cow cow = game.spawn(EntityType.COW, 1, 1);
        cow.m_21153_(5);
        UnlimitedShieldApi.setShield(cow, 10, 1);
        cow.m_5634_(4);
        game.tick();
        assertEquals(9.0F, cow.m_21223_());
        assertEquals(10.0D, UnlimitedShieldApi.getX(cow));
    }

    @Test
    void theVoidTakesTheShieldAndThenTheZombie() {
        Zombie zombie = shielded(140, 20, 0);
        zombie.m_21530_();
        zombie.m_6034_(0, -200, 0);
        // Thirty ticks at y -200 are enough for the void to take the shield and then the zombie.
        game.tick(30);
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
        assertTrue(zombie.m_213877_());
    }
}
