// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab and the stacks shown in it.
package net.minecraft.world.item;

import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> displayItems;

    public CreativeModeTab(List<ItemStack> displayItems) {
        this.displayItems = displayItems;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }
}
