/*
 * Declares one method, xmly$unsetRemoved, for implementing classes to supply.
 */
package com.galnevex.unlimitshield.shield;

public interface ShieldedEntityAccess {
    void xmly$unsetRemoved();
}
