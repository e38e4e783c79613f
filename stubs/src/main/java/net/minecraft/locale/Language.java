// Stand-in for Minecraft's net.minecraft.locale.Language: the en_us translations of every assets/*/lang on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public class Language {
    private static final String LANG_FILE = "assets/%s/lang/en_us.json";
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load(Thread.currentThread().getContextClassLoader());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    /**
     * The game's default language reads only its own en_us file, and the client reads the chosen
     * language from resource packs, while this stub merges every namespace's en_us file on the
     * classpath.
     */
    private void load(ClassLoader loader) {
        try {
            Set<String> files = new TreeSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if (root.getProtocol().equals("jar")) {
                    ((JarURLConnection) root.openConnection()).getJarFile().stream().map(ZipEntry::getName)
                        .filter(name -> name.matches(LANG_FILE.formatted("[^/]+"))).forEach(files::add);
                } else {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        namespaces.forEach(dir -> files.add(LANG_FILE.formatted(dir.getFileName())));
                    }
                }
            }
            for (String file : files) {
                for (URL url : Collections.list(loader.getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
