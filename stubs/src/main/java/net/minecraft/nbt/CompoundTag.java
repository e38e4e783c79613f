// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: a string-keyed map of tags (type id 10).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /** Values are boxed primitives (Byte 1, Integer 3, Long 4, Float 5, Double 6, String 8) or tags. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static byte typeOf(Object value) {
        if (value instanceof Tag tag) return tag.m_7060_();
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        return value instanceof String ? (byte) 8 : 0;
    }

    private double number(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0D;
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /**
     * Only the exact type id matches here, while in the game type 99 matches any numeric tag.
     */
    public boolean m_128425_(String key, int type) {
        return values.containsKey(key) && typeOf(values.get(key)) == type;
    }

    public Tag m_128365_(String key, Tag tag) {
        values.put(key, tag);
        return tag;
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public byte m_128445_(String key) {
        return (byte) number(key);
    }

    public void m_128344_(String key, byte value) {
        values.put(key, value);
    }

    /**
     * The cast rounds toward zero, so a stored -1.5 reads as -1, while the game's double and float
     * tags floor it to -2.
     */
    public int m_128451_(String key) {
        return (int) number(key);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public float m_128457_(String key) {
        return (float) number(key);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public double m_128459_(String key) {
        return number(key);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    /** Copies every entry of other in; nested compounds are merged rather than replaced. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Object> entry : other.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof CompoundTag nested && values.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(nested);
            } else {
                values.put(entry.getKey(), value instanceof Tag tag ? tag.m_6426_() : value);
            }
        }
        return this;
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        return new CompoundTag().m_128391_(this);
    }

    /**
     * Prints the map in Java's own form, not the SNBT text the game's tags give.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
