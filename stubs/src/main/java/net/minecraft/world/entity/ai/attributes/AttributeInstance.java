// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: one attribute's value.
package net.minecraft.world.entity.ai.attributes;

public record AttributeInstance(String name, double value) {
}
