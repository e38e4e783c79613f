// Stand-in for the Jade mod: loads the @WailaPlugin classes and shows the looked-at entity's tooltip each client tick.
package snownee.jade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

import stubs.host.ModLoader;

public final class Jade {
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };
    private static final List<Map.Entry<IServerDataProvider<EntityAccessor>, Class<?>>> SERVER = new ArrayList<>();
    private static final List<Map.Entry<IEntityComponentProvider, Class<?>>> CLIENT = new ArrayList<>();
    private static List<Component> tooltip = List.of();
    private static boolean loaded;

    private Jade() {
    }

    /** Once per JVM: finds the @WailaPlugin classes in the loaded mods' scan data and registers them on both sides. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            loadPlugins();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load the Jade plugins", e);
        }
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) {
                tick(Minecraft.m_91087_());
            }
        });
    }

    private static void loadPlugins() throws Exception {
        for (String name : ModLoader.classesAnnotatedWith(WailaPlugin.class)) {
            IWailaPlugin instance = (IWailaPlugin) Class.forName(name).getConstructor().newInstance();
            instance.register((provider, type) -> SERVER.add(Map.entry(provider, type)));
            instance.registerClient((provider, type) -> CLIENT.add(Map.entry(provider, type)));
        }
    }

    /** The server's providers write the entity's data (from the server's entity of that id); the client's add their lines. */
    private static void tick(Minecraft minecraft) {
        List<Component> lines = new ArrayList<>();
        if (minecraft.f_91077_ instanceof EntityHitResult hit) {
            Entity entity = hit.m_82443_();
            Entity onServer = minecraft.serverPlayer().m_9236_().m_6815_(entity.m_19879_());
            CompoundTag data = new CompoundTag();
            for (Map.Entry<IServerDataProvider<EntityAccessor>, Class<?>> provider : SERVER) {
                if (onServer != null && provider.getValue().isInstance(onServer)) {
                    provider.getKey().appendServerData(data, new EntityAccessor(onServer, data));
                }
            }
            EntityAccessor accessor = new EntityAccessor(entity, data);
            for (Map.Entry<IEntityComponentProvider, Class<?>> provider : CLIENT) {
                if (provider.getValue().isInstance(entity)) {
                    provider.getKey().appendTooltip(lines::add, accessor, CONFIG);
                }
            }
        }
        tooltip = lines;
    }

    /** The lines of the tooltip shown now, empty when the crosshair is on no entity. */
    public static List<String> tooltip() {
        return tooltip.stream().map(Component::getString).toList();
    }
}
