/*
 * Starts a game and checks that the mod's enchantments, recipe serializer, network channel, shield
 * command, key mapping and HUD overlay are registered, then that its health hooks act on a
 * shielded zombie.
 */
package com.galnevex.unlimitshield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.client.ClientShieldEvents;
import com.galnevex.unlimitshield.shield.ShieldHealthView;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class UnlimitedShieldTest {
    @TempDir
    Path dir;

    /**
     * Builds an id in the mod's namespace, which is how each registry entry below is looked up.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(UnlimitedShield.MODID, path);
    }

    @Test
    void theGameLoadsTheModWithItsMixinsRegistriesChannelCommandKeyAndOverlay() {
        Game game = Game.start(dir);
        assertSame(UnlimitedShield.BIT_SHIELD_REMOVAL.get(), ForgeRegistries.ENCHANTMENTS.getValue(id("shield_bit_removal")));
        // These three enchantments only need to exist, and the name is passed as the failure
        // message so a missing one is identified.
        for (String name : new String[]{"combo_shield_break", "combo_vulnerability", "bit_shield_restoration"}) {
            assertNotNull(ForgeRegistries.ENCHANTMENTS.getValue(id(name)), name);
        }
        assertSame(UnlimitedShield.BIT_ADJUST_SERIALIZER.get(), ForgeRegistries.RECIPE_SERIALIZERS.getValue(id("shield_bit_adjust")));
        assertNotNull(NetworkRegistry.channel(id("shield")));
        assertTrue(game.server.m_129892_().m_82094_().getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("shield")));
        assertTrue(game.minecraft.f_91066_.keyMappings.contains(ClientShieldEvents.SHOW_SHIELD));
        assertTrue(game.minecraft.hasOverlay("shield_readout"));

        // The mixins are woven in: a shielded zombie reads its baseline even with its stored health zeroed.
        game.tick();
        game.zombie.m_21153_(0.0F);
        assertEquals(20.0F, game.zombie.m_21223_());
        // ShieldHealthView is keyed by entity id, so the shielded flag is read through the id
        // rather than from the entity.
        assertTrue(ShieldHealthView.isShielded(game.zombie.m_19879_()));
    }
}
