/*
 * Crafting recipe that matches a grid holding exactly one item with the bit shield removal
 * enchantment and exactly one star item, and nothing else. It changes that enchantment's level by
 * a table value chosen from the star's column and row offset to the item. matches and assemble
 * each run find separately, so the grid is rescanned for the result.
 */
package com.galnevex.unlimitshield.crafting;

import com.galnevex.unlimitshield.UnlimitedShield;
import com.galnevex.unlimitshield.enchant.BitShieldRemovalEnchantment;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * 比特护甲的「手动调控」. 在带有 BIT_SHIELD_REMOVAL 附魔的物品周围(横纵各最多相差两格)摆放一颗下界之星,
 * 按星相对物品的位置调整该附魔的等级. 调整量见 {@link #DELTAS}; 100 表示等级翻倍, -100 表示等级减半,
 * 其余数值与原有等级相加. 最终等级限制在 1~255.
 */
public class BitShieldAdjustRecipe extends CustomRecipe {
    /** 调整量表, 行下标为 dy + 2, 列下标为 dx + 2, 与 {@link #find(CraftingContainer)} 中的坐标计算一一对应 */
    private static final int[][] DELTAS = new int[][] {
        { 32,  8,  2,  5,  7},
        { 16,  4,  1,  3,  6},
        {100,  1,  0, -1,  -100},
        {-16, -4, -1, -3, -6},
        {-32, -8, -2, -5, -7}};

    public BitShieldAdjustRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean matches(@NotNull CraftingContainer container, @NotNull Level level) {
        // A grid matches exactly when find yields an adjustment, so an out-of-range offset or a
        // zero table entry means no match.
        return find(container) != null;
    }

    @Override
    public @NotNull ItemStack assemble(
        @NotNull CraftingContainer container,
        @NotNull RegistryAccess registryAccess
    ) {
        // The grid is scanned again here instead of reusing a result from matches; if it no longer
        // qualifies, an empty stack is returned.
        var adjustment = find(container);
        if (adjustment == null) {
            return ItemStack.f_41583_;
        }
        // Count 1 yields one crafted item whatever the input stack size is.
        var result = adjustment.stack().m_255036_(1);
        var removal = UnlimitedShield.BIT_SHIELD_REMOVAL.get();
        int original = EnchantmentHelper.m_44843_(removal, result);
        int altered;
        // -100 halves with integer division, 100 doubles, and any other delta is added. Results
        // are clamped to 1..MAX_LEVEL, so level 1 halved gives 0 and is raised to 1, and level 5
        // halved gives 2.
        if (adjustment.delta() == -100) {
            altered = Mth.m_14045_(original / 2, 1, BitShieldRemovalEnchantment.MAX_LEVEL);
        } else if (adjustment.delta() == 100) {
            altered = Mth.m_14045_(original * 2, 1, BitShieldRemovalEnchantment.MAX_LEVEL);
        } else {
            altered = Mth.m_14045_(original + adjustment.delta(), 1, BitShieldRemovalEnchantment.MAX_LEVEL);
        }
        // The whole enchantment map is read, only this entry is replaced, and the map is written
        // back, so the item's other enchantments are kept.
        var enchantments = EnchantmentHelper.m_44831_(result);
        enchantments.put(removal, altered);
        EnchantmentHelper.m_44865_(enchantments, result);
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any grid with two or more slots can hold the item and the star; grid width still limits
        // the reachable offsets.
        return width * height >= 2;
    }

    @Override
    public @NotNull RecipeSerializer<?> m_7707_() {
        return UnlimitedShield.BIT_ADJUST_SERIALIZER.get();
    }

    private Adjustment find(CraftingContainer container) {
        var removal = UnlimitedShield.BIT_SHIELD_REMOVAL.get();
        int itemIndex = -1;
        int starIndex = -1;
        ItemStack itemstack = null;
        // Each non-empty slot must be the star or an item whose enchantment level is above zero. A
        // second star, a second enchanted item or any other item rejects the grid.
        for (int i = 0; i < container.m_6643_(); i++) {
            var stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_150930_(Items.f_42686_)) {
                if (starIndex >= 0) {
                    return null;
                } else {
                    starIndex = i;
                }
            } else if (EnchantmentHelper.m_44843_(removal, stack) > 0) {
                if (itemIndex >= 0) {
                    return null;
                }
                itemIndex = i;
                itemstack = stack;
            } else {
                return null;
            }
        }
        if (itemIndex >= 0 && starIndex >= 0) {
            // Columns come from slot index modulo width and rows from integer division. In a 3x3
            // grid with the item in slot 4 and the star in slot 0, dx = -1 and dy = -1, so
            // DELTAS[1][1] = 4 adds four levels. With the item in slot 5 and the star in slot 3,
            // dx = -2 and dy = 0, so DELTAS[2][0] = 100 doubles the level.
            int starX = starIndex % container.m_39347_();
            int itemX = itemIndex % container.m_39347_();
            int dx = starX - itemX;
            int dy = starIndex / container.m_39347_() - itemIndex / container.m_39347_();
            // Both offsets must lie in -2..2, and the star cannot sit in the item's own slot.
            if (-2 <= dx && dx <= 2 && -2 <= dy && dy <= 2 && (dx != 0 || dy != 0)) {
                int delta = DELTAS[dy + 2][dx + 2];
                return delta == 0 ? null : new Adjustment(itemstack, delta);
            }
        }
        return null;
    }

    private record Adjustment(ItemStack stack, int delta) { }
}
