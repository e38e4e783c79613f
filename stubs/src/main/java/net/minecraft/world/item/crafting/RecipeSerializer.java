// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: builds a recipe from its json file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(ResourceLocation id, JsonObject json);
}
