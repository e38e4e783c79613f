// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values by accessor.
package net.minecraft.network.syncher;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

public class SynchedEntityData {
    private final Int2ObjectMap<DataItem<?>> itemsById = new Int2ObjectOpenHashMap<>();

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        itemsById.put(accessor.id(), new DataItem<>(accessor, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return ((DataItem<T>) itemsById.get(accessor.id())).value;
    }

    @SuppressWarnings("unchecked")
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = (DataItem<T>) itemsById.get(accessor.id());
        // Marks even an equal value changed and skips the entity's update hook, unlike Minecraft.
        item.value = value;
        item.dirty = true;
    }

    /** The values changed from their defaults, as sent to clients. */
    public List<DataValue<?>> m_252804_() {
        // Counts any value ever set, even back to its default, and gives an empty list rather than
        // Minecraft's null.
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) {
            if (item.dirty) {
                values.add(new DataValue<>(item.accessor.id(), item.value));
            }
        }
        return values;
    }

    /** Applies values received from the server. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem item = itemsById.get(value.id());
            if (item != null) {
                item.value = value.value();
                item.dirty = true;
            }
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        public EntityDataAccessor<T> m_135396_() {
            return accessor;
        }

        public T m_135403_() {
            return value;
        }
    }

    public record DataValue<T>(int id, T value) {
    }
}
