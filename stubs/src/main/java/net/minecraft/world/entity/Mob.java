// Stand-in for Minecraft's net.minecraft.world.entity.Mob: experience reward, despawning and conversion of mobs.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public int m_213860_() {
        return xpReward;
    }

    /** Whether the mob despawns when no player is near. */
    protected boolean removeWhenFarAway() {
        return true;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    /** Discards a despawnable mob whose nearest player is more than 128 blocks away. */
    @Override
    public void m_6043_() {
        List<? extends Player> players = m_9236_().m_6907_();
        if (persistenceRequired || !removeWhenFarAway() || players.isEmpty()) {
            return;
        }
        for (Player player : players) {
            if (player.m_20280_(this) <= 128.0D * 128.0D) {
                return;
            }
        }
        m_146870_();
    }

    /** Adds a mob of the given type in this one's place and discards this one. */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) {
            return null;
        }
        T converted = type.m_20615_(m_9236_());
        converted.m_6034_(m_20185_(), m_20186_(), m_20189_());
        m_9236_().m_7967_(converted);
        m_146870_();
        return converted;
    }
}
