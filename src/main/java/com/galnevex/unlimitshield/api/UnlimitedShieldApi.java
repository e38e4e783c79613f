/*
 * Static entry points for other code to give, remove and read an entity's shield. Writes go to
 * ShieldManager.grant, with the last flag false for setShield and true for setNaturalShield, or to
 * ShieldManager.revoke. Reads come from ShieldData.getShield, and the getters return zero when the
 * entity has no shield.
 */
package com.galnevex.unlimitshield.api;

import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldManager;
import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.world.entity.LivingEntity;

public final class UnlimitedShieldApi {

    private UnlimitedShieldApi() {}
    
    public static void setShield(LivingEntity entity, double x, long y) {
    	ShieldManager.grant(entity, x, y, false);
    }
    
    public static void setNaturalShield(LivingEntity entity, double x, long y) {
    	ShieldManager.grant(entity, x, y, true);
    }

    public static void clearShield(LivingEntity entity) {
    	ShieldManager.revoke(entity, "removed through the API");
    }

    public static boolean hasShield(LivingEntity entity) {
        return ShieldData.isActive(entity);
    }

    public static double getX(LivingEntity entity) {
        ShieldValue shield = ShieldData.getShield(entity);
        return shield == null ? 0.0D : shield.x();
    }

    public static long getY(LivingEntity entity) {
        ShieldValue shield = ShieldData.getShield(entity);
        return shield == null ? 0L : shield.y();
    }
    
    public static double getMaxX(LivingEntity entity) {
    	return ShieldManager.maxX(entity);
    }

    public static long getMaxY(LivingEntity entity) {
    	return ShieldManager.maxY(entity);
    }

    public static double getMagnitude(LivingEntity entity) {
        ShieldValue shield = ShieldData.getShield(entity);
        if (shield == null) {
        	return 0.0D;
        }
        // The shield is read as x times ten to the power y, with x below 1 counted as 1; for
        // example x = 5, y = 3 gives an exponent of about 3.699, which is roughly 5000.
        double exponent = Math.log10(Math.max(shield.x(), 1.0D)) + shield.y();
        // Exponents outside the double range are clamped: 308 or more returns Double.MAX_VALUE,
        // and -323 or less returns 0 instead of calling Math.pow.
        if (exponent >= 308.0D) {
        	return Double.MAX_VALUE;
        }
        return exponent <= -323.0D ? 0.0D : Math.pow(10.0D, exponent);
    }
}
