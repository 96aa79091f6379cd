// Stand-in for Minecraft 1.20.1: client-side translation.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }

    /**
     * Only %s, %n$s and %% are filled here and missing arguments become empty text, whereas
     * Minecraft uses String.format, so other conversions work there.
     */
    public static String m_118938_(String key, Object... args) {
        return Language.getInstance().format(key, args);
    }
}
