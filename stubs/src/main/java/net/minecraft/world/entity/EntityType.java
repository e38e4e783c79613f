// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: an entity kind with its id, name, health and factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Zombie> ZOMBIE = register("zombie", "Zombie", 20.0F, Zombie::new);
    public static final EntityType<Creeper> CREEPER = register("creeper", "Creeper", 20.0F, Creeper::new);
    public static final EntityType<Cow> COW = register("cow", "Cow", 10.0F, Cow::new);
    public static final EntityType<Player> PLAYER = register("player", "Player", 20.0F, null);
    public static final EntityType<ItemEntity> ITEM = register("item", "Item", 0.0F, null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", "Experience Orb", 0.0F, null);

    private final ResourceLocation id;
    private final String name;
    private final float maxHealth;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(ResourceLocation id, String name, float maxHealth, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.name = name;
        this.maxHealth = maxHealth;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, String name, float maxHealth,
                                                             BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation(path), name, maxHealth, factory);
        BY_ID.put(type.id, type);
        return type;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    public static Optional<EntityType<?>> byString(String id) {
        // Knows only the six types registered above, where Minecraft's registry holds every type.
        return Optional.ofNullable(BY_ID.get(new ResourceLocation(id)));
    }

    public T m_20615_(Level level) {
        // Item and experience orb types have no factory here and give null, while Minecraft builds
        // both; the player type gives null in both.
        return factory == null ? null : factory.apply(this, level);
    }

    public String name() {
        return name;
    }

    public float maxHealth() {
        return maxHealth;
    }
}
