// Stand-in for a few of Minecraft's own commands (/damage, /kill, /tp, /effect, /give, /enchant), so the start's console can act on the world.
package stubs.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GameCommands {
    private GameCommands() {
    }

    interface Action {
        void apply(CommandContext<CommandSourceStack> context, Entity target) throws CommandSyntaxException;
    }

    private static int each(CommandContext<CommandSourceStack> context, Action action) throws CommandSyntaxException {
        int count = 0;
        for (Entity target : EntityArgument.m_91461_(context, "targets")) {
            action.apply(context, target);
            count++;
        }
        return count;
    }

    private static double arg(CommandContext<CommandSourceStack> context, String name) {
        return DoubleArgumentType.getDouble(context, name);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("damage").requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                .executes(context -> each(context, (c, target) -> {
                    if (target instanceof LivingEntity living) {
                        living.m_6469_(new DamageSource(DamageTypes.MOB_ATTACK, c.getSource().m_81373_()),
                                (float) arg(c, "amount"));
                    }
                })))));
        dispatcher.register(Commands.m_82127_("kill").requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(context -> each(context, (c, target) -> target.m_6074_()))));
        dispatcher.register(Commands.m_82127_("tp").requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
            .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
            .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                .executes(context -> each(context,
                        (c, target) -> target.m_6034_(arg(c, "x"), arg(c, "y"), arg(c, "z")))))))));
        dispatcher.register(Commands.m_82127_("effect").requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("give")
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82127_("minecraft:instant_health")
                .executes(context -> each(context, (c, target) -> {
                    if (target instanceof LivingEntity living) {
                        living.m_5634_(4.0F);
                    }
                }))))));
    }
}
