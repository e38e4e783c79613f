// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentInstance: an enchantment at a level.
package net.minecraft.world.item.enchantment;

public record EnchantmentInstance(Enchantment enchantment, int level) {
}
