// The stand-in NeoForge loader (launch code of the stand-in, not a NeoForge class): reads every
// META-INF/neoforge.mods.toml on the class path, builds each @Mod class with its mod bus and
// container, registers the @EventBusSubscriber classes on the game bus, and posts mod-bus events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

public final class StandInLoader {
    private StandInLoader() {
    }

    public static final Map<String, Object> MOD_INSTANCES = new LinkedHashMap<>();
    public static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();

    private record ModInfo(String getModId, ArtifactVersion getVersion) implements IModInfo {
    }

    /** Every META-INF/neoforge.mods.toml on the class path, parsed. */
    private static List<TomlParseResult> metadataFiles() {
        List<TomlParseResult> parsed = new ArrayList<>();
        try {
            Enumeration<URL> files = StandInLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    TomlParseResult toml = Toml.parse(in);
                    if (toml.hasErrors()) throw new IllegalStateException("Bad neoforge.mods.toml: " + toml.errors());
                    parsed.add(toml);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return parsed;
    }

    /** Reads the mods' metadata into the mod list, each with its own mod bus. */
    public static void readMetadata() {
        for (TomlParseResult toml : metadataFiles()) {
            TomlArray mods = toml.getArrayOrEmpty("mods");
            for (int i = 0; i < mods.size(); i++) {
                TomlTable mod = mods.getTable(i);
                ModInfo info = new ModInfo(mod.getString("modId"), new DefaultArtifactVersion(mod.getString("version")));
                ModList.get().add(new ModContainer(info, BusBuilder.builder().build()));
            }
        }
    }

    /** The mixin configs that the metadata on the class path names, for the Mixin agent. */
    public static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (TomlParseResult toml : metadataFiles()) {
            TomlArray mixins = toml.getArrayOrEmpty("mixins");
            for (int i = 0; i < mixins.size(); i++) {
                String config = mixins.getTable(i).getString("config");
                if (!configs.contains(config)) configs.add(config);
            }
        }
        return configs;
    }

    /** The whole load: metadata, then the @Mod classes and the @EventBusSubscriber classes of this side. */
    public static void load(Dist dist) {
        FMLEnvironment.dist = dist;
        readMetadata();
        for (String className : annotatedClasses("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;")) {
            try {
                Class<?> type = Class.forName(className);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && Arrays.asList(mod.dist()).contains(dist)) {
                    ModContainer container = ModList.get().getModContainerById(mod.value())
                            .orElseThrow(() -> new IllegalStateException("@Mod " + mod.value() + " is not in neoforge.mods.toml"));
                    // Only a public constructor taking exactly (IEventBus, ModContainer) is
                    // accepted here, unlike FML, which also builds mod classes whose constructors
                    // take fewer or other loader arguments, such as Dist.
                    Constructor<?> ctor = type.getConstructor(IEventBus.class, ModContainer.class);
                    MOD_INSTANCES.put(mod.value(), ctor.newInstance(container.getEventBus(), container));
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                    NeoForge.EVENT_BUS.register(type);
                    SUBSCRIBERS.add(type);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + className, e);
            }
        }
    }

    /** The registries in the order the game fills them. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.DATA_COMPONENT_TYPE,
            Registries.SOUND_EVENT, Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);

    /** The load, then the mod-bus events of the start: registries, payloads, capabilities and, on the
     *  client, setup, menu screens, key mappings, renderers and creative tabs. */
    public static void start(Dist dist) {
        load(dist);
        // Only these seven registries get a RegisterEvent here, unlike NeoForge, which posts one
        // for every registry.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) postModBusEvent(new RegisterEvent(key));
        postModBusEvent(new RegisterPayloadHandlersEvent());
        postModBusEvent(new RegisterCapabilitiesEvent());
        if (dist == Dist.CLIENT) {
            postModBusEvent(new FMLClientSetupEvent());
            postModBusEvent(new RegisterMenuScreensEvent());
            postModBusEvent(new RegisterKeyMappingsEvent());
            postModBusEvent(new EntityRenderersEvent.RegisterRenderers());
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) postModBusEvent(new BuildCreativeModeTabContentsEvent(tab));
        }
    }

    /** The data run (args: the output folder): the load and the registries, then the data event, whose
     *  providers write their files under the output folder. */
    public static void main(String[] args) {
        load(Dist.DEDICATED_SERVER);
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) postModBusEvent(new RegisterEvent(key));
        postModBusEvent(new GatherDataEvent.Server(java.nio.file.Path.of(args[0])));
    }

    /** Reports a mod that is not one of the project's (Mouse Tweaks, cok_artifacts) as loaded. */
    public static void reportLoaded(String modId) {
        ModList.get().add(new ModContainer(new ModInfo(modId, new DefaultArtifactVersion("1.0.0")), BusBuilder.builder().build()));
    }

    /** Posts an event on every mod's bus, in load order. */
    public static <T extends Event> T postModBusEvent(T event) {
        // Posts on one thread, mod after mod, unlike FML, which hands parallel setup events such
        // as FMLClientSetupEvent to mods concurrently.
        for (ModContainer container : ModList.get().getSortedMods()) container.getEventBus().post(event);
        return event;
    }

    /** The project's classes (under org/ixlafen, in class folders and jars) carrying one of the
     *  annotations (given as type descriptors). */
    public static List<String> annotatedClasses(String... annotations) {
        List<String> wanted = List.of(annotations);
        List<String> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = StandInLoader.class.getClassLoader().getResources("org/ixlafen");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> walk = Files.walk(Path.of(root.toURI()))) {
                        for (Path file : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                            try (InputStream in = Files.newInputStream(file)) {
                                scan(in, wanted, found);
                            }
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection connection) {
                    JarFile jar = connection.getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (e.getName().startsWith("org/ixlafen/") && e.getName().endsWith(".class")) scan(jar.getInputStream(e), wanted, found);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scan(InputStream in, List<String> wanted, List<String> found) throws IOException {
        ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (wanted.contains(descriptor)) {
                    String name = reader.getClassName().replace('/', '.');
                    if (!found.contains(name)) found.add(name);
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
