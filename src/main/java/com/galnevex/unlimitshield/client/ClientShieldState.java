/*
 * Client-side targeting state, driven once per tick by tick and updated by accept when a
 * ShieldResponsePacket arrives. While armed, the entity under the crosshair becomes the target,
 * after passing through ShieldManager.resolveParts. A ShieldRequestPacket for it goes to the
 * server every few ticks. A target stays locked after the crosshair leaves for as long as the
 * server reports it shielded. All state is static and shared with the HUD overlay.
 */
package com.galnevex.unlimitshield.client;

import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.network.ShieldRequestPacket;
import com.galnevex.unlimitshield.network.ShieldResponsePacket;
import com.galnevex.unlimitshield.shield.ShieldManager;
import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

public final class ClientShieldState {

    private static boolean armed;
    private static int targetId = -1;

    /**
     * Set true on each new target so it is held while the server answers, then mirrors
     * packet.active(); while true, the target survives the crosshair moving off it.
     */
    private static boolean locked;
    private static boolean targetShielded;
    private static boolean exponentVisible = true;
    private static ShieldValue value = new ShieldValue(0.0D, 0L);

    private static final int REFRESH_TICKS = 4;
    private static int refreshCooldown = 0;

    private static final int PENDING_TICKS = 40;
    
    /**
     * Set to PENDING_TICKS on a new target and zeroed by the first matching response.
     */
    private static int pendingTicks = 0;

    private ClientShieldState() {}

    public static boolean toggle() {
    	armed = !armed;
        if (!armed) {
            clearTarget();
        }
        return armed;
    }
    
    public static boolean isArmed() { return armed; }

    public static boolean hasTarget() { return targetId >= 0; }

    public static int targetId() { return targetId; }
    
    public static boolean targetShielded() { return targetShielded; }

    public static boolean exponentVisible() {
    	return exponentVisible;
    }

    public static ShieldValue value() { return value; }

    public static void tick(Minecraft mc) {
        if (!armed || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        Entity hit = (mc.f_91077_ instanceof EntityHitResult hr)
                ? ShieldManager.resolveParts(hr.m_82443_()) : null;

        if (hit != null) {
            // A new target resets the shown value and the shielded flag. It also zeroes
            // refreshCooldown, so a request goes out on this same tick.
            if (hit.m_19879_() != targetId) {
                targetId = hit.m_19879_();
                locked = true;
                targetShielded = false;
                value = new ShieldValue(0.0D, 0L);
                pendingTicks = PENDING_TICKS;
                refreshCooldown = 0;
            }
        } else if (!locked) {
            clearTarget();
            return;
        }

        if (targetId < 0) return;

        // Give up on a target the server never answered for
        if (pendingTicks > 0 && --pendingTicks == 0) {
            clearTarget();
            return;
        }

        // From 0 the cooldown drops to -1 and triggers a send, then resets to 4 and counts 3, 2,
        // 1, 0, so one request goes out every fourth tick.
        if (--refreshCooldown <= 0) {
            refreshCooldown = REFRESH_TICKS;
            ShieldNetwork.sendToServer(new ShieldRequestPacket(targetId));
        }
    }

    public static void accept(ShieldResponsePacket packet) {
        // Responses for any other entity id, such as a previous target, are ignored.
        if (packet.entityId() != targetId) return;
        pendingTicks = 0;
        targetShielded = packet.active();
        exponentVisible = packet.exponentVisible();
        value = new ShieldValue(packet.x(), packet.y());
        locked = packet.active();
    }

    public static void clear() {
        clearTarget();
        armed = false;
    }

    /**
     * Leaves value as it is; the HUD shows it only while targetShielded is true.
     */
    private static void clearTarget() {
        targetId = -1;
        locked = false;
        targetShielded = false;
        exponentVisible = true;
        pendingTicks = 0;
        refreshCooldown = 0;
    }
}
