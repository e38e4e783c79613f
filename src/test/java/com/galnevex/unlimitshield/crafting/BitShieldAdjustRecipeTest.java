/*
 * Checks the recipe that changes an item's bit shield removal level when the item is laid out with
 * a star: the resulting level depends on where the star sits, other enchantments are kept, and the
 * input item is left unchanged.
 */
package com.galnevex.unlimitshield.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.galnevex.unlimitshield.UnlimitedShield;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class BitShieldAdjustRecipeTest {
    @TempDir
    static Path dir;
    static Game game;
    static Enchantment removal;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        removal = UnlimitedShield.BIT_SHIELD_REMOVAL.get();
    }

    static ItemStack sword(int level) {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchantments().put(removal, level);
        return sword;
    }

    /** Lays the stacks out on a 3x3 grid, slot by slot, and crafts it; -1 when nothing is crafted. */
    static int craft(ItemStack... slots) {
        CraftingContainer grid = new CraftingContainer(3, 3);
        for (int i = 0; i < slots.length; i++) {
            // Null entries become empty stacks, so gaps in a layout can be written inline.
            grid.setItem(i, slots[i] == null ? ItemStack.f_41583_ : slots[i]);
        }
        return game.server.m_129894_().getRecipeFor(grid, game.level)
                .map(recipe -> EnchantmentHelper.m_44843_(removal, recipe.assemble(grid, new RegistryAccess())))
                .orElse(-1);
    }

    @Test
    void aStarBesideTheItemLowersItsLevel() {
        CraftingContainer grid = new CraftingContainer(3, 3);
        ItemStack sword = sword(3);
        sword.enchantments().put(UnlimitedShield.COMBO_SHIELD_BREAK.get(), 2);
        grid.setItem(4, sword);
        grid.setItem(5, new ItemStack(Items.f_42686_));
        Recipe<CraftingContainer> recipe = game.server.m_129894_().getRecipeFor(grid, game.level).orElseThrow();
        // The grid matches the mod's own serializer, not a vanilla recipe.
        assertSame(UnlimitedShield.BIT_ADJUST_SERIALIZER.get(), recipe.m_7707_());
        ItemStack result = recipe.assemble(grid, new RegistryAccess());
        assertSame(Items.DIAMOND_SWORD, result.m_41720_());
        // The star to the right lowers removal from 3 to 2, combo shield break stays at 2, and the
        // sword still in the grid keeps level 3.
        assertEquals(Map.of(removal, 2, UnlimitedShield.COMBO_SHIELD_BREAK.get(), 2), EnchantmentHelper.m_44831_(result));
        assertEquals(3, EnchantmentHelper.m_44843_(removal, sword));
    }

    @Test
    void layoutsAndLimits() {
        ItemStack star = new ItemStack(Items.f_42686_);
        // Star, gap, sword turns 3 into 6; sword, gap, star turns 10 into 5; 200 is held at 255; a
        // centred sword with the star in the last slot turns 3 into 1.
        assertEquals(6, craft(star, null, sword(3)));
        assertEquals(5, craft(sword(10), null, star));
        assertEquals(255, craft(star, null, sword(200)));
        assertEquals(1, craft(null, null, null, null, sword(3), null, null, null, star));
        // A second star, a second enchanted item, any extra item, or the item alone matches no
        // recipe.
        assertEquals(-1, craft(sword(3), star, star));
        assertEquals(-1, craft(sword(3), star, sword(3)));
        assertEquals(-1, craft(sword(3), star, new ItemStack(Items.STICK)));
        assertEquals(-1, craft(sword(3)));
    }
}
