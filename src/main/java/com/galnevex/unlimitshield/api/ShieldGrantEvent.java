package com.galnevex.unlimitshield.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Posted on the Forge event bus before a monster joining a level gets its natural shield. Other
 * mods may cancel it, which leaves the entity unshielded, or change x and y; the grant still clamps
 * the values to the caps.
 */
@Cancelable
public class ShieldGrantEvent extends LivingEvent {
    private double x;
    private long y;

    public ShieldGrantEvent(LivingEntity entity, double x, long y) {
        super(entity);
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public long getY() {
        return y;
    }

    public void setY(long y) {
        this.y = y;
    }
}
