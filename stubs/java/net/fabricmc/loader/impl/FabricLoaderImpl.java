/* Plain stand-in for Fabric Loader's FabricLoaderImpl: not the real class. It reads every
   fabric.mod.json on the class path and runs their entrypoints. The game folder is the host's
   setting standin.gameDir (default: the working folder); the config folder is its "config". */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Path gameDir = Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        // Fabric Loader creates this folder when it is missing; this stub only returns the path.
        return gameDir.resolve("config");
    }

    /** Creates each mod's entrypoint class of the kind ("main", "client") and calls it. */
    public <T> void invokeEntrypoints(String kind, Class<T> type, Consumer<T> call) {
        for (String className : entrypoints(kind)) {
            System.out.println("[loader] " + kind + " entrypoint " + className);
            try {
                Class<?> entrypoint = Class.forName(className, true, FabricLoaderImpl.class.getClassLoader());
                // Fabric Loader carries on after a failing entrypoint and throws the gathered
                // errors at the end; here the first class that cannot be created stops the loop.
                call.accept(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + className, e);
            }
        }
    }

    private static List<String> entrypoints(String kind) {
        List<String> classes = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                    JsonObject all = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                    JsonArray ofKind = all.has(kind) ? all.getAsJsonArray(kind) : new JsonArray();
                    for (JsonElement entry : ofKind) {
                        classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
        return classes;
    }
}
