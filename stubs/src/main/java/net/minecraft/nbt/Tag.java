// Stand-in for Minecraft's net.minecraft.nbt.Tag: a named-binary-tag value with its type id.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();
}
