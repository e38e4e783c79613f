// Stand-in for Minecraft's net.minecraft.nbt.ListTag: a list of tags (type id 9).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * No type check is made, while the game throws when the tag's type differs from the list's.
     */
    @Override
    public void add(int index, Tag tag) {
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    public double m_128772_(int index) {
        return index < items.size() && items.get(index) instanceof DoubleTag tag ? tag.value() : 0.0D;
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        items.forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }
}
