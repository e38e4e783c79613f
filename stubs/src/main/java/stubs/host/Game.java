// The game's part, in the stand-in: a single-player client with its integrated server in one JVM, with the mod loaded.
package stubs.host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import snownee.jade.Jade;

public final class Game {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Minecraft minecraft;
    public ServerPlayer player;
    public final Zombie zombie;
    public final Creeper creeper;
    public final Cow cow;

    private Game(Path gameDir) {
        ModLoader.load(gameDir, Dist.CLIENT);
        Jade.load();
        CreativeModeTabs.buildAllTabContents();
        server = new MinecraftServer();
        level = server.m_129783_();
        player = new ServerPlayer(server, level, "Dev", 4);
        minecraft = Minecraft.start(player);
        player.m_6034_(0.5D, 64.0D, 0.5D);
        level.m_7967_(player);
        zombie = spawn(EntityType.ZOMBIE, 3.5D, 0.5D);
        creeper = spawn(EntityType.CREEPER, -2.5D, 0.5D);
        cow = spawn(EntityType.COW, 0.5D, 4.5D);
    }

    /** Loads the mod from the game folder and opens the level with the player, a zombie, a creeper and a cow. */
    public static Game start(Path gameDir) {
        return new Game(gameDir);
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(level);
        entity.m_6034_(x, 64.0D, z);
        level.m_7967_(entity);
        return entity;
    }

    /** One tick of the server, then one of the client. */
    public void tick() {
        ModLoader.reloadChangedConfigs();
        server.tickServer();
        minecraft.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs a line as the player through the server's command dispatcher; returns what it said back. */
    public List<String> command(String line) {
        List<String> feedback = new ArrayList<>();
        server.runCommand(player, line, component -> feedback.add(component.getString()));
        return feedback;
    }
}
