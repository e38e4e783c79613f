/*
 * Entry point of the mod: holds deferred registers for four enchantments and one crafting recipe
 * serializer, and its constructor attaches them, two lifecycle listeners and the common config to
 * the mod event bus. Each config load or reload rebuilds the shield value tables, and common setup
 * queues network registration.
 */
package com.galnevex.unlimitshield;

import com.mojang.logging.LogUtils;
import com.galnevex.unlimitshield.crafting.BitShieldAdjustRecipe;
import com.galnevex.unlimitshield.enchant.BitShieldRemovalEnchantment;
import com.galnevex.unlimitshield.enchant.ComboEnchantments;
import com.galnevex.unlimitshield.network.ShieldNetwork;
import com.galnevex.unlimitshield.shield.ShieldValue;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * The annotation value must match MODID, which also names the registry entries and the config
 * file.
 */
@Mod(UnlimitedShield.MODID)
public final class UnlimitedShield {

    public static final String MODID = "xmly_unlimitshield";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries added to this register only reach the game registry after register(modBus) in the
     * constructor.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, MODID);

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, MODID);

    public static final RegistryObject<Enchantment> BIT_SHIELD_REMOVAL = ENCHANTMENTS.register(
            "shield_bit_removal", BitShieldRemovalEnchantment::new);

    public static final RegistryObject<Enchantment> COMBO_SHIELD_BREAK = ENCHANTMENTS.register(
            "combo_shield_break", ComboEnchantments.ComboShieldBreak::new);

    public static final RegistryObject<Enchantment> COMBO_VULNERABILITY = ENCHANTMENTS.register(
            "combo_vulnerability", ComboEnchantments.ComboVulnerability::new);

    public static final RegistryObject<Enchantment> BIT_SHIELD_RESTORATION = ENCHANTMENTS.register(
            "bit_shield_restoration", ComboEnchantments.BitShieldRestoration::new);

    /**
     * The serializer builds each recipe instance through the BitShieldAdjustRecipe constructor.
     */
    public static final RegistryObject<RecipeSerializer<?>> BIT_ADJUST_SERIALIZER = RECIPE_SERIALIZERS.register(
            "shield_bit_adjust", () -> new SimpleCraftingRecipeSerializer<>(BitShieldAdjustRecipe::new));

    public UnlimitedShield(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Both listeners are bound to this instance and receive their events from the mod bus, not
        // the game event bus.
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::configChanged);

        // Attaching the registers here lets Forge fire the registry events that create the
        // RegistryObject values above.
        ENCHANTMENTS.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);

        // Registering SPEC as a COMMON config makes Forge load it, which fires the ModConfigEvent
        // handled by configChanged.
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * ModConfigEvent covers both loading and reloading, so the tables are rebuilt on the first
     * load and after every edit.
     */
    private void configChanged(final ModConfigEvent event) {
        // 配置加载或变更时重建数值表
        ShieldValue.rebuildTables();
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers ShieldNetwork registration until parallel mod setup has finished,
        // then runs it on the main thread.
        event.enqueueWork(ShieldNetwork::register);
        LOGGER.info("Xmly's Unlimited Shield online");
    }
}
