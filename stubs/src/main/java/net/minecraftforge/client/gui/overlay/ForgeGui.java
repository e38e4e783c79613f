// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD, drawing the registered overlays in order.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    /** The scaled size of an 854 x 480 window at GUI scale 2. */
    private static final int WIDTH = 427;
    private static final int HEIGHT = 240;

    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void render(GuiGraphics guiGraphics, float partialTick) {
        overlays.values().forEach(overlay -> overlay.render(this, guiGraphics, partialTick, WIDTH, HEIGHT));
    }
}
