/*
 * Pins down the naming fallbacks of StructureNameHelper and DimensionNameHelper: a translation
 * when the test lang file has one, otherwise the id prettified into title-cased words, or the
 * input as given. Also pins down the search rule StructureNameHelper.matches applies to ids, names
 * and pinyin.
 */
package com.zaltarix.teleportcurio.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Translations come from src/test/resources/assets/wstest/lang/en_us.json. StructureNameHelper caches
// per id, so each case uses its own id.
class NameHelpersTest {
    @Test
    void structureNameIsTheTranslationOrThePrettifiedPath() {
        // The path "ancient_city/center" splits on both slash and underscore into "Ancient City
        // Center". A string that is not an id comes back unchanged.
        assertAll(
                () -> assertEquals("古老神殿", StructureNameHelper.getStructureDisplayName("wstest:ruins/old_temple")),
                () -> assertEquals("Ancient City Center", StructureNameHelper.getStructureDisplayName("wstest:ancient_city/center")),
                () -> assertEquals("Not An Id!", StructureNameHelper.getStructureDisplayName("Not An Id!")));
    }

    @Test
    void unknownModFallsBackToThePrettifiedNamespace() {
        // With no name for the namespace, "some_unknown_mod" is title-cased word by word.
        assertEquals("Some Unknown Mod", StructureNameHelper.getModDisplayName("some_unknown_mod:tower"));
    }

    @Test
    void searchMatchesIdNamesAndPinyin() {
        String plain = "wstest:sunken_ship/deck";
        String han = "wstest:ruins/old_temple";
        // A blank query matches anything. Case, hyphens and spaces between words are ignored, so
        // "shipdeck" still hits, but words out of order ("deck wstest") do not. For the translated
        // name, a run of its characters, spaced pinyin syllables and upper-case initials all
        // match.
        assertAll(
                () -> assertTrue(StructureNameHelper.matches(plain, " ")),
                () -> assertTrue(StructureNameHelper.matches(plain, "Sunken-Ship")),
                () -> assertTrue(StructureNameHelper.matches(plain, "shipdeck")),
                () -> assertFalse(StructureNameHelper.matches(plain, "deck wstest")),
                () -> assertFalse(StructureNameHelper.matches(plain, "castle")),
                () -> assertTrue(StructureNameHelper.matches(han, "神殿")),
                () -> assertTrue(StructureNameHelper.matches(han, "gu lao shen")),
                () -> assertTrue(StructureNameHelper.matches(han, "GLSD")));
    }

    @Test
    void dimensionNameFallbacks() {
        String unnamed = DimensionNameHelper.getDisplayName(null);
        // Null, blank, and a namespace with a blank path share one unnamed label, yet "wstest:"
        // with nothing after the colon comes back as typed. An id without a namespace and a
        // vanilla id keep their raw text or path unprettified. "The Deep" can only come from a
        // translation entry.
        assertAll(
                () -> assertEquals(unnamed, DimensionNameHelper.getDisplayName("  ")),
                () -> assertEquals(unnamed, DimensionNameHelper.getDisplayName("wstest: ")),
                () -> assertEquals("overworld", DimensionNameHelper.getDisplayName("overworld")),
                () -> assertEquals("wstest:", DimensionNameHelper.getDisplayName("wstest:")),
                () -> assertEquals("Sky Realm", DimensionNameHelper.getDisplayName("wstest:sky_realm")),
                () -> assertEquals("The Deep", DimensionNameHelper.getDisplayName("wstest:deep")),
                () -> assertEquals("the_nether", DimensionNameHelper.getDisplayName("minecraft:the_nether")));
    }
}
