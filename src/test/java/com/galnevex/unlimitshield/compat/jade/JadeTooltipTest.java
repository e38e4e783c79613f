/*
 * Checks that the registered tooltip plugin adds one shield line for a shielded target, shows the
 * mantissa alone at hitsY -128, and adds nothing for the unshielded cow.
 */
package com.galnevex.unlimitshield.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.Jade;
import stubs.host.Game;

class JadeTooltipTest {
    @TempDir
    Path dir;

    @Test
    void theRegisteredPluginAddsTheShieldLine() {
        Game game = Game.start(dir);
        // Two ticks let the zombie's shield reach the client before it is looked at.
        game.tick(2);
        game.minecraft.lookAt(game.zombie);
        game.tick();
        assertEquals(List.of("Shield: 140 \u00d7 10^20"), Jade.tooltip());
        game.command("/shield add @e[type=zombie] 140 20 -128");
        game.tick();
        assertEquals(List.of("Shield: 140"), Jade.tooltip());
        game.minecraft.lookAt(game.cow);
        game.tick();
        assertEquals(List.of(), Jade.tooltip());
    }
}
