/*
 * Declares the COMMON config spec for structure probing and teleport cost, and mirrors its values
 * into StructureTeleportConfig's static fields on each ModConfigEvent. Every entry is defined on
 * one shared builder during static initialization, and the resulting SPEC is what the mod
 * constructor registers. The ranges enforced here bound values as they are loaded, and
 * StructureTeleportConfig's getters then apply their own clamps on top. The copy in onLoad is the
 * only link between the two classes, so a new entry needs both a define here and an assignment
 * there.
 */
package com.zaltarix.teleportcurio;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Subscribed on the mod bus because ModConfigEvent is posted there, not on the game bus.
 */
@Mod.EventBusSubscriber(modid = MitsuhaTeleportMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WayfarersStarConfig {
    /**
     * Static fields initialize top to bottom, so each entry below is defined on this builder
     * before SPEC is built; a define placed after SPEC would be left out of the spec.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue ENABLE_STRUCTURE_TELEPORT_COST = BUILDER
            .comment("Whether teleporting to a probed structure costs experience levels.")
            .define("enableStructureTeleportCost", true);

    private static final ForgeConfigSpec.BooleanValue ENABLE_STRUCTURE_LOCATE = BUILDER
            .comment("Whether Wayfarer's Star can probe structure coordinates.")
            .define("enableStructureLocate", true);

    /**
     * The validator accepts only Integer elements of at least 0.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> STRUCTURE_TELEPORT_XP_LEVEL_COSTS = BUILDER
            .comment("Experience level costs by structure teleport count. Last value is reused for later teleports.")
            .defineList("structureTeleportXpLevelCosts", List.of(1, 2, 4, 10), value ->
                    value instanceof Integer integer && integer >= 0);

    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_RADIUS_BLOCKS = BUILDER
            .comment("Structure probe search radius in blocks.")
            .defineInRange("structureLocateRadiusBlocks", 10000, 16, 100000);

    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_RETRY_ATTEMPTS = BUILDER
            .comment("Extra searches allowed after previously visited structures are found.")
            .defineInRange("structureLocateRetryAttempts", 8, 1, 32);

    /**
     * Zero is allowed here, and StructureTeleportConfig treats any value of 0 or less as having no
     * cap.
     */
    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_MAX_RADIUS_BLOCKS = BUILDER
            .comment("Hard cap for one structure probe search radius in blocks. Set to 0 to disable the cap.")
            .defineInRange("structureLocateMaxRadiusBlocks", 10000, 0, 100000);

    /**
     * This also caps the retry count, because getLocateRetryAttempts takes the smaller of the two
     * values.
     */
    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_MAX_CALLS_PER_PROBE = BUILDER
            .comment("Maximum previously found structures a probe can skip before failing.")
            .defineInRange("structureLocateMaxCallsPerProbe", 8, 1, 32);

    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_GLOBAL_COOLDOWN_SECONDS = BUILDER
            .comment("Server-wide cooldown after a real structure probe starts.")
            .defineInRange("structureLocateGlobalCooldownSeconds", 3, 0, 3600);

    private static final ForgeConfigSpec.IntValue STRUCTURE_LOCATE_MAX_SAMPLES = BUILDER
            .comment("Maximum candidate chunks sampled by one structure probe.")
            .defineInRange("structureLocateMaxSamples", 100000, 1, 10_000_000);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private WayfarersStarConfig() {
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        StructureTeleportConfig.enableCost = ENABLE_STRUCTURE_TELEPORT_COST.get();
        StructureTeleportConfig.enableLocate = ENABLE_STRUCTURE_LOCATE.get();
        // Math.max repeats the validator's non-negative rule, and toList builds a fresh
        // unmodifiable list that replaces the old one as a whole.
        StructureTeleportConfig.xpLevelCosts = STRUCTURE_TELEPORT_XP_LEVEL_COSTS.get()
                .stream()
                .map(value -> Math.max(0, value))
                .toList();
        StructureTeleportConfig.locateRadiusBlocks = STRUCTURE_LOCATE_RADIUS_BLOCKS.get();
        StructureTeleportConfig.locateRetryAttempts = STRUCTURE_LOCATE_RETRY_ATTEMPTS.get();
        StructureTeleportConfig.locateMaxRadiusBlocks = STRUCTURE_LOCATE_MAX_RADIUS_BLOCKS.get();
        StructureTeleportConfig.locateMaxCallsPerProbe = STRUCTURE_LOCATE_MAX_CALLS_PER_PROBE.get();
        StructureTeleportConfig.locateGlobalCooldownSeconds = STRUCTURE_LOCATE_GLOBAL_COOLDOWN_SECONDS.get();
        StructureTeleportConfig.locateMaxSamples = STRUCTURE_LOCATE_MAX_SAMPLES.get();
    }
}
