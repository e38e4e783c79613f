/*
 * Checks which bit shield removal levels the creative tabs list after the game starts: the two
 * tabs checked first list books at 1, 10 and 127, and the combat tab lists only 255.
 */
package com.galnevex.unlimitshield.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galnevex.unlimitshield.UnlimitedShield;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class CreativeTabEventsTest {
    @TempDir
    static Path dir;

    /**
     * Collects the removal level of every display item that has one, sorted, so items without the
     * enchantment are left out.
     */
    static List<Integer> removalBooks(ResourceKey<CreativeModeTab> tab) {
        return CreativeModeTabs.tab(tab).getDisplayItems().stream()
                .map(stack -> EnchantmentHelper.m_44843_(UnlimitedShield.BIT_SHIELD_REMOVAL.get(), stack))
                .filter(level -> level > 0).sorted().toList();
    }

    @Test
    void searchAndIngredientsOfferOnlyThreeLevels() {
        Game.start(dir);
        assertEquals(List.of(1, 10, 127), removalBooks(CreativeModeTabs.f_256750_));
        assertEquals(List.of(1, 10, 127), removalBooks(CreativeModeTabs.f_256968_));
        // the other books of the ingredients tab stay: 5 + 1 + 1 levels
        assertEquals(10, CreativeModeTabs.tab(CreativeModeTabs.f_256968_).getDisplayItems().size());
        assertEquals(List.of(255), removalBooks(CreativeModeTabs.COMBAT));
        // The combat tab holds five items, one of them the 255 book.
        assertEquals(5, CreativeModeTabs.tab(CreativeModeTabs.COMBAT).getDisplayItems().size());
    }
}
