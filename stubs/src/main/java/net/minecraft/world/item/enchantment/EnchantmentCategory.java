// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentCategory: which items an enchantment fits, with Forge's create.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class EnchantmentCategory {
    /**
     * Only the diamond sword fits; Minecraft's weapon category takes every sword.
     */
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory(item -> item == Items.DIAMOND_SWORD);
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory(item -> item == Items.DIAMOND_HELMET
            || item == Items.DIAMOND_CHESTPLATE || item == Items.DIAMOND_LEGGINGS || item == Items.DIAMOND_BOOTS);

    private final Predicate<Item> fits;

    private EnchantmentCategory(Predicate<Item> fits) {
        this.fits = fits;
    }

    public static EnchantmentCategory create(String name, Predicate<Item> fits) {
        return new EnchantmentCategory(fits);
    }

    public boolean canEnchant(Item item) {
        return fits.test(item);
    }
}
