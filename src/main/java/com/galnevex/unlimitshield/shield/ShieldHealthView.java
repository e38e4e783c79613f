/*
 * Keeps a process-wide map from entity id to whether that entity's shield is natural and what
 * health baseline it should show. Entries are added, queried, removed and cleared by id, and
 * baselineFor turns an entry into a health value no higher than the given maximum, or 0 for
 * unknown ids.
 */
package com.galnevex.unlimitshield.shield;

import java.util.HashMap;
import java.util.Map;

public final class ShieldHealthView {
    public record Entry(boolean natural, float baseline) {
    }

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    private ShieldHealthView() {
    }

    public static void put(int entityId, boolean natural, float baseline) {
        ENTRIES.put(entityId, new Entry(natural, baseline));
    }

    public static boolean isShielded(int entityId) {
        return ENTRIES.containsKey(entityId);
    }

    public static void remove(int entityId) {
        ENTRIES.remove(entityId);
    }

    public static void clear() {
        ENTRIES.clear();
    }

    public static float baselineFor(int entityId, float maxHealth) {
        Entry entry = ENTRIES.get(entityId);
        if (entry == null) {
            return 0.0F;
        }
        float wanted = entry.natural() ? maxHealth : entry.baseline();
        return Math.min(wanted, maxHealth);
    }
}
