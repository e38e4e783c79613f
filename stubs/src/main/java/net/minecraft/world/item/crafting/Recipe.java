// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: a recipe over a container of stacks.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C> {
    boolean matches(C container, Level level);

    ItemStack assemble(C container, RegistryAccess registryAccess);

    boolean m_8004_(int width, int height);

    RecipeSerializer<?> m_7707_();
}
