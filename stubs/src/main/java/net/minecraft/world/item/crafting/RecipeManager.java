// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: loads data/<namespace>/recipes/*.json and finds the recipe for a grid.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened by an earlier lookup
                    }
                }
                Path data = Path.of(uri);
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path relative = data.relativize(file);
                        if (relative.getNameCount() > 2 && relative.getName(1).toString().equals("recipes")
                                && file.toString().endsWith(".json")) {
                            String path = relative.subpath(2, relative.getNameCount()).toString();
                            load(new ResourceLocation(relative.getName(0).toString(), path.substring(0, path.length() - 5)), file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(ResourceLocation id, Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            // A file that is not a json object or lacks "type" throws out of the constructor here,
            // and Forge's "conditions" are not checked; Minecraft logs such a recipe and skips it.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
            if (serializer == null) {
                LOGGER.error("Parsing error loading recipe {}: invalid or unsupported recipe type {}", id, json.get("type"));
                return;
            }
            recipes.put(id, serializer.fromJson(id, json));
        }
    }

    /** The first crafting recipe that fits the grid and matches its stacks. */
    @SuppressWarnings("unchecked")
    public Optional<Recipe<CraftingContainer>> getRecipeFor(CraftingContainer grid, Level level) {
        return recipes.values().stream()
                .map(recipe -> (Recipe<CraftingContainer>) recipe)
                .filter(recipe -> recipe.m_8004_(grid.m_39347_(), grid.getHeight()) && recipe.matches(grid, level))
                .findFirst();
    }
}
