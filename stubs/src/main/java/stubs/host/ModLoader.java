// Stand-in for FML's mod loading: constructs the mod, wires its event subscribers, registries and COMMON config.
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    /** Every class of every loaded mod, read as bytes: FML's scan data. */
    private static final List<ClassNode> SCANNED = new ArrayList<>();
    private static final Map<ModConfig, String> LOADED = new HashMap<>();
    private static IEventBus modBus;
    private static Path configDir;

    private ModLoader() {
    }

    /** The loaded mod's event bus. */
    public static IEventBus modBus() {
        return modBus;
    }

    /** The names of the loaded mods' classes that carry the annotation, as FML's scan data gives them. */
    public static List<String> classesAnnotatedWith(Class<? extends Annotation> type) {
        String descriptor = Type.getDescriptor(type);
        return SCANNED.stream().filter(node -> annotation(node, descriptor) != null)
                .map(node -> Type.getObjectType(node.name).getClassName()).toList();
    }

    /** Called by FMLJavaModLoadingContext.registerConfig. */
    public static void trackConfig(ModConfig config) {
        CONFIGS.add(config);
    }

    /** Loads every mod found on the classpath, once per JVM: a second call does nothing. */
    public static synchronized void load(Path gameDir, Dist dist) {
        if (modBus != null) {
            return;
        }
        configDir = gameDir.resolve("config");
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<String> ids = TomlFormat.instance().createParser().parse(url).<List<Config>>get("mods")
                        .stream().map(mod -> mod.<String>get("modId")).toList();
                List<ClassNode> classes = scan(root(url));
                SCANNED.addAll(classes);
                for (ClassNode mod : classes) {
                    AnnotationNode annotation = annotation(mod, MOD);
                    if (annotation != null) {
                        String modId = (String) value(annotation, "value", null);
                        if (!ids.contains(modId)) {
                            throw new IllegalStateException("@Mod " + modId + " is not declared in " + url);
                        }
                        construct(loader, mod.name, modId, classes, dist);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw new IllegalStateException("Failed to load a mod", cause);
        }
    }

    private static void construct(ClassLoader loader, String className, String modId, List<ClassNode> classes, Dist dist)
            throws ReflectiveOperationException {
        IEventBus bus = new EventBus();
        modBus = bus;
        Class.forName(Type.getObjectType(className).getClassName(), true, loader)
                .getConstructor(FMLJavaModLoadingContext.class)
                .newInstance(new FMLJavaModLoadingContext(modId, bus));
        for (ClassNode node : classes) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber == null || !modId.equals(value(subscriber, "modid", modId))
                    || !dists(subscriber).contains(dist.name())) {
                continue;
            }
            boolean onModBus = "MOD".equals(((String[]) value(subscriber, "bus", new String[] {null, "FORGE"}))[1]);
            (onModBus ? bus : MinecraftForge.EVENT_BUS).register(Class.forName(Type.getObjectType(node.name).getClassName(), true, loader));
        }
        for (ModConfig config : CONFIGS) {
            // Only COMMON configs are loaded here; CLIENT and SERVER ones passed to trackConfig
            // stay unloaded, while FML loads client configs at startup and server configs per
            // world.
            if (config.getType() == ModConfig.Type.COMMON) {
                loadConfig(config, false);
            }
        }
        // Only these two registries get a RegisterEvent, where FML posts one for every registry.
        bus.post(new RegisterEvent(ForgeRegistries.ENCHANTMENTS));
        bus.post(new RegisterEvent(ForgeRegistries.RECIPE_SERIALIZERS));
        List<Runnable> work = new ArrayList<>();
        // FMLCommonSetupEvent is the only lifecycle event posted, with no client setup, inter-mod
        // or load-complete events, and work queued during it runs right after, on this thread.
        bus.post(new FMLCommonSetupEvent(work::add));
        work.forEach(Runnable::run);
    }

    /** Loads again each config whose file changed since it was last loaded, posting ModConfigEvent.Reloading. */
    public static void reloadChangedConfigs() {
        for (ModConfig config : CONFIGS) {
            // Changes are found by reading each file's whole text on every call and comparing it
            // with the text last loaded, not by FML's file watcher; a file deleted since then
            // reads as null and so counts as changed.
            if (LOADED.containsKey(config) && !Objects.equals(LOADED.get(config), read(file(config)))) {
                loadConfig(config, true);
            }
        }
    }

    private static void loadConfig(ModConfig config, boolean reload) {
        Path file = file(config);
        try {
            Config.setInsertionOrderPreserved(true);
            Files.createDirectories(configDir);
            CommentedConfig data = Files.exists(file)
                    ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                    : TomlFormat.newConfig();
            if (config.getSpec().correct(data) > 0) {
                LOGGER.warn("Configuration file {} is not correct. Correcting", file);
                TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
            }
            config.getSpec().acceptConfig(data);
        } catch (ParsingException e) {
            if (!reload) {
                throw e;
            }
            LOGGER.error("Failed to reload config file {}, keeping the loaded values", file, e);
            LOADED.put(config, read(file));
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOADED.put(config, read(file));
        LOGGER.info("{} config file {}", reload ? "Reloaded" : "Loaded", file);
        modBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
    }

    private static Path file(ModConfig config) {
        return configDir.resolve(config.getFileName());
    }

    private static String read(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path root(URL modsToml) throws IOException {
        try {
            URI uri = modsToml.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // opened by an earlier lookup
                }
            }
            return Path.of(uri).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Reads the annotations of every class under root as bytes, so no class is loaded by looking. */
    private static List<ClassNode> scan(Path root) throws IOException {
        List<ClassNode> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    classes.add(node);
                }
            }
        }
        return classes;
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        if (node.visibleAnnotations != null) {
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (annotation.desc.equals(descriptor)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name, Object fallback) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return fallback;
    }

    @SuppressWarnings("unchecked")
    private static List<String> dists(AnnotationNode subscriber) {
        Object dists = value(subscriber, "value", null);
        return dists == null ? List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name())
                : ((List<String[]>) dists).stream().map(pair -> pair[1]).toList();
    }
}
