// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie: a hostile mob worth 5 experience.
package net.minecraft.world.entity.monster;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        xpReward = 5;
    }

    @Override
    protected List<ItemStack> loot() {
        // Always adds one rotten flesh; Minecraft's zombie drops come from its loot table.
        List<ItemStack> loot = super.loot();
        loot.add(new ItemStack(Items.ROTTEN_FLESH));
        return loot;
    }
}
