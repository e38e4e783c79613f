/*
 * Listens on the mod event bus while creative tab contents are built. Only the tabs keyed
 * f_256750_ and f_256968_ are changed. In those tabs every enchanted book that carries
 * BIT_SHIELD_REMOVAL, whatever its level, is taken out. Books at the levels in SHOWN_LEVELS are
 * then added in their place. isBookOf decides which entries count as such books.
 */
package com.galnevex.unlimitshield.event;

import com.galnevex.unlimitshield.UnlimitedShield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces the {@code 比特盾移除} books in two creative tabs with a fixed
 * selection of levels.
 */
@Mod.EventBusSubscriber(modid = UnlimitedShield.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeTabEvents {

    /**
     * Set.of has no fixed iteration order, so these three books may be added in any order.
     */
    private static final Set<Integer> SHOWN_LEVELS = Set.of(1, 10, 127);

    private CreativeTabEvents() {
    }

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        Enchantment enchantment = UnlimitedShield.BIT_SHIELD_REMOVAL.get();

        if (event.getTabKey() != CreativeModeTabs.f_256750_ && event.getTabKey() != CreativeModeTabs.f_256968_) {
            return;
        }

        // Remove the existing books of this enchantment before adding the chosen levels.
        List<ItemStack> outdated = new ArrayList<>();
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> entry : event.getEntries()) {
            if (isBookOf(entry.getKey(), enchantment)) {
                outdated.add(entry.getKey());
            }
        }
        outdated.forEach(event.getEntries()::remove);

        for (int level : SHOWN_LEVELS) {
            // Each level gets its own single-enchantment book, built from an EnchantmentInstance
            // and handed to m_246342_.
            event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level)));
        }
    }

    private static boolean isBookOf(ItemStack stack, Enchantment enchantment) {
        // A stack matches only if its item is an EnchantedBookItem and the enchantment map from
        // m_44831_ has this enchantment as a key. Any level therefore matches, including the books
        // this handler adds.
        return stack.m_41720_() instanceof EnchantedBookItem
                && EnchantmentHelper.m_44831_(stack).containsKey(enchantment);
    }
}
