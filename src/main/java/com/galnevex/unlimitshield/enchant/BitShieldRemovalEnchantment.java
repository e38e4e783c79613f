/*
 * Defines an enchantment with 255 levels that accepts any item and works from either hand. Its
 * static apply cuts a ShieldValue either in the mantissa, by a power of 16, or in the exponent, by
 * an amount that grows with each block of 16 levels.
 */
package com.galnevex.unlimitshield.enchant;

import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * 比特护盾消除附魔：按等级削减护盾的尾数或指数，其强度随等级呈指数增长。
 */
public class BitShieldRemovalEnchantment extends Enchantment {

    public static final int MAX_LEVEL = 255;

    /** 适用于所有物品的附魔类别。 */
    public static final EnchantmentCategory ANY_ITEM =
            EnchantmentCategory.create("xmly_any_item", item -> true);

    public BitShieldRemovalEnchantment() {
        super(Rarity.VERY_RARE, ANY_ITEM, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override public int m_44702_() { return 1; }

    @Override public int m_6586_() { return MAX_LEVEL; }

    /**
     * Grows by 8 per level: level 1 gives 1, level 2 gives 9 and level 255 gives 2033; the next
     * method adds 30 to this.
     */
    @Override public int m_6183_(final int level) { return 1 + (level - 1) * 8; }

    @Override public int m_6175_(final int level) { return m_6183_(level) + 30; }

    @Override public boolean m_6081_(final ItemStack stack) { return true; }

    @Override public boolean m_6592_() { return true; }

    /**
     * Applies the shred to {@code shield}.
     *
     * @param level          enchantment level (clamped to 1..255)
     * @param exponentSpent  {@code true} to shred the mantissa, {@code false} to shred the exponent
     */
    public static void apply(final ShieldValue shield, final int level, final boolean exponentSpent) {
        // Clamps the level to 1..255 and makes it zero-based, so a level of 0 or below acts as
        // level 1 and idx runs from 0 to 254.
        final int idx = Math.max(1, Math.min(level, MAX_LEVEL)) - 1;

        if (exponentSpent) {
            // 按 16 的 idx 次方削减尾数。
            final double fraction = power16(idx);
            // 仅当尾数大于步长的 1/8 时才削减。
            if (shield.x() > fraction / 8.0D) {
                shield.subtractMantissa(fraction);
            }
            return;
        }

        // 削减指数：每 16 级步长乘以 16，级内倍数为 1..16；仅当指数大于步长时才削减。
        final long order = 1L << (4 * (idx / 16));
        if (shield.y() > order) {
            shield.subtractExponent(saturatedMultiply(order, idx % 16 + 1));
        }
    }

    /** 16 的 idx 次方；idx ≥ 255 时取 Double.MAX_VALUE。 */
    private static double power16(final int idx) {
        if (idx >= 255) return Double.MAX_VALUE;
        return Math.pow(16.0D, idx);
    }

    private static long saturatedMultiply(final long a, final long b) {
        final long r = a * b;
        // Overflow is caught when dividing back fails or the sign turns negative, and the result
        // saturates. For example, idx 254 gives 2^60 times 15, which overflows and becomes
        // Long.MAX_VALUE.
        return (a != 0L && (r / a != b || r < 0L)) ? Long.MAX_VALUE : r;
    }
}
