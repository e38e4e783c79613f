/*
 * Checks the four shield enchantments on the shared zombie and on fresh ones. Bit shield removal
 * acts on the hit itself, while combo shield break, combo vulnerability and restoration wait for
 * the next settle and lapse if the shield is gone first. equip sets all three slots each time, so
 * gear from an earlier test does not linger.
 */
package com.galnevex.unlimitshield.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.api.UnlimitedShieldApi;
import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldValue;

import java.nio.file.Path;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldEnchantmentTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    static ItemStack enchanted(Item item, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchantments().put(enchantment, level);
        return stack;
    }

    static void equip(ItemStack mainHand, ItemStack offHand, ItemStack chest) {
        game.player.m_8061_(EquipmentSlot.MAINHAND, mainHand);
        game.player.m_8061_(EquipmentSlot.OFFHAND, offHand);
        game.player.m_8061_(EquipmentSlot.CHEST, chest);
    }

    /**
     * Each hit deals 1.0 and names the player as its source.
     */
    static void hit(LivingEntity victim) {
        victim.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, game.player), 1.0F);
    }

    @Test
    void bitShieldRemovalCutsTheExponentOrTheMantissa() {
        Zombie zombie = game.zombie;
        ItemStack sword = enchanted(Items.DIAMOND_SWORD, UnlimitedShield.BIT_SHIELD_REMOVAL.get(), 3);
        equip(sword, ItemStack.f_41583_, ItemStack.f_41583_);
        hit(zombie);
        // Level 3 takes 3 off the exponent at once, with no settle in between: 20 becomes 17.
        assertEquals(17L, UnlimitedShieldApi.getY(zombie));

        equip(sword, sword.m_255036_(1), ItemStack.f_41583_);
        hit(zombie);
        // A copy in the off hand adds its level too, so the cut is 6: 17 becomes 11.
        assertEquals(11L, UnlimitedShieldApi.getY(zombie));

        ShieldData.setShield(zombie, new ShieldValue(1000, -1));
        hit(zombie);
        // With y at -1 the cut falls on the mantissa instead: 1000 becomes 488, and the next hit
        // removes the shield.
        assertEquals(488.0D, UnlimitedShieldApi.getX(zombie));
        hit(zombie);
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
    }

    @Test
    void comboAndRestorationActAtTheNextSettle() {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2, 2);
        ItemStack sword = enchanted(Items.DIAMOND_SWORD, UnlimitedShield.COMBO_SHIELD_BREAK.get(), 3);
        sword.enchantments().put(UnlimitedShield.COMBO_VULNERABILITY.get(), 1);
        equip(sword, ItemStack.f_41583_,
                enchanted(Items.DIAMOND_CHESTPLATE, UnlimitedShield.BIT_SHIELD_RESTORATION.get(), 1));
        hit(zombie);
        // The hit alone leaves y at 20; the combo effects wait for the settle 20 ticks later.
        assertEquals(20L, UnlimitedShieldApi.getY(zombie));
        game.tick(20);
        // 0 deepens to hitsY 1, y doubles to 40, then one hit counted 8 times takes 8
        assertEquals(1, ShieldData.getHitsY(zombie));
        assertEquals(32L, UnlimitedShieldApi.getY(zombie));
    }

    @Test
    void armedEnchantmentsEndWithTheShield() {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, -2, 2);
        ItemStack sword = enchanted(Items.DIAMOND_SWORD, UnlimitedShield.BIT_SHIELD_REMOVAL.get(), 3);
        sword.enchantments().put(UnlimitedShield.COMBO_SHIELD_BREAK.get(), 3);
        sword.enchantments().put(UnlimitedShield.COMBO_VULNERABILITY.get(), 1);
        equip(sword, sword.m_255036_(1), ItemStack.f_41583_);
        ShieldData.setShield(zombie, new ShieldValue(1000, -1));
        hit(zombie);
        hit(zombie);
        assertFalse(UnlimitedShieldApi.hasShield(zombie));
        // What the first hit armed, and what the second would arm after cutting the shield away, ends with it
        UnlimitedShieldApi.setShield(zombie, 140, 20);
        // With nothing equipped, anything that acts at the settle must have been armed before the
        // shield was set again.
        equip(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
        hit(zombie);
        game.tick(20);
        // hitsY 0 and y 20 after the settle show that nothing armed earlier acted on the new
        // shield.
        assertEquals(0, ShieldData.getHitsY(zombie));
        assertEquals(20L, UnlimitedShieldApi.getY(zombie));
    }
}
