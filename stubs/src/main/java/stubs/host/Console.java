// The game's part, in the stand-in: the typed input of the player at the start's console, and what the screen shows.
package stubs.host;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import snownee.jade.Jade;

final class Console {
    private final Game game;
    private String hud = "";
    private List<String> tooltip = List.of();

    Console(Game game) {
        this.game = game;
    }

    void run(String line) {
        String[] words = line.split(" ");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case "press" -> KeyMapping.click(words[1].toUpperCase(Locale.ROOT).charAt(0));
            case "look" -> game.minecraft.lookAt(nearest(words[1]));
            case "hidegui" -> game.minecraft.f_91066_.f_92062_ = !game.minecraft.f_91066_.f_92062_;
            case "screen" -> game.minecraft.f_91080_ = game.minecraft.f_91080_ != null ? null
                    : new Screen(Component.m_237113_("Menu")) { };
            case "respawn" -> game.player = game.server.respawn(game.player, false);
            default -> {
                if (line.startsWith("/")) {
                    game.command(line).forEach(System.out::println);
                } else {
                    System.out.println("Type a /command, press KEY, look TYPE|none, hidegui, screen, respawn or stop");
                }
            }
        }
    }

    /** The entity of that type nearest the player, or null. */
    private Entity nearest(String type) {
        EntityType<?> wanted = EntityType.byString(type).orElse(null);
        Entity best = null;
        for (Entity entity : game.level.m_8583_()) {
            if (entity.m_6095_() == wanted && entity != game.player
                    && (best == null || entity.m_20280_(game.player) < best.m_20280_(game.player))) {
                best = entity;
            }
        }
        return best;
    }

    /** Prints the HUD readout and the Jade tooltip when they change. */
    void report() {
        String nowHud = game.minecraft.hudText();
        if (!nowHud.equals(hud)) {
            hud = nowHud;
            System.out.println("[HUD] " + (hud.isEmpty() ? "(empty)" : hud.replace("\n", " | ")));
        }
        List<String> nowTooltip = Jade.tooltip();
        if (!nowTooltip.equals(tooltip)) {
            tooltip = nowTooltip;
            System.out.println("[Jade] " + (tooltip.isEmpty() ? "(none)" : String.join(" | ", tooltip)));
        }
    }
}
