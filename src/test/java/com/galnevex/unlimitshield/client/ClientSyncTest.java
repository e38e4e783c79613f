/*
 * Checks that shield state reaches the client copies of entities and that client-side removals of
 * shielded copies are held back, re-requested or given up. Copies are fetched by id from the
 * client level. The tests share one game, so any that move the player bring it back to the
 * overworld.
 */
package com.galnevex.unlimitshield.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnevex.unlimitshield.network.ShieldAlivePacket;
import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.shield.ShieldHealthView;

import java.nio.file.Path;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Game;

class ClientSyncTest {
    @TempDir
    static Path dir;
    static Game game;
    static ClientLevel client;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        client = game.minecraft.f_91073_;
    }

    /**
     * The two ticks let the grant and its sync reach the client before a test reads the copy.
     */
    static Zombie spawnZombie() {
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2.5D, -2.5D);
        game.tick(2);
        return zombie;
    }

    static LivingEntity copy(Entity entity) {
        return (LivingEntity) client.m_6815_(entity.m_19879_());
    }

    @Test
    void grantAndRevokeReachTheClientHealthDisplay() {
        game.tick(2);
        LivingEntity zombie = copy(game.zombie);
        zombie.m_21153_(0.0F);
        // While shielded, the copy reads 20 after being set to 0; after /shield remove and a tick
        // it keeps the 7 it is given.
        assertEquals(20.0F, zombie.m_21223_());
        game.command("/shield remove @e[type=zombie]");
        game.tick();
        zombie.m_21153_(7.0F);
        assertEquals(7.0F, zombie.m_21223_());

        // Shielded in the nether, where no player saw the grant; the state comes with tracking.
        ServerLevel nether = game.server.nether();
        Zombie far = EntityType.ZOMBIE.m_20615_(nether);
        nether.m_7967_(far);
        game.level.changeDimension(game.player, nether);
        game.minecraft.tick();
        copy(far).m_21153_(0.0F);
        assertEquals(20.0F, copy(far).m_21223_());
        // Brings the player back so the later tests, which spawn in the overworld, find it there.
        nether.changeDimension(game.player, game.level);
    }

    @Test
    void missingCopiesAreResyncedHiddenOrGivenUp() {
        Zombie zombie = spawnZombie();
        LivingEntity before = copy(zombie);
        // Dropping the copy as unloaded to its chunk leaves a gap the client fills within two
        // ticks with a new copy that is still shielded.
        client.m_171642_(zombie.m_19879_(), RemovalReason.UNLOADED_TO_CHUNK);
        game.tick(2);
        LivingEntity back = copy(zombie);
        assertNotSame(before, back);
        back.m_21153_(0.0F);
        assertEquals(20.0F, back.m_21223_());

        // The server stalls: the client asks 31 times, then gives up at the 601st missing tick.
        int other = spawnZombie().m_19879_();
        client.m_171642_(other, RemovalReason.UNLOADED_TO_CHUNK);
        // Only the client ticks here, so the server never answers; the shield mark lasts through
        // 600 ticks and goes on the next.
        for (int i = 0; i < 600; i++) {
            game.minecraft.tick();
        }
        assertTrue(ShieldHealthView.isShielded(other));
        game.minecraft.tick();
        assertFalse(ShieldHealthView.isShielded(other));

        // Out of the guard's range (the stand-in does not sync moves) the removal applies; the server no longer has it, so the client hides it.
        zombie.m_6034_(70.5D, 64.0D, 0.5D);
        // Both the server entity and its client copy are moved, so the copy is out of the guard's
        // range when the removal arrives.
        copy(zombie).m_6034_(70.5D, 64.0D, 0.5D);
        game.level.unload(zombie);
        game.tick();
        assertNull(copy(zombie));
        // The copy is gone at once, but the shield mark on its id stays until two more ticks have
        // passed.
        assertTrue(ShieldHealthView.isShielded(zombie.m_19879_()));
        game.tick(2);
        assertFalse(ShieldHealthView.isShielded(zombie.m_19879_()));
    }

    @Test
    void heldRemovalIsVerifiedThenKeptOrDiscarded() throws InterruptedException {
        Zombie zombie = spawnZombie();
        Cow cow = game.spawn(EntityType.COW, -2.5D, -2.5D);
        game.tick();
        // Met on the network thread, the packet waits for the client's main thread.
        Thread network = new Thread(() -> game.minecraft.getConnection().m_182047_(
                new ClientboundRemoveEntitiesPacket(zombie.m_19879_(), cow.m_19879_())));
        network.start();
        network.join();
        // Right after the network thread finishes, the cow's copy is still there; having no
        // shield, it is removed at the next main-thread tick.
        assertNotNull(copy(cow));
        game.tick();
        assertNull(copy(cow));
        game.tick(45);
        // The shielded zombie's removal is held, and while the server still has the zombie the
        // copy survives 45 ticks.
        assertNotNull(copy(zombie));
        // The verify reply goes to clients only; one a client sends the server is dropped.
        ShieldNetwork.sendToServer(new ShieldAlivePacket(zombie.m_19879_(), false));
        game.tick();
        assertNotNull(copy(zombie));

        game.level.unload(zombie);
        game.tick(39);
        // Once the server has unloaded it, the held copy lasts 39 more ticks and is gone within
        // another 3, along with its shield mark.
        assertNotNull(copy(zombie));
        game.tick(3);
        assertNull(copy(zombie));
        assertFalse(ShieldHealthView.isShielded(zombie.m_19879_()));
    }

    @Test
    void guardHoldsOnlyKilledOrDiscardedShieldedCopiesWithin64Blocks() {
        LivingEntity zombie = copy(spawnZombie());
        // KILLED and packet removals of a shielded copy in range are held; chunk unloads,
        // dimension changes and the unshielded cow are not.
        assertTrue(ClientRemovalGuard.blockRemoval(zombie, RemovalReason.KILLED));
        assertTrue(ClientRemovalGuard.blockPacketRemoval(zombie));
        assertFalse(ClientRemovalGuard.blockRemoval(zombie, RemovalReason.UNLOADED_TO_CHUNK));
        assertFalse(ClientRemovalGuard.blockRemoval(zombie, RemovalReason.CHANGED_DIMENSION));
        assertFalse(ClientRemovalGuard.blockPacketRemoval(copy(game.cow)));
        zombie.m_6034_(0.5D, 64.0D, 64.5D);
        assertTrue(ClientRemovalGuard.blockRemoval(zombie, RemovalReason.DISCARDED));
        // Moving z from 64.5 to 64.6 takes the copy out of range, so the 64-block limit falls
        // between the two.
        zombie.m_6034_(0.5D, 64.0D, 64.6D);
        assertFalse(ClientRemovalGuard.blockRemoval(zombie, RemovalReason.DISCARDED));
        Zombie elsewhere = EntityType.ZOMBIE.m_20615_(new ClientLevel());
        elsewhere.m_20234_(zombie.m_19879_());
        // A zombie given the same id in a different client level is not held, so an id match alone
        // is not enough.
        assertFalse(ClientRemovalGuard.blockRemoval(elsewhere, RemovalReason.KILLED));
    }
}
