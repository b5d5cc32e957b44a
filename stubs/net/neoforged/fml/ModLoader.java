// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

// Host: loads the one mod on the class path the way NeoForge does, once per JVM.
public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static ModLoader loaded;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<Annotated> clientOnly = new ArrayList<>();
    private Dist dist;

    private ModLoader() {}

    // Annotation values read from a class file: enums as their constant names, arrays as lists.
    private record Annotated(String className, String annotation, Map<String, Object> values) {}

    public IEventBus modBus() { return modBus; }

    public static synchronized ModLoader load(Dist dist, Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        if (loaded == null) {
            loaded = new ModLoader();
            loaded.dist = dist;
            loaded.run();
        } else if (dist == Dist.CLIENT && loaded.dist != Dist.CLIENT) {
            // A client started in a JVM that already ran a dedicated server gets what was skipped.
            loaded.dist = dist;
            loaded.clientOnly.forEach(loaded::subscribe);
            loaded.eggColors();
        }
        return loaded;
    }

    private void run() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the class path");
        try {
            Config mods;
            try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                mods = new TomlParser().parse(reader);
            }
            // Only the first [[mods]] entry of mods.toml is read; NeoForge loads a mod for every
            // entry in the file.
            String modId = mods.<List<Config>>get("mods").getFirst().get("modId");
            List<Annotated> found = scan(roots(toml.toURI()));
            Annotated mod = found.stream().filter(a -> a.annotation.equals(MOD) && modId.equals(a.values.get("value")))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
            modBus.start();
            ModContainer container = new ModContainer(modId);
            // Only a public constructor taking exactly (IEventBus, ModContainer) is looked up;
            // NeoForge also accepts mod constructors taking other combinations of IEventBus,
            // ModContainer, FMLModContainer and Dist.
            Class.forName(mod.className, true, loader).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            for (Annotated a : found) {
                if (!a.annotation.equals(SUBSCRIBER) || !modId.equals(a.values.getOrDefault("modid", modId))) continue;
                List<?> dists = (List<?>) a.values.get("value");
                // A subscriber limited to the other side is kept in clientOnly when it lists
                // CLIENT, so a later client load in the same JVM can still register it; NeoForge
                // fixes the side once per launch.
                if (dists == null || dists.contains(dist.name())) subscribe(a);
                else if (dists.contains(Dist.CLIENT.name())) clientOnly.add(a);
            }
            if (dist == Dist.CLIENT) eggColors();
            DeferredRegister.fire(modBus);
            modBus.post(new EntityAttributeCreationEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
        } catch (InvocationTargetException e) {
            // A failing mod constructor surfaces as IllegalStateException with the mod's own
            // exception as cause, where NeoForge reports it as a ModLoadingException.
            throw new IllegalStateException("Mod construction failed", e.getCause());
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private void eggColors() {
        modBus.addListener(EventPriority.HIGHEST, RegisterColorHandlersEvent.Item.class, DeferredSpawnEggItem::registerColors);
    }

    private void subscribe(Annotated a) {
        try {
            ("MOD".equals(a.values.get("bus")) ? modBus : NeoForge.EVENT_BUS).register(Class.forName(a.className, true, ModLoader.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // The mod file holding mods.toml (a directory or a jar), then the other class path directories.
    private static Set<Path> roots(URI toml) throws IOException {
        Set<Path> roots = new LinkedHashSet<>();
        if (toml.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(toml, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // Opened by an earlier lookup.
            }
        }
        roots.add(Path.of(toml).getParent().getParent());
        // Every directory on java.class.path is scanned as well, not only the mod's own file as in
        // NeoForge, so an annotated class in any of them is picked up when its modid matches or is
        // absent.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry).toAbsolutePath();
            if (Files.isDirectory(path)) roots.add(path);
        }
        return roots;
    }

    // Reads only the class-level annotations of each class file; no class is loaded.
    private static List<Annotated> scan(Set<Path> roots) throws IOException {
        Map<String, Annotated> found = new LinkedHashMap<>();
        for (Path root : roots) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : files) {
                byte[] bytes = Files.readAllBytes(file);
                // ASM 9.2 refuses class files newer than Java 18; only annotations are read, so the
                // major version is lowered to one it knows.
                bytes[6] = 0;
                bytes[7] = Opcodes.V17;
                new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) return null;
                        Map<String, Object> values = new HashMap<>();
                        found.putIfAbsent(name + descriptor, new Annotated(name, descriptor, values));
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) { values.put(key, value); }

                            @Override
                            public void visitEnum(String key, String descriptor, String value) { values.put(key, value); }

                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                List<Object> list = new ArrayList<>();
                                values.put(key, list);
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String k, String d, String value) { list.add(value); }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        return new ArrayList<>(found.values());
    }
}
