// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Holds the values a Builder defined, in order, and load fills each one from a single TOML file at
 * the given path. In NeoForge the config system, not the mod, loads a registered spec, and this
 * stub has no such link.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public boolean isLoaded() { return loaded; }

    // Host: reads the toml file; a missing, mistyped or out-of-range value takes its default, and
    // the file is (re)written when absent or corrected.
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean exists = Files.exists(file), dirty = !exists;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            if (exists) config.load();
            for (ConfigValue<?> v : values) {
                Object raw = config.get(v.path);
                Object value = raw == null ? null : v.parse.apply(raw);
                if (value == null) {
                    value = v.def;
                    config.set(v.path, v.def);
                    dirty = true;
                }
                v.value = value;
                if (v.comment != null) config.setComment(v.path, v.comment);
            }
            if (dirty) config.save();
        }
        loaded = true;
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        private final Function<Object, Object> parse;
        private Object value;

        ConfigValue(List<String> path, T def, String comment, Function<Object, Object> parse) {
            this.path = path;
            this.def = def;
            this.comment = comment;
            this.parse = parse;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (value == null) throw new IllegalStateException("Config value " + String.join(".", path) + " read before its config loaded");
            return (T) value;
        }

        public T getDefault() { return def; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment, o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) {
            super(path, def, comment, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = " " + comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def, withRange(min, max), min, max));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(key(name), def, withRange(min, max), min, max));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(key(name), def, takeComment()));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }

        private String withRange(Object min, Object max) {
            String c = takeComment();
            return (c == null ? "" : c + "\n") + " Range: " + min + " ~ " + max;
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
