// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: a hostile mob that removes itself when it explodes.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
        xpReward = 5;
    }

    /** The explosion: the creeper is marked dead and discards itself. */
    public void m_32315_() {
        if (!m_9236_().m_5776_()) {
            f_20890_ = true;
            m_146870_();
        }
    }
}
