/*
 * Checks the derived getters of StructureTeleportConfig: XP cost per use count, locate radius in
 * blocks and chunks under an optional cap, and the clamped retry count. Each test writes the
 * public static fields directly. The instance fields capture those values when JUnit builds the
 * test object, and the after-each hook writes them back so one test's settings cannot leak into
 * the next.
 */
package com.zaltarix.teleportcurio;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StructureTeleportConfigTest {
    private final boolean enableCost = StructureTeleportConfig.enableCost;
    private final List<Integer> costs = StructureTeleportConfig.xpLevelCosts;
    private final int radius = StructureTeleportConfig.locateRadiusBlocks;
    private final int maxRadius = StructureTeleportConfig.locateMaxRadiusBlocks;
    private final int retries = StructureTeleportConfig.locateRetryAttempts;
    private final int maxCalls = StructureTeleportConfig.locateMaxCallsPerProbe;

    /**
     * Runs after every test, passed or failed, putting back all six captured fields.
     */
    @AfterEach
    void restore() {
        StructureTeleportConfig.enableCost = enableCost;
        StructureTeleportConfig.xpLevelCosts = costs;
        StructureTeleportConfig.locateRadiusBlocks = radius;
        StructureTeleportConfig.locateMaxRadiusBlocks = maxRadius;
        StructureTeleportConfig.locateRetryAttempts = retries;
        StructureTeleportConfig.locateMaxCallsPerProbe = maxCalls;
    }

    @Test
    void costLadderClampsTheUseCountToItsEnds() {
        StructureTeleportConfig.enableCost = true;
        // The use count indexes the ladder. -3 clamps to the first entry (1) and 7 to the last
        // (10). Use 2 picks -4, which the getter must report as 0.
        StructureTeleportConfig.xpLevelCosts = List.of(1, 2, -4, 10);
        assertAll(
                () -> assertEquals(1, StructureTeleportConfig.getCostForUse(-3)),
                () -> assertEquals(2, StructureTeleportConfig.getCostForUse(1)),
                () -> assertEquals(0, StructureTeleportConfig.getCostForUse(2)),
                () -> assertEquals(10, StructureTeleportConfig.getCostForUse(7)));
    }

    @Test
    void costIsZeroWhenDisabledOrTheLadderIsEmpty() {
        // A disabled cost gives 0 even with a non-empty ladder, and an enabled but empty ladder
        // also gives 0.
        StructureTeleportConfig.enableCost = false;
        StructureTeleportConfig.xpLevelCosts = List.of(5);
        assertEquals(0, StructureTeleportConfig.getCostForUse(0));
        StructureTeleportConfig.enableCost = true;
        StructureTeleportConfig.xpLevelCosts = List.of();
        assertEquals(0, StructureTeleportConfig.getCostForUse(0));
    }

    @Test
    void radiusRoundsUpToChunksWithinTheCap() {
        StructureTeleportConfig.locateMaxRadiusBlocks = 10000;
        // Pairs of blocks and expected chunks, rounded up by 16: 17 gives 2, 16 gives exactly 1
        // and 1 still gives 1. 50000 is cut to the 10000 cap first, and 10000/16 = 625.
        int[][] blocksToChunks = {{17, 2}, {16, 1}, {1, 1}, {50000, 625}};
        for (int[] c : blocksToChunks) {
            StructureTeleportConfig.locateRadiusBlocks = c[0];
            assertEquals(c[1], StructureTeleportConfig.getLocateRadiusChunks(), "radius " + c[0]);
        }
        // The loop left the radius at 50000. A cap of 8, below one chunk, still yields 16 blocks.
        StructureTeleportConfig.locateMaxRadiusBlocks = 8;
        assertEquals(16, StructureTeleportConfig.getEffectiveLocateRadiusBlocks());
    }

    @Test
    void capOfZeroOrLessDisablesTheCap() {
        StructureTeleportConfig.locateRadiusBlocks = 50000;
        // With the cap off, all 50000 blocks count (50000/16 = 3125 chunks), and a negative cap
        // leaves the raw block radius.
        StructureTeleportConfig.locateMaxRadiusBlocks = 0;
        assertEquals(3125, StructureTeleportConfig.getLocateRadiusChunks());
        StructureTeleportConfig.locateMaxRadiusBlocks = -1;
        assertEquals(50000, StructureTeleportConfig.getEffectiveLocateRadiusBlocks());
    }

    @Test
    void retriesStayBetweenOneAndTheCallsPerProbe() {
        StructureTeleportConfig.locateMaxCallsPerProbe = 8;
        // 20 is cut to the 8 calls a probe allows, 0 is raised to the floor of 1, and 3 lies
        // inside the range and stays.
        StructureTeleportConfig.locateRetryAttempts = 20;
        assertEquals(8, StructureTeleportConfig.getLocateRetryAttempts());
        StructureTeleportConfig.locateRetryAttempts = 0;
        assertEquals(1, StructureTeleportConfig.getLocateRetryAttempts());
        StructureTeleportConfig.locateRetryAttempts = 3;
        assertEquals(3, StructureTeleportConfig.getLocateRetryAttempts());
    }
}
