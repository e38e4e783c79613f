// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: a mod's config values, their defaults, ranges and comments.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Sets missing, mistyped and out-of-range values to their defaults and adds comments; returns the count set. */
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> value : values) {
            // Takes the whole path as one top-level key; Forge splits a dotted path into nested
            // sections.
            Object raw = config.valueMap().get(value.path);
            if (!value.valid.test(raw)) {
                if (raw != null) {
                    LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.", value.path, raw, value.def);
                }
                config.valueMap().put(value.path, value.def);
                corrected++;
            }
            config.setComment(List.of(value.path), value.comment);
        }
        return corrected;
    }

    /** Takes the values of a corrected config; get() works from then on. */
    public void acceptConfig(CommentedConfig config) {
        values.forEach(value -> value.accept(config.valueMap().get(value.path)));
    }

    public static class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment.addAll(List.of(lines));
            return this;
        }

        public BooleanValue define(String path, boolean def) {
            return add(new BooleanValue(path, takeComment(null), def));
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(path, takeComment("Range: " + min + " ~ " + max), def, min, max));
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(path, takeComment("Range: " + min + " ~ " + max), def, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private String takeComment(String range) {
            if (range != null) {
                comment.add(range);
            }
            String text = comment.isEmpty() ? null : String.join("\n", comment);
            comment.clear();
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {

        private final String path;
        private final String comment;
        private final T def;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private T value;
        private boolean loaded;

        ConfigValue(String path, String comment, T def, Predicate<Object> valid, Function<Object, T> convert) {
            this.path = path;
            this.comment = comment;
            this.def = def;
            this.valid = valid;
            this.convert = convert;
        }

        void accept(Object raw) {
            value = convert.apply(raw);
            loaded = true;
        }

        @Override
        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean def) {
            super(path, comment, def, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double def, double min, double max) {
            super(path, comment, def, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue());
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int def, int min, int max) {
            super(path, comment, def, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).intValue());
        }
    }
}
