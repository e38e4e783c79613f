// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.List;

public class AttributeMap {
    private final List<AttributeInstance> attributes;

    public AttributeMap(double maxHealth) {
        // Only max health, where Minecraft's map holds many attributes.
        this.attributes = List.of(new AttributeInstance("generic.max_health", maxHealth));
    }

    public Collection<AttributeInstance> m_22170_() {
        return attributes;
    }
}
