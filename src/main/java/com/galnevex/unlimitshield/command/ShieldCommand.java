/*
 * Builds the /shield command tree and routes each subcommand to one of three handlers: add and
 * addnear go to addToTargets, remove and removenear go to removeFromTargets, and query goes to
 * query. The near variants replace the selector with nearby, which reads the radius argument by
 * name from the same context, so nearby only works under a node that declares radius. Each handler
 * filters the resolved entities down to living ones, calls into ShieldManager or ShieldData, then
 * sends feedback and returns a count as the command result.
 */
package com.galnevex.unlimitshield.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.galnevex.unlimitshield.shield.ShieldData;
import com.galnevex.unlimitshield.shield.ShieldManager;
import com.galnevex.unlimitshield.shield.ShieldValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The {@code /shield} admin command (vanilla op level 2).
 *
 * <pre>
 * /shield add &lt;targets&gt; &lt;x&gt; &lt;y&gt; [&lt;hitsY&gt;]
 * /shield addnear &lt;x&gt; &lt;y&gt; &lt;radius&gt;
 * /shield remove &lt;targets&gt;
 * /shield removenear &lt;radius&gt;
 * /shield query &lt;targets&gt;
 * </pre>
 */
public final class ShieldCommand {
    /**
     * Shared by all three handlers; removeFromTargets also throws it when living targets exist but
     * none has a shield, so one message covers both cases.
     */
    private static final SimpleCommandExceptionType NO_LIVING_TARGETS =
        new SimpleCommandExceptionType(Component.m_237115_("commands.xmly_unlimitshield.no_targets"));

    private ShieldCommand() {
    }

    /** Registers {@code /shield} under the vanilla level-2 admin permission. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand hangs off this root, so this single permission check gates all of them.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
            .m_82127_("shield")
            .requires(source -> source.m_6761_(2));

        // x takes any non-negative double and y any non-negative long. The optional hitsY is
        // parsed as an int in -128..127 before the byte cast, so it cannot wrap. Without hitsY,
        // null is passed and setHitsY is not called. A hitsY of -128 is the value the Jade tooltip
        // reads as hiding the exponent.
        root.then(Commands.m_82127_("add")
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg(0D))
            .then(Commands.m_82129_("y", LongArgumentType.longArg(0L))
                .executes(context -> addToTargets(
                    context,
                    EntityArgument.m_91461_(context, "targets"),
                    DoubleArgumentType.getDouble(context, "x"),
                    LongArgumentType.getLong(context, "y"),
                    null))
                .then(Commands.m_82129_("hitsY", IntegerArgumentType.integer(Byte.MIN_VALUE, Byte.MAX_VALUE))
                    .executes(context -> addToTargets(
                        context,
                        EntityArgument.m_91461_(context, "targets"),
                        DoubleArgumentType.getDouble(context, "x"),
                        LongArgumentType.getLong(context, "y"),
                        (byte) IntegerArgumentType.getInteger(context, "hitsY"))))))));

        root.then(Commands.m_82127_("remove")
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(context -> removeFromTargets(
                    context,
                    EntityArgument.m_91461_(context, "targets")))));

        root.then(Commands.m_82127_("query")
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(context -> query(context, EntityArgument.m_91461_(context, "targets")))));

        // Proximity variants: target every entity within a radius of the executor.
        root.then(Commands.m_82127_("addnear")
            .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg(0D))
            .then(Commands.m_82129_("y", LongArgumentType.longArg(0L))
            .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(0D))
                .executes(context -> addToTargets(
                    context,
                    nearby(context),
                    DoubleArgumentType.getDouble(context, "x"),
                    LongArgumentType.getLong(context, "y"),
                    null))))));

        // removenear declares only radius, which nearby looks up by that exact name.
        root.then(Commands.m_82127_("removenear")
            .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(0D))
                .executes(context -> removeFromTargets(context, nearby(context)))));

        dispatcher.register(root);
    }

    /** All entities within {@code radius} blocks of the executor, the executor included. */
    private static Collection<? extends Entity> nearby(
        CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerLevel level = context.getSource().m_81372_();
        double radius = DoubleArgumentType.getDouble(context, "radius");
        Vec3 origin = context.getSource().m_81371_();
        // The box starts as a single point at the source position and is grown by radius on every
        // side, so it is a cube; radius 0 leaves a zero-size box.
        AABB box = new AABB(origin, origin).m_82400_(radius);
        // The result is copied into an ArrayList so the executor can be appended below whatever
        // list type the lookup returns.
        List<Entity> found = new ArrayList<>(
            level.m_45933_(context.getSource().m_81373_(), box));
        Entity executor = context.getSource().m_81373_();
        // The contains check keeps the executor from appearing twice; a source with no entity,
        // such as the server console, adds nothing.
        if (executor != null && !found.contains(executor))
            found.add(executor);
        return found;
    }

    /** Grants a shield to every living target, optionally setting its hitsY. */
    private static int addToTargets(
        CommandContext<CommandSourceStack> context,
        Collection<? extends Entity> targets,
        double x,
        long y,
        Byte hitsY
    ) throws CommandSyntaxException {
        // Non-living entities in the selection are skipped silently; the command fails only if no
        // living entity remains.
        List<LivingEntity> applied = new ArrayList<>();
        for (Entity target : targets) {
            if (target instanceof LivingEntity living) {
                ShieldManager.grant(living, x, y);
                // The hitsY override is written after grant on the same entity, and only when the
                // optional argument was given.
                if (hitsY != null) {
                    ShieldData.setHitsY(living, hitsY);
                }
                applied.add(living);
            }
        }
        if (applied.isEmpty()) {
            throw NO_LIVING_TARGETS.create();
        }
        // Copied to a local because the feedback lambda must capture an effectively final value;
        // for two mobs, a player and a dropped item this is 3.
        int count = applied.size();
        // The shown value is built from the requested x and y, not read back from any entity.
        context.getSource().m_288197_(
            () -> Component.m_237110_(
                "commands.xmly_unlimitshield.added",
                count, new ShieldValue(x, y).describe()),
            true);
        return count;
    }

    /** Revokes the shield of every shielded living target. */
    private static int removeFromTargets(
        CommandContext<CommandSourceStack> context,
        Collection<? extends Entity> targets
    ) throws CommandSyntaxException {
        int count = 0;
        for (Entity target : targets) {
            // Living entities without a shield are neither revoked nor counted, so removing from
            // three unshielded mobs fails with the no-targets error.
            if (target instanceof LivingEntity living && ShieldManager.hasShield(living)) {
                ShieldManager.revoke(living, "removed by command");
                count++;
            }
        }
        if (count == 0) {
            throw NO_LIVING_TARGETS.create();
        }
        // count is mutated in the loop, so this final copy is what the lambda captures.
        int removed = count;
        context.getSource().m_288197_(
            () -> Component.m_237110_("commands.xmly_unlimitshield.removed", removed),
            true);
        return removed;
    }

    /** Reports each living target's shield to the sender. */
    private static int query(
        CommandContext<CommandSourceStack> context,
        Collection<? extends Entity> targets
    ) throws CommandSyntaxException {
        // Only the raw selection is checked, so a selection holding just non-living entities
        // passes, sends no lines and still returns its size.
        if (targets.isEmpty()) {
            throw NO_LIVING_TARGETS.create();
        }
        for (Entity target : targets) {
            if (target instanceof LivingEntity living) {
                // Rendered before the lambda so each reply carries its own value; these replies
                // pass false where add and remove pass true.
                String rendered = ShieldManager.describe(living);
                context.getSource().m_288197_(
                    () -> Component.m_237110_(
                        "commands.xmly_unlimitshield.query",
                        target.m_5446_(), rendered),
                    false);
            }
        }
        // Counts every selected entity, living or not: one zombie and one dropped item return 2
        // although only one line was sent.
        return targets.size();
    }
}
