// Stand-in for Jade's snownee.jade.api.EntityAccessor: the looked-at entity with the server data sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public record EntityAccessor(Entity getEntity, CompoundTag getServerData) {
}
