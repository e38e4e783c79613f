// Stand-in for Minecraft's net.minecraft.world.item.EnchantedBookItem: the book that stores an enchantment.
package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public static ItemStack m_41161_(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchantments().put(instance.enchantment(), instance.level());
        return book;
    }
}
