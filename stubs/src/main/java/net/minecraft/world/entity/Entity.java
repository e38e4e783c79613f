// Stand-in for Minecraft's net.minecraft.world.entity.Entity: identity, position, removal and synced data of a thing in a level.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    /**
     * A plain counter from 1, where Minecraft uses an AtomicInteger.
     */
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /**
     * Invisibility, pose, air and frozen ticks are plain fields here, not synced values as in
     * Minecraft, so they never reach m_252804_.
     */
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    private int airSupply = 300;
    private int ticksFrozen;
    private final List<Entity> passengers = new ArrayList<>();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private RemovalReason removalReason;
    private final CompoundTag persistentData = new CompoundTag();
    private boolean addedToWorld;
    public EntityInLevelCallback f_146801_ = EntityInLevelCallback.NULL;
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        defineSynchedData();
    }

    protected void defineSynchedData() {
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String m_6302_() {
        return uuid.toString();
    }

    /**
     * A literal type name, where Minecraft gives the custom name or the type's translatable
     * description.
     */
    public Component m_5446_() {
        return Component.m_237113_(type.name());
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(m_20185_(), m_20186_(), m_20189_());
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        f_146801_.m_142044_();
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        airSupply = air;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    /**
     * The live mutable list, where Minecraft returns an immutable one.
     */
    public List<Entity> m_20197_() {
        return passengers;
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    /** One game tick. */
    public void m_8119_() {
        // Only counts ticks, while Minecraft's baseTick also handles fire, air and portals.
        f_19797_++;
    }

    public void m_6043_() {
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // Unlike Minecraft, passengers and the vehicle are not dismounted.
        f_146801_.m_142472_(reason);
    }

    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_146912_() {
        removalReason = null;
    }

    public void m_141960_(EntityInLevelCallback callback) {
        f_146801_ = callback;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void reviveCaps() {
    }

    public boolean isAddedToWorld() {
        return addedToWorld;
    }

    public void onAddedToWorld() {
        addedToWorld = true;
    }

    public void onRemovedFromWorld() {
        addedToWorld = false;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
