/*
 * Forge HUD overlay that draws, below the screen centre, the name of ClientShieldState's current
 * target and a line for its shield. It draws only while the state is armed with a target, the
 * player exists and mc.f_91066_.f_92062_ is false. The second line is the shield's describe text
 * when the target is shielded, otherwise a translated no-shield message.
 */
package com.galnevex.unlimitshield.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class ShieldHudOverlay implements IGuiOverlay {

    private static final int COLOR_NO_SHIELD = 0xB0B0B0;

    private static final int LABEL_COLOR = 0xFFFFFF;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        if (!ClientShieldState.isArmed() || !ClientShieldState.hasTarget()) {
        	return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
        	return;
        }

        Component name = describeTarget(mc, ClientShieldState.targetId());

        // The exponentVisible flag from the last server response chooses which form describe uses;
        // the component's own formatting sets aqua or gray.
        Component value = ClientShieldState.targetShielded() ?
        		Component.m_237113_(ClientShieldState.value().describe(ClientShieldState.exponentVisible())).m_130940_(ChatFormatting.AQUA) :
        		Component.m_237115_("overlay.xmly_unlimitshield.no_shield").m_130940_(ChatFormatting.GRAY);

        // Text is centred horizontally, starting 18 pixels below the vertical centre; the value
        // line sits 11 pixels under the name.
        int x = width / 2;
        int y = height / 2 + 18;
        
        g.m_280653_(mc.f_91062_, name, x, y, LABEL_COLOR);
        
        g.m_280653_(mc.f_91062_, value, x, y + 11, COLOR_NO_SHIELD);
    }

    private static Component describeTarget(Minecraft mc, int id) {
        // If the client level is missing or has no entity with this id, a "?" label is shown
        // instead of a name.
        Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(id);
        return entity == null ? Component.m_237113_("?") : entity.m_5446_();
    }
}
