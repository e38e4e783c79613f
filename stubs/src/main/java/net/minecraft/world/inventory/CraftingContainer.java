// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingContainer: a crafting grid of width x height slots, row by row.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class CraftingContainer {
    private final int width;
    private final int height;
    private final ItemStack[] slots;

    public CraftingContainer(int width, int height) {
        this.width = width;
        this.height = height;
        slots = new ItemStack[width * height];
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    public int m_6643_() {
        return slots.length;
    }

    public ItemStack m_8020_(int slot) {
        // An index at or past the end throws here, where Minecraft gives the empty stack.
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public int m_39347_() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
