// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: one frame's drawing; it records the text drawn so it can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Text(String text, int x, int y, int colour) {
    }

    public final List<Text> texts = new ArrayList<>();

    /** drawCenteredString; the component's own colour wins over the given one. */
    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        texts.add(new Text(text.getString(), x, y, text.getStyle() == null ? colour : text.getStyle().getColor()));
    }
}
