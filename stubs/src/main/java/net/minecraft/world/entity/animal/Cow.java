// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cow: a passive mob that never despawns.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
        xpReward = 1;
    }

    @Override
    protected boolean removeWhenFarAway() {
        return false;
    }
}
