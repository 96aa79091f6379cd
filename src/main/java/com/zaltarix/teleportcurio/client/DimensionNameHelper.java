/*
 * Turns a namespaced dimension id into a display name. It uses the first non-blank translation
 * found under two key patterns and otherwise falls back to the path after the colon. Null or blank
 * ids, and ids whose path is blank, map to the fixed UNNAMED_DIMENSION text.
 */
package com.zaltarix.teleportcurio.client;

import net.minecraft.client.resources.language.I18n;

public final class DimensionNameHelper {
    private static final String UNNAMED_DIMENSION = "\u672a\u547d\u540d\u7ef4\u5ea6";

    private DimensionNameHelper() {
    }

    public static String getDisplayName(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return UNNAMED_DIMENSION;
        }

        int split = dimensionId.indexOf(':');
        // An id with no colon, or one ending in a colon such as "foo:", is returned unchanged.
        if (split < 0 || split == dimensionId.length() - 1) {
            return dimensionId.isBlank() ? UNNAMED_DIMENSION : dimensionId;
        }

        String namespace = dimensionId.substring(0, split);
        String path = dimensionId.substring(split + 1);
        if (path.isBlank()) {
            return UNNAMED_DIMENSION;
        }

        // Example: "minecraft:the_nether" tries "dimension.minecraft.the_nether" first and then
        // "travelerstitles.minecraft.the_nether".
        String[] keys = {
                "dimension." + namespace + "." + path,
                "travelerstitles." + namespace + "." + path
        };

        for (String key : keys) {
            if (I18n.m_118936_(key)) {
                String translated = I18n.m_118938_(key);
                if (!translated.isBlank()) {
                    return translated;
                }
            }
        }

        return path;
    }
}
