// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs: the tab keys and the building of every tab's contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import stubs.host.ModLoader;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> f_256968_ = key("ingredients");
    public static final ResourceKey<CreativeModeTab> f_256750_ = key("search");
    private static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>();

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(new ResourceLocation("creative_mode_tab"), new ResourceLocation(name));
    }

    /**
     * Fills each tab with the game's defaults (combat: a sword and one top-level book per enchantment;
     * ingredients and search: a book of every level of every enchantment), then lets the mods change it.
     */
    public static void buildAllTabContents() {
        for (ResourceKey<CreativeModeTab> key : List.of(COMBAT, f_256968_, f_256750_)) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            if (key == COMBAT) {
                event.m_246342_(new ItemStack(Items.DIAMOND_SWORD));
            }
            for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS.getValues()) {
                int min = key == COMBAT ? enchantment.m_6586_() : enchantment.m_44702_();
                for (int level = min; level <= enchantment.m_6586_(); level++) {
                    event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level)));
                }
            }
            ModLoader.modBus().post(event);
            TABS.put(key, new CreativeModeTab(new ArrayList<>(event.getEntries().keySet())));
        }
    }

    public static CreativeModeTab tab(ResourceKey<CreativeModeTab> key) {
        return TABS.get(key);
    }
}
