// Stand-in for Minecraft 1.20.1: the en_us language table read from assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.network.chat.Component;

public class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Language instance;
    private final Map<String, String> table;

    public Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * The table is built once from every en_us.json under assets on the class path, and a key
     * found in several files keeps the value read last. Unlike in Minecraft's client, it never
     * switches to another language.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public String format(String key, Object... args) {
        Matcher m = FORMAT.matcher(getOrDefault(key));
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement = "%";
            if (m.group(2).equals("s")) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = args != null && index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        return m.appendTail(sb).toString();
    }

    private static Map<String, String> load() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Paths.get(entry));
            }
        }
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent());
                }
            }
        } catch (Exception ignored) {
        }
        Map<String, String> table = new HashMap<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root.resolve("assets"))) {
                    try (Stream<Path> namespaces = Files.list(root.resolve("assets"))) {
                        for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            read(Files.newInputStream(file), table);
                        }
                    }
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        for (ZipEntry e : zip.stream().filter(e -> LANG_ENTRY.matcher(e.getName()).matches()).toList()) {
                            read(zip.getInputStream(e), table);
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
