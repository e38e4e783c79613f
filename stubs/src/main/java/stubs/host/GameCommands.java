// Stand-in for a few of Minecraft's own commands (/damage, /kill, /tp, /effect, /give, /enchant), so the start's console can act on the world.
package stubs.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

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
                        // Unlike Minecraft's /damage, the type is fixed to mob_attack from the
                        // command's entity, and non-living targets are skipped without error.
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
                    // Only minecraft:instant_health is accepted, without seconds or amplifier, and
                    // no effect is applied: each living target gets m_5634_ with 4.
                    if (target instanceof LivingEntity living) {
                        living.m_5634_(4.0F);
                    }
                }))))));

        var give = Commands.m_82129_("targets", EntityArgument.m_91460_());
        ITEMS.forEach((id, item) -> give.then(Commands.m_82127_(id).executes(context -> each(context, (c, target) -> {
            if (target instanceof LivingEntity living) {
                // Minecraft's /give adds a counted stack to a player's inventory; here one item
                // goes straight into the slotFor slot of any living target.
                living.m_8061_(slotFor(living, item), new ItemStack(item));
            }
        }))));
        dispatcher.register(Commands.m_82127_("give").requires(source -> source.m_6761_(2)).then(give));

        var enchant = Commands.m_82129_("targets", EntityArgument.m_91460_());
        for (Enchantment enchantment : ForgeRegistries.ENCHANTMENTS.getValues()) {
            enchant.then(Commands.m_82127_(ForgeRegistries.ENCHANTMENTS.getKey(enchantment).toString())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, enchantment.m_6586_()))
                .executes(context -> each(context, (c, target) -> {
                    // Unlike Minecraft's /enchant, nothing checks that the enchantment suits the
                    // held item or its other enchantments, and an empty hand is skipped silently.
                    if (target instanceof LivingEntity living && !living.m_21205_().m_41619_()) {
                        Map<Enchantment, Integer> levels = EnchantmentHelper.m_44831_(living.m_21205_());
                        levels.put(enchantment, IntegerArgumentType.getInteger(c, "level"));
                        EnchantmentHelper.m_44865_(levels, living.m_21205_());
                    }
                }))));
        }
        dispatcher.register(Commands.m_82127_("enchant").requires(source -> source.m_6761_(2)).then(enchant));
    }

    private static final Map<String, Item> ITEMS = Map.of(
            "minecraft:diamond_sword", Items.DIAMOND_SWORD,
            "minecraft:diamond_chestplate", Items.DIAMOND_CHESTPLATE,
            "minecraft:nether_star", Items.f_42686_,
            "minecraft:stick", Items.STICK);

    /** Armour is worn; anything else goes into the main hand, or the off hand when that is full. */
    private static EquipmentSlot slotFor(LivingEntity living, Item item) {
        if (item == Items.DIAMOND_CHESTPLATE) {
            return EquipmentSlot.CHEST;
        }
        return living.m_21205_().m_41619_() ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}
