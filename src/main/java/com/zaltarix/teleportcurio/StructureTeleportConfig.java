/*
 * Holds structure-teleport settings as mutable static fields, seeded with defaults and overwritten
 * by WayfarersStarConfig on config load. The getters derive usable values from them, clamping
 * indexes, radii, attempt counts and cooldowns so out-of-range fields still give sane results.
 */
package com.zaltarix.teleportcurio;

import java.util.List;

public final class StructureTeleportConfig {
    public static boolean enableCost = true;
    public static boolean enableLocate = true;
    public static List<Integer> xpLevelCosts = List.of(1, 2, 4, 10);
    public static int locateRadiusBlocks = 10000;
    public static int locateRetryAttempts = 8;
    public static int locateMaxRadiusBlocks = 10000;
    public static int locateMaxCallsPerProbe = 8;
    public static int locateGlobalCooldownSeconds = 3;
    public static int locateMaxSamples = 100000;

    private StructureTeleportConfig() {
    }

    /**
     * Uses are mapped onto the list, reusing the last entry past the end: with costs 1,2,4,10, 0
     * uses cost 1, 3 cost 10, 7 also 10, and negatives cost 1.
     */
    public static int getCostForUse(int completedUses) {
        if (!enableCost || xpLevelCosts.isEmpty()) {
            return 0;
        }
        int index = Math.min(Math.max(0, completedUses), xpLevelCosts.size() - 1);
        return Math.max(0, xpLevelCosts.get(index));
    }

    public static int getLocateRadiusChunks() {
        // Rounds up to 16-block chunks: 10000 blocks gives (10000+15)/16 = 625 chunks, 17 gives 2.
        return Math.max(1, (getEffectiveLocateRadiusBlocks() + 15) / 16);
    }

    public static int getLocateRetryAttempts() {
        // Retries are capped by locateMaxCallsPerProbe: 8 retries with a cap of 3 yield 3, and the
        // floor is 1.
        return Math.max(1, Math.min(locateRetryAttempts, locateMaxCallsPerProbe));
    }

    public static int getEffectiveLocateRadiusBlocks() {
        int configuredRadius = Math.max(16, locateRadiusBlocks);
        // Zero or a negative cap disables the limit, leaving only the 16-block floor.
        if (locateMaxRadiusBlocks <= 0) {
            return configuredRadius;
        }
        return Math.max(16, Math.min(configuredRadius, locateMaxRadiusBlocks));
    }

    public static long getLocateGlobalCooldownMs() {
        // Negative seconds become 0; 3 seconds become 3000 ms.
        return Math.max(0L, locateGlobalCooldownSeconds) * 1000L;
    }

    public static int getLocateMaxSamples() {
        return Math.max(1, locateMaxSamples);
    }
}
