// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server's levels, tick loop, commands and respawns.
package net.minecraft.server;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import stubs.host.GameCommands;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final ServerLevel nether = new ServerLevel(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();

    /** Starts the server: the mods register their commands. */
    public MinecraftServer() {
        GameCommands.register(commands.m_82094_());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    public Commands m_129892_() {
        return commands;
    }

    /** Runs a typed line as the player; feedback and errors go to output. */
    public int runCommand(ServerPlayer player, String line, Consumer<Component> output) {
        CommandSourceStack source = new CommandSourceStack(output, player.m_20182_(),
                (ServerLevel) player.m_9236_(), player.permissionLevel(), player);
        return commands.m_230957_(source, line);
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public ServerLevel nether() {
        return nether;
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld, nether);
    }

    /** One server tick: ServerTickEvent START, every entity of every level, then END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Makes the player's new body, as after death (or, with keepEverything, on return from the End),
     * posts PlayerEvent.Clone and puts the new body in the old one's place.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = (ServerLevel) old.m_9236_();
        ServerPlayer fresh = new ServerPlayer(this, level, old.m_6302_(), old.permissionLevel());
        fresh.m_20084_(old.m_20148_());
        fresh.m_20234_(old.m_19879_());
        fresh.f_8906_ = old.f_8906_;
        fresh.f_8906_.f_9743_ = fresh;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        old.m_142467_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        fresh.m_6034_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        level.m_7967_(fresh);
        return fresh;
    }
}
