// Stand-in for Minecraft's net.minecraft.world.level.Level: a world holding entities by id, on the server or a client.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean m_5776_() {
        return isClientSide;
    }

    public Entity m_6815_(int id) {
        return entitiesById.get(id);
    }

    /**
     * Always -64 here; Minecraft reads it from the dimension type.
     */
    public int m_141937_() {
        return -64;
    }

    public abstract boolean m_7967_(Entity entity);

    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            // Tests only the entity's position, where Minecraft tests its bounding box.
            if (entity != except && box.m_82390_(entity.m_20182_())) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }
}
