// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: the selectors @s, @p, @a, @e and @e[type=<id>].
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** The parsed selector: its kind (s, p, a or e) and an optional type filter. */
    public record Selector(char kind, EntityType<?> type) {
    }

    public static EntityArgument m_91460_() {
        return new EntityArgument();
    }

    /**
     * No permission check is made here, while the game refuses selectors to sources below
     * permission level 2.
     */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name)
        throws CommandSyntaxException {
        Selector selector = context.getArgument(name, Selector.class);
        CommandSourceStack source = context.getSource();
        List<Entity> found = new ArrayList<>();
        switch (selector.kind()) {
            case 's' -> {
                if (source.m_81373_() != null) {
                    found.add(source.m_81373_());
                }
            }
            case 'p' -> {
                Vec3 origin = source.m_81371_();
                source.m_81372_().m_6907_().stream()
                    .min(Comparator.comparingDouble(player -> player.m_20182_().m_82557_(origin)))
                    .ifPresent(found::add);
            }
            case 'a' -> found.addAll(source.m_81372_().m_6907_());
            default -> source.m_81372_().m_8583_().forEach(found::add);
        }
        if (selector.type() != null) {
            found.removeIf(entity -> entity.m_6095_() != selector.type());
        }
        if (found.isEmpty()) {
            throw new CommandSyntaxException(() -> "No entity was found");
        }
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.getString().substring(start).split(" ", 2)[0];
        // Only selectors are accepted here; the game also takes a player name or UUID, the
        // selector @r and options other than type.
        if (!text.matches("@.(\\[.*])?")) {
            throw new CommandSyntaxException(() -> "Invalid name or UUID");
        }
        char kind = text.charAt(1);
        if ("spae".indexOf(kind) < 0) {
            throw new CommandSyntaxException(() -> "Unknown selector type '@" + kind + "'");
        }
        EntityType<?> type = null;
        if (text.length() > 2) {
            String option = text.substring(3, text.length() - 1);
            if (!option.startsWith("type=")) {
                throw new CommandSyntaxException(() -> "Unknown option '" + option.split("=", 2)[0] + "'");
            }
            String id = option.substring(5);
            type = EntityType.byString(id).orElseThrow(
                () -> new CommandSyntaxException(() -> "Invalid or unknown entity type '" + id + "'"));
        }
        reader.setCursor(start + text.length());
        return new Selector(kind, type);
    }
}
