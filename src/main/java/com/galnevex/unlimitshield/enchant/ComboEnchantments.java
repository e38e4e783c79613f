/*
 * Three Enchantment subclasses, each fixing its rarity, category and equipment slots in the
 * superclass constructor and answering the inherited hooks with constants or simple formulas.
 * ComboShieldBreak and ComboVulnerability use the WEAPON category on the main hand and return the
 * same two flags (true, then false). Only ComboShieldBreak's m_6183_ and m_6175_ depend on the
 * level. BitShieldRestoration uses the ARMOR category over the four armor slots and answers a
 * different set of flag hooks.
 */
package com.galnevex.unlimitshield.enchant;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class ComboEnchantments {

    private ComboEnchantments() {
    }

    public static class ComboShieldBreak extends Enchantment {
        /**
         * This bound is what m_6586_ returns, so levels 1 to 5 are the range that the cost
         * formulas below are written for.
         */
        public static final int MAX_LEVEL = 5;

        public ComboShieldBreak() {
            super(Rarity.RARE, EnchantmentCategory.WEAPON, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        }

        @Override
        public int m_44702_() {
            return 1;
        }

        @Override
        public int m_6586_() {
            return MAX_LEVEL;
        }

        @Override
        public int m_6183_(int level) {
            // The value starts at 15 and adds 9 per level above the first: level 1 gives 15, and
            // level 5 gives 15 + 4 * 9 = 51.
            return 15 + (level - 1) * 9;
        }

        @Override
        public int m_6175_(int level) {
            // Keeps a fixed gap of 50 above m_6183_ for the same level, so level 3 gives 15 + 2 *
            // 9 + 50 = 83.
            return this.m_6183_(level) + 50;
        }

        @Override
        public boolean m_6591_() {
            return true;
        }

        @Override
        public boolean m_6594_() {
            return false;
        }
    }

    public static class ComboVulnerability extends Enchantment {
        public ComboVulnerability() {
            super(Rarity.VERY_RARE, EnchantmentCategory.WEAPON, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        }

        @Override
        public int m_44702_() {
            return 1;
        }

        @Override
        public int m_6586_() {
            return 1;
        }

        @Override
        public int m_6183_(int level) {
            // Both values ignore the level, which fits the single level that m_6586_ allows here.
            return 25;
        }

        @Override
        public int m_6175_(int level) {
            return 75;
        }

        @Override
        public boolean m_6591_() {
            return true;
        }

        @Override
        public boolean m_6594_() {
            return false;
        }
    }

    public static class BitShieldRestoration extends Enchantment {
        public BitShieldRestoration() {
            // Any of the four armor pieces can carry it, unlike the main-hand-only weapon
            // enchantments above.
            super(Rarity.VERY_RARE, EnchantmentCategory.ARMOR,
                    new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                            EquipmentSlot.LEGS, EquipmentSlot.FEET});
        }

        @Override
        public int m_44702_() {
            return 1;
        }

        @Override
        public int m_6586_() {
            return 1;
        }

        @Override
        public int m_6183_(int level) {
            // The pair 20 and 60 is fixed for every level, just as in ComboVulnerability.
            return 20;
        }

        @Override
        public int m_6175_(int level) {
            return 60;
        }

        /**
         * It also overrides m_6589_ and m_6592_, which the other two classes leave to the
         * superclass.
         */
        @Override
        public boolean m_6589_() {
            return true;
        }

        @Override
        public boolean m_6591_() {
            return false;
        }

        @Override
        public boolean m_6592_() {
            return true;
        }
    }
}
