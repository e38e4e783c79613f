// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's level, adding, ticking and removing entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public Entity m_8791_(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entitiesById.values());
    }

    public boolean m_143340_(BlockPos pos) {
        return true;
    }

    /** Posts EntityJoinLevelEvent; unless canceled, puts the entity in and gives it its level callback. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) {
            return false;
        }
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        entity.m_141960_(new Callback(entity));
        chunkSource.m_8463_(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Ticks every entity: despawn check, then its own tick. */
    public void tick() {
        for (Entity entity : m_8583_()) {
            if (!entity.m_213877_()) {
                entity.m_6043_();
            }
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
    }

    /** Unloads the entity with its chunk. */
    public void unload(Entity entity) {
        entity.m_142467_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }

    /** Loads an unloaded entity back with its chunk. */
    public boolean load(Entity entity) {
        entity.m_146912_();
        return m_7967_(entity);
    }

    /** Moves the entity to another level. */
    public void changeDimension(Entity entity, ServerLevel destination) {
        entity.m_142467_(Entity.RemovalReason.CHANGED_DIMENSION);
        entity.m_146912_();
        destination.m_7967_(entity);
    }

    /** The level's own callback: on removal the entity leaves the level, its chunk cache and the clients. */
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
            entitiesById.remove(entity.m_19879_());
            entitiesByUuid.remove(entity.m_20148_());
            entity.onRemovedFromWorld();
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, ServerLevel.this));
            chunkSource.m_8443_(entity);
            entity.m_141960_(EntityInLevelCallback.NULL);
        }
    }
}
