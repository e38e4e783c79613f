// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: access to the game's registries, passed to recipe assembly (empty here).
package net.minecraft.core;

public class RegistryAccess {
}
