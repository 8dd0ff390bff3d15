/* Plain stand-in for Minecraft's Language: not the real class. It reads every
   assets/<namespace>/lang/en_us.json on the class path, from folders and jars alike. */
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    private Language() {
    }

    /**
     * The first call loads the en_us files of every namespace on the class path, while the real
     * default instance holds only the game's own en_us strings.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.loadAll();
        }
        return instance;
    }

    /** The key itself stands for a missing translation, as in the real game. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private void loadAll() {
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.walk(Paths.get(root.toURI()), 3)) {
                        for (Path file : files.filter(Language::isLangFile).toList()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                load(in);
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : jar.stream().toList()) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                load(in);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
    }

    private static boolean isLangFile(Path file) {
        return file.getFileName().toString().equals("en_us.json") && file.getParent().getFileName().toString().equals("lang");
    }

    private void load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Values are stored as written, while the real loader rewrites unsupported format
                // specifiers. A key found in a later file replaces the earlier value.
                strings.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
