/* Plain stand-in for Fabric Loader's launch part (the loader side, not the real Fabric Loader): boots
   Mixin with the mod's configs, makes the transforming class loader, checks that every mixin applied,
   and starts the game by reflection. It never names a game class at compile time. */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/** Starts the game with the mod's mixins applied, as Fabric Loader would. */
public final class Launcher {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";
    private static final String MIXIN_DESC = "Lorg/spongepowered/asm/mixin/Mixin;";

    private static volatile ClassLoader loader;
    private static Throwable bootFailure;

    private Launcher() {
    }

    /** The transforming class loader, or null before {@link #boot()} has made it. */
    static ClassLoader loader() {
        return loader;
    }

    /**
     * Boots Mixin once per JVM and answers the transforming class loader. Every mixin of every config
     * named in fabric.mod.json must apply, or this throws with Mixin's error.
     */
    public static synchronized ClassLoader boot() {
        if (loader != null) {
            return loader;
        }
        if (bootFailure != null) {
            throw new IllegalStateException("The launcher failed to boot earlier", bootFailure);
        }
        try {
            System.setProperty("mixin.service", StandInMixinService.class.getName());
            System.setProperty("mixin.bootstrapService", StandInMixinServiceBootstrap.class.getName());
            MixinBootstrap.init();
            Mixins.registerErrorHandlerClass(FailOnError.class.getName());
            Set<String> configs = readMixinConfigNames();
            for (String config : configs) {
                Mixins.addConfiguration(config);
            }
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);
            ClassLoader created = new TransformingClassLoader(parentLoader(), StandInMixinService.transformer());
            loader = created;
            Thread.currentThread().setContextClassLoader(created);
            for (String config : configs) {
                verify(config, created);
            }
            return created;
        } catch (RuntimeException | Error e) {
            loader = null;
            bootFailure = e;
            throw e;
        }
    }

    /** Boots, then runs the game's main method. A failure prints the error and exits with status 1. */
    public static void main(String[] args) {
        try {
            invokeGame("main", args);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /** Boots, then starts the game in-process and answers its console: a command in, what it printed out. */
    @SuppressWarnings("unchecked")
    public static Function<String, String> console(String... args) {
        return (Function<String, String>) invokeGame("start", args);
    }

    /** Calls a static method of the game's Main, taking String[], through the transforming loader. */
    private static Object invokeGame(String methodName, String[] args) {
        try {
            Class<?> main = Class.forName(GAME_MAIN, true, boot());
            Method method = main.getMethod(methodName, String[].class);
            return method.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + GAME_MAIN + "." + methodName, e);
        }
    }

    private static ClassLoader parentLoader() {
        return Launcher.class.getClassLoader();
    }

    /** The names of the mixin configs in the "mixins" array of every fabric.mod.json on the class path. */
    private static Set<String> readMixinConfigNames() {
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> mods = parentLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod = readJson(mods.nextElement().openStream(), "fabric.mod.json");
                if (mod.has("mixins")) {
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        names.add(entry.isJsonObject()
                                ? entry.getAsJsonObject().get("config").getAsString()
                                : entry.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return names;
    }

    private static JsonObject readJson(InputStream in, String name) throws IOException {
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Moves Mixin's environment on; gotoPhase is package-private. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, phase);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mixin failed to enter phase " + phase, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call MixinEnvironment.gotoPhase", e);
        }
    }

    /**
     * Loads the targets of every mixin the config lists for this side ("mixins" and "client") and checks
     * that Mixin applied the mixin to each. The "server" mixins are read but not checked: the side is
     * CLIENT, so Mixin rightly leaves them out.
     */
    private static void verify(String config, ClassLoader transforming) {
        Map<String, List<String>> targetsByMixin = new LinkedHashMap<>();
        try {
            JsonObject json = readJson(parentLoader().getResourceAsStream(config), config);
            String mixinPackage = json.get("package").getAsString();
            for (String side : new String[] {"mixins", "client"}) {
                JsonArray mixins = json.has(side) ? json.getAsJsonArray(side) : new JsonArray();
                for (JsonElement mixin : mixins) {
                    String name = mixinPackage + "." + mixin.getAsString();
                    targetsByMixin.put(name, readTargets(name));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin config " + config, e);
        }
        for (Map.Entry<String, List<String>> entry : targetsByMixin.entrySet()) {
            String mixin = entry.getKey();
            for (String target : entry.getValue()) {
                try {
                    Class.forName(target, false, transforming);
                } catch (ClassNotFoundException | Error e) {
                    throw new IllegalStateException(
                            "Cannot load " + target + " with its mixins (checking " + mixin + ")", e);
                }
                if (!isApplied(mixin)) {
                    throw new IllegalStateException("Mixin " + mixin + " was not applied to " + target);
                }
                System.out.println("[mixin] applied " + mixin + " -> " + target);
            }
        }
    }

    /**
     * Whether Mixin has applied the mixin. Mixin 0.8.7 records this on the mixin's own ClassInfo (so
     * Mixins.getMixinsForClass(target) stays empty); that it applied to each target follows from the
     * target's load, which {@link FailOnError} makes throw when an application fails.
     */
    private static boolean isApplied(String mixin) {
        for (IMixinInfo info : ClassInfo.forName(mixin).getAppliedMixins()) {
            if (info.getClassName().equals(mixin)) {
                return true;
            }
        }
        return false;
    }

    /** The target class names of a mixin, read from its @Mixin annotation (value and targets). */
    private static List<String> readTargets(String mixin) throws IOException {
        byte[] bytes = StandInMixinService.readClassBytes(parentLoader(), mixin);
        if (bytes == null) {
            throw new IOException("Mixin class " + mixin + " is not on the class path");
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = node.invisibleAnnotations != null ? node.invisibleAnnotations : List.of();
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals(MIXIN_DESC) || annotation.values == null) {
                continue;
            }
            for (int i = 0; i < annotation.values.size(); i += 2) {
                String key = (String) annotation.values.get(i);
                if (key.equals("value")) {
                    for (Object value : (List<?>) annotation.values.get(i + 1)) {
                        targets.add(((Type) value).getClassName());
                    }
                } else if (key.equals("targets")) {
                    for (Object value : (List<?>) annotation.values.get(i + 1)) {
                        targets.add(((String) value).replace('/', '.'));
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            throw new IOException(mixin + " has no @Mixin targets");
        }
        return targets;
    }

    /**
     * Makes every mixin error fatal, whether or not the config says "required": Mixin then throws its
     * error out of the class load instead of only logging it and leaving the mixin out.
     */
    public static final class FailOnError implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }
}
