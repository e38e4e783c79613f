// Stand-in for Minecraft's net.minecraft.util.Mth: the clamp the mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
