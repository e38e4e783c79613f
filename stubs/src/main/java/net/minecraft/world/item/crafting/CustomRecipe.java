// Stand-in for Minecraft's net.minecraft.world.item.crafting.CustomRecipe: a crafting recipe whose shape is found in code.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;

public abstract class CustomRecipe implements Recipe<CraftingContainer> {
    protected CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
    }
}
