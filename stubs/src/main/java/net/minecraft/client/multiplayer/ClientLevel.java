// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the level, holding entity copies under the server's ids.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** Puts the entity in under its id, replacing an earlier copy, with the level's own callback. */
    @Override
    public boolean m_7967_(Entity entity) {
        m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        entitiesById.put(entity.m_19879_(), entity);
        entity.m_141960_(new Callback(entity));
        entity.onAddedToWorld();
        return true;
    }

    /** removeEntity: the copy is set removed, which leaves the level through its callback. */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity != null) {
            entity.m_142467_(reason);
        }
    }

    private final class Callback implements EntityInLevelCallback {
        private final Entity entity;

        private Callback(Entity entity) {
            this.entity = entity;
        }

        @Override
        public void m_142044_() {
        }

        @Override
        public void m_142472_(Entity.RemovalReason reason) {
            entitiesById.remove(entity.m_19879_(), entity);
            entity.onRemovedFromWorld();
            entity.m_141960_(EntityInLevelCallback.NULL);
        }
    }
}
