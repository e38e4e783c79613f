/*
 * Runs /shield subcommands as the player on the shared game and checks the chat lines they return,
 * including errors for bad arguments and for a player without permission. The second test starts
 * by removing every shield, so it does not depend on what the first one left.
 */
package com.galnevex.unlimitshield.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ShieldCommandTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void operatorsAddQueryAndRemoveShields() {
        assertEquals(List.of("Shielded 1 entities with 5 \u00d7 10^3"), game.command("/shield add @e[type=minecraft:cow] 5 3"));
        assertEquals("5 \u00d7 10^3", ShieldManager.describe(game.cow));
        game.command("/shield add @e[type=minecraft:cow] 5 3 -128");
        // Given a fourth argument, add also sets hitsY; -128 is the lowest a byte holds.
        assertEquals(-128, ShieldData.getHitsY(game.cow));
        // Within 8 blocks addnear reaches the player, zombie, creeper and cow; the player's y is
        // cut to its cap of 1, and the cow, still at hitsY -128, is listed by mantissa alone.
        assertEquals(List.of("Shielded 4 entities with 5 \u00d7 10^3"), game.command("/shield addnear 5 3 8"));
        assertEquals(List.of("Dev: 5 \u00d7 10^1", "Zombie: 5 \u00d7 10^3", "Creeper: 5 \u00d7 10^3", "Cow: 5"),
                game.command("/shield query @e"));
        assertEquals(List.of("Removed the shield from 1 entities"), game.command("/shield remove @e[type=minecraft:cow]"));
        // An entity with no shield is listed with a dash.
        assertEquals(List.of("Cow: -"), game.command("/shield query @e[type=minecraft:cow]"));
        assertEquals(List.of("Removed the shield from 3 entities"), game.command("/shield removenear 8"));
    }

    @Test
    void mistakesAreReportedNotThrown() {
        game.command("/shield remove @e");
        assertEquals(List.of("No living entity was affected"), game.command("/shield remove @e[type=minecraft:cow]"));
        assertEquals(List.of("Double must not be less than 0.0, found -1.0"), game.command("/shield add @s -1 3"));
        assertEquals(List.of("Incorrect argument for command"), game.command("/shield shatter @s"));
        // Arguments out of range come back as messages instead of exceptions, and hitsY is capped
        // at 127.
        assertEquals(List.of("Integer must not be more than 127, found 200"), game.command("/shield add @s 1 1 200"));

        ServerPlayer guest = new ServerPlayer(game.server, game.level, "Guest", 0);
        List<String> said = new ArrayList<>();
        game.server.runCommand(guest, "/shield query @e", message -> said.add(message.getString()));
        // A level-0 player is told the command is unknown, so the command is hidden from
        // non-operators.
        assertEquals(List.of("Unknown or incomplete command, see below for error"), said);
    }
}
