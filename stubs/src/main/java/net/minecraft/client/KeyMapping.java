// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding counting its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    /** A key press, as the keyboard reports it: one click for every mapping bound to that key. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    /** consumeClick: takes one queued click. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
