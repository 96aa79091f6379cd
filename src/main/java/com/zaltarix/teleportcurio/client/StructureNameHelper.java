/*
 * Builds a SearchIndex once per structure id and caches it. The index holds a display name, the
 * owning mod's name and three '|'-joined search strings, and both name lookups and filtering read
 * from it. Names come from language keys, the Forge mod list or a prettified form of the id.
 * matches compares a query against the normalized text, the text with spaces removed and, for Han
 * text, its pinyin and pinyin initials. Cached entries are never removed or rebuilt, so a name
 * resolved once is reused afterwards.
 */
package com.zaltarix.teleportcurio.client;

import com.ibm.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public final class StructureNameHelper {
    /**
     * An ICU compound transform that converts Han to Latin, reduces the result to ASCII and then
     * lowercases it.
     */
    private static final Transliterator PINYIN_TRANSLITERATOR = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower()");
    private static final Map<String, SearchIndex> SEARCH_INDEX_CACHE = new HashMap<>();

    private StructureNameHelper() {
    }

    public static String getStructureDisplayName(String structureId) {
        ResourceLocation location = ResourceLocation.m_135820_(structureId);
        // When m_135820_ yields null, the raw id is returned and no index is built.
        if (location == null) {
            return structureId;
        }

        return getSearchIndex(structureId).structureDisplayName();
    }

    public static String getModDisplayName(String structureId) {
        ResourceLocation location = ResourceLocation.m_135820_(structureId);
        if (location == null) {
            return structureId;
        }

        return getSearchIndex(structureId).modDisplayName();
    }

    public static boolean matches(String structureId, String query) {
        // A null or blank query matches every structure.
        if (query == null || query.isBlank()) {
            return true;
        }

        // The query is normalized and compacted the same way as the indexed values, so "Ancient
        // City" and "ancient_city" find the same entries.
        return getSearchIndex(structureId).matches(normalizeForSearch(query), compactForSearch(query));
    }

    private static SearchIndex getSearchIndex(String structureId) {
        return SEARCH_INDEX_CACHE.computeIfAbsent(structureId, StructureNameHelper::buildSearchIndex);
    }

    private static SearchIndex buildSearchIndex(String structureId) {
        ResourceLocation location = ResourceLocation.m_135820_(structureId);
        // For an unparseable id, the whole id serves as the path and the namespace is empty.
        String path = location == null ? structureId : location.m_135815_();
        String namespace = location == null ? "" : location.m_135827_();

        String structureDisplayName = resolveStructureDisplayName(structureId, location, path, namespace);
        String modDisplayName = resolveModDisplayName(structureId, location, namespace);

        StringBuilder normalizedText = new StringBuilder();
        StringBuilder compactText = new StringBuilder();
        StringBuilder pinyinText = new StringBuilder();

        addSearchValue(normalizedText, compactText, pinyinText, structureId);
        addSearchValue(normalizedText, compactText, pinyinText, path);
        addSearchValue(normalizedText, compactText, pinyinText, prettify(path));
        addSearchValue(normalizedText, compactText, pinyinText, structureDisplayName);
        addSearchValue(normalizedText, compactText, pinyinText, modDisplayName);
        // The prettified namespace is indexed too, so words from the mod id also find the
        // structure.
        addSearchValue(normalizedText, compactText, pinyinText, prettify(namespace));

        return new SearchIndex(
                structureDisplayName,
                modDisplayName,
                normalizedText.toString(),
                compactText.toString(),
                pinyinText.toString()
        );
    }

    private static String resolveStructureDisplayName(String structureId, ResourceLocation location, String path, String namespace) {
        if (location == null) {
            return structureId;
        }

        // Example: "modid:village/plains" tries "structure.modid.village/plains", then
        // "structure.modid.village.plains", then "structure.modid.village_plains".
        String[] keys = new String[]{
                "structure." + namespace + "." + path,
                "structure." + namespace + "." + path.replace('/', '.'),
                "structure." + namespace + "." + path.replace('/', '_')
        };

        for (String key : keys) {
            if (I18n.m_118936_(key)) {
                String translated = I18n.m_118938_(key);
                if (!translated.isBlank()) {
                    return translated;
                }
            }
        }

        // Without a translation the path is prettified, for example "village/plains" becomes
        // "Village Plains".
        return prettify(path);
    }

    private static String resolveModDisplayName(String structureId, ResourceLocation location, String namespace) {
        if (location == null) {
            return structureId;
        }

        // Uses the display name of the mod loaded under this namespace. A missing mod or a blank
        // name falls back to the prettified namespace.
        return ModList.get().getModContainerById(namespace)
                .map(ModContainer::getModInfo)
                .map(info -> info.getDisplayName())
                .filter(name -> !name.isBlank())
                .orElseGet(() -> prettify(namespace));
    }

    private static void addSearchValue(StringBuilder normalizedText, StringBuilder compactText,
                                       StringBuilder pinyinText, String value) {
        String normalized = normalizeForSearch(value);
        appendSeparated(normalizedText, normalized);
        // Removing spaces lets a query typed without them, such as "ancientcity", match "ancient
        // city".
        appendSeparated(compactText, normalized.replace(" ", ""));

        // Han text is also indexed by its full pinyin and its pinyin initials
        if (containsHan(value)) {
            appendSeparated(pinyinText, compactForSearch(PINYIN_TRANSLITERATOR.transliterate(value)));
            appendSeparated(pinyinText, pinyinInitials(value));
        }
    }

    private static void appendSeparated(StringBuilder builder, String value) {
        // Blank values are skipped, so no empty segments appear between separators.
        if (value.isBlank()) {
            return;
        }

        if (builder.length() > 0) {
            // Normalized queries contain '|' only if the user typed one, so the separator stops a
            // match from spanning two indexed values.
            builder.append('|');
        }

        builder.append(value);
    }

    private static String normalizeForSearch(String value) {
        // Example: "minecraft:Ancient_City" becomes "minecraft ancient city".
        return value.toLowerCase(Locale.ROOT)
                .replace(':', ' ')
                .replace('/', ' ')
                .replace('_', ' ')
                .replace('.', ' ')
                .replace('\'', ' ')
                .replace("-", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static String compactForSearch(String value) {
        return normalizeForSearch(value).replace(" ", "");
    }

    private static String pinyinInitials(String value) {
        StringBuilder initials = new StringBuilder();
        StringBuilder hanRun = new StringBuilder();

        // Collects runs of consecutive Han code points, and each non-Han code point flushes the
        // current run. The run is flushed once more after the loop so a trailing run is not lost.
        value.codePoints().forEach(codePoint -> {
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            if (script == Character.UnicodeScript.HAN) {
                hanRun.appendCodePoint(codePoint);
                return;
            }

            appendHanRunInitials(hanRun, initials);
        });

        appendHanRunInitials(hanRun, initials);

        return initials.toString();
    }

    private static void appendHanRunInitials(StringBuilder hanRun, StringBuilder initials) {
        if (hanRun.length() == 0) {
            return;
        }

        // Takes the first letter of each space-separated syllable in the run's transliteration.
        String pinyin = normalizeForSearch(PINYIN_TRANSLITERATOR.transliterate(hanRun.toString()));
        for (String syllable : pinyin.split(" ")) {
            if (!syllable.isBlank()) {
                initials.append(syllable.charAt(0));
            }
        }

        // Clears the run so the next Han run starts empty.
        hanRun.setLength(0);
    }

    private static boolean containsHan(String value) {
        return value.codePoints().anyMatch(codePoint -> Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN);
    }

    private static String prettify(String value) {
        // Slashes and underscores both act as word breaks, and only the first letter of each part
        // is uppercased. For example, "plains/small_house" becomes "Plains Small House".
        String[] parts = value.replace('/', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append(' ');
            }

            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }

        // If every part is blank, as with "_" or "", the input is returned unchanged.
        return builder.length() == 0 ? value : builder.toString();
    }

    private record SearchIndex(String structureDisplayName, String modDisplayName, String normalizedText,
                               String compactText, String pinyinText) {
        private boolean matches(String normalizedQuery, String compactQuery) {
            // A query made only of punctuation normalizes to an empty string, which every
            // normalizedText contains, so it matches everything. The compact checks are skipped
            // for a blank compact query.
            return normalizedText.contains(normalizedQuery)
                    || (!compactQuery.isBlank() && compactText.contains(compactQuery))
                    || (!compactQuery.isBlank() && pinyinText.contains(compactQuery));
        }
    }
}
