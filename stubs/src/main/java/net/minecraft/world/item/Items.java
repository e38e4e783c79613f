// Stand-in for Minecraft's net.minecraft.world.item.Items: the items the mod and the tests use.
package net.minecraft.world.item;

/**
 * These are plain unregistered instances; Minecraft's items are registry entries.
 */
public final class Items {
    public static final Item f_42686_ = new Item();
    public static final Item ENCHANTED_BOOK = new EnchantedBookItem();
    public static final Item ROTTEN_FLESH = new Item();
    public static final Item STICK = new Item();
    public static final Item DIAMOND_SWORD = new Item();
    public static final Item DIAMOND_HELMET = new Item();
    public static final Item DIAMOND_CHESTPLATE = new Item();
    public static final Item DIAMOND_LEGGINGS = new Item();
    public static final Item DIAMOND_BOOTS = new Item();

    private Items() {
    }
}
