/*
 * Searches a server level outward from an origin for an instance of any of several structures that
 * is not already known, in small slices spread over many calls. createJob groups the structures by
 * placement rule and builds one task per placement: a square-ring walk for random-spread
 * placements, a scan of precomputed positions for concentric-rings placements, and a chunk spiral
 * for any other. The caller keeps calling ProbeJob.step, which runs the tasks one after another
 * until one reports a hit, every task runs out of work, or the per-call budget is spent. Hits
 * within 64 blocks of a known position are passed over and counted against a retry limit.
 */
package com.zaltarix.teleportcurio.logic.structure;

import com.zaltarix.teleportcurio.StructureTeleportConfig;
import com.zaltarix.teleportcurio.data.KnownStructurePosition;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public final class StructureProbeScheduler {
    /**
     * Horizontal distance in blocks, inclusive, within which a hit is treated as an already known
     * structure.
     */
    private static final int KNOWN_STRUCTURE_RADIUS = 64;
    /**
     * Caps task steps per ProbeJob.step call; a ring-walk step that only moves through a square's
     * interior without probing still uses one.
     */
    private static final int MAX_STEPS_PER_TICK = 256;
    /**
     * Wall-clock cap per call, checked before each step, so a single slow chunk load can still run
     * past it.
     */
    private static final long MAX_WORK_MS_PER_TICK = 4L;

    private StructureProbeScheduler() {
    }

    public static ProbeJob createJob(
            ServerLevel level,
            List<Holder<Structure>> structures,
            BlockPos origin,
            List<KnownStructurePosition> known
    ) {
        // Returns null, meaning no search, when the chained check on the level's server is false
        // or no structures were asked for.
        if (!level.m_7654_().m_129910_().m_246337_().m_247749_() || structures.isEmpty()) {
            return null;
        }

        // The LinkedHashMap keeps placements in first-seen order, so the task order follows the
        // order of the structures list; a structure with several placements joins each of their
        // groups.
        Map<StructurePlacement, List<Holder<Structure>>> placementToStructures = new LinkedHashMap<>();
        for (Holder<Structure> structure : structures) {
            for (StructurePlacement placement : level.m_7726_().m_255415_().m_255260_(structure)) {
                placementToStructures.computeIfAbsent(placement, ignored -> new ArrayList<>()).add(structure);
            }
        }

        List<ProbeTask> tasks = new ArrayList<>();
        for (Map.Entry<StructurePlacement, List<Holder<Structure>>> entry : placementToStructures.entrySet()) {
            StructurePlacement placement = entry.getKey();
            List<Holder<Structure>> structureSet = List.copyOf(entry.getValue());
            // Each task gets its own immutable copy of its group.
            if (placement instanceof RandomSpreadStructurePlacement randomSpread) {
                tasks.add(new RandomSpreadTask(level, structureSet, randomSpread, origin, known));
            } else if (placement instanceof ConcentricRingsStructurePlacement concentricRings) {
                tasks.add(new ConcentricRingsTask(level, structureSet, concentricRings, origin, known));
            } else {
                tasks.add(new SpiralTask(level, structureSet, placement, origin, known));
            }
        }

        // Null also covers structures that yield no placement at all, which leaves the map empty.
        return tasks.isEmpty() ? null : new ProbeJob(tasks);
    }

    /**
     * Single-use: once a found or failed result is returned, done stays set and every later call
     * returns failed, so the caller must keep the first final result.
     */
    public static final class ProbeJob {
        private final List<ProbeTask> tasks;
        private int taskIndex;
        private boolean done;

        private ProbeJob(List<ProbeTask> tasks) {
            this.tasks = tasks;
        }

        /**
         * Runs the current task until it hits or runs out of work, then asks its finish for a late
         * result before moving on; only the concentric-rings task returns one from finish.
         * Example: if the first of two tasks exhausts after 300 steps, the first call stops at 256
         * with running, and the next finishes that task and carries on into the second.
         */
        public StepResult step() {
            if (done) {
                return StepResult.failed();
            }

            long startedAt = System.currentTimeMillis();
            int steps = 0;
            while (taskIndex < tasks.size()) {
                if (steps >= MAX_STEPS_PER_TICK || System.currentTimeMillis() - startedAt >= MAX_WORK_MS_PER_TICK) {
                    return StepResult.running();
                }

                ProbeTask task = tasks.get(taskIndex);
                ProbeResult result = task.step();
                steps++;
                // Both fields must be set for a hit; a result missing either counts as no hit.
                if (result.foundPos != null && result.foundStructure != null) {
                    done = true;
                    return StepResult.found(result.foundPos, result.foundStructure);
                }
                if (!task.hasWork()) {
                    ProbeResult finalResult = task.finish();
                    if (finalResult.foundPos != null && finalResult.foundStructure != null) {
                        done = true;
                        return StepResult.found(finalResult.foundPos, finalResult.foundStructure);
                    }
                    taskIndex++;
                }
            }

            // Reached only after every task is exhausted without a hit.
            done = true;
            return StepResult.failed();
        }
    }

    /**
     * done is false only for running; found and failed are both final and differ by whether
     * foundPos is null.
     */
    public record StepResult(boolean done, BlockPos foundPos, Holder<Structure> foundStructure) {
        public static StepResult running() {
            return new StepResult(false, null, null);
        }

        public static StepResult found(BlockPos pos, Holder<Structure> structure) {
            return new StepResult(true, pos, structure);
        }

        public static StepResult failed() {
            return new StepResult(true, null, null);
        }
    }

    /**
     * Holds the state and probing shared by one placement's search: subclasses pick which chunks
     * to visit and call checkChunk, and hasWork ends the task when it is done or hits the sample,
     * skip or radius limit.
     */
    private abstract static class ProbeTask {
        protected final ServerLevel level;
        protected final List<Holder<Structure>> structures;
        protected final StructurePlacement placement;
        protected final BlockPos origin;
        protected final List<KnownStructurePosition> known;
        protected final int maxRadius;
        protected final int maxSamples;
        protected final int maxKnownSkips;
        protected int samples;
        protected int knownSkips;
        protected BlockPos currentPos;
        protected boolean done;

        private ProbeTask(
                ServerLevel level,
                List<Holder<Structure>> structures,
                StructurePlacement placement,
                BlockPos origin,
                List<KnownStructurePosition> known
        ) {
            this.level = level;
            this.structures = structures;
            this.placement = placement;
            this.origin = origin;
            this.known = known;
            // Limits are read from config when the task is built, so a config change does not
            // reach a job already running.
            this.maxRadius = StructureTeleportConfig.getEffectiveLocateRadiusBlocks();
            this.maxSamples = StructureTeleportConfig.getLocateMaxSamples();
            this.maxKnownSkips = StructureTeleportConfig.getLocateRetryAttempts();
            this.currentPos = origin;
        }

        public abstract ProbeResult step();

        public boolean hasWork() {
            // The skip test uses <=, so the task stops only after one more skip than the
            // configured retries; radius is measured from currentPos, which only checkChunk moves,
            // so positions passed over without a probe never count toward it.
            return !done && samples < maxSamples && knownSkips <= maxKnownSkips && getRadius() <= maxRadius;
        }

        public ProbeResult finish() {
            return ProbeResult.none();
        }

        protected ProbeResult checkChunk(ChunkPos chunkPos) {
            // Records a block position for the chunk at origin's height so getRadius tracks how
            // far probing has moved; the sample counts whether or not a structure is there.
            this.currentPos = new BlockPos(SectionPos.m_175554_(chunkPos.f_45578_, 8), origin.m_123342_(),
                    SectionPos.m_175554_(chunkPos.f_45579_, 8));
            samples++;
            Pair<BlockPos, Holder<Structure>> pair = getStructureGeneratingAt(chunkPos);
            if (pair == null) {
                return ProbeResult.none();
            }
            BlockPos pos = pair.getFirst();
            // A hit near a known position is reported as none and spends one retry skip, so the
            // walk moves on to the next candidate.
            if (isKnownStructure(pos)) {
                knownSkips++;
                return ProbeResult.none();
            }
            return ProbeResult.found(pos, pair.getSecond());
        }

        /**
         * Tries each structure of the group in list order and returns the first hit.
         * START_NOT_PRESENT skips without loading the chunk, START_PRESENT takes the position the
         * placement gives for that chunk, and any other answer loads the chunk at the given status
         * and reads its structure start, accepting it only when the start passes m_73603_.
         */
        protected Pair<BlockPos, Holder<Structure>> getStructureGeneratingAt(ChunkPos chunkPos) {
            for (Holder<Structure> structure : structures) {
                Structure value = structure.m_203334_();
                StructureCheckResult result = level.m_215010_().m_220473_(chunkPos, value, false);
                if (result == StructureCheckResult.START_NOT_PRESENT) {
                    continue;
                }
                if (result == StructureCheckResult.START_PRESENT) {
                    return Pair.of(placement.m_227039_(chunkPos), structure);
                }

                ChunkAccess chunkAccess = level.m_46819_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62315_);
                StructureStart structureStart = level.m_215010_().m_220512_(
                        SectionPos.m_175562_(chunkAccess), value, chunkAccess
                );
                if (structureStart != null && structureStart.m_73603_()) {
                    return Pair.of(placement.m_227039_(structureStart.m_163625_()), structure);
                }
            }
            return null;
        }

        protected boolean isKnownStructure(BlockPos pos) {
            // Long math keeps the squares from overflowing for far-apart coordinates, and only x
            // and z are compared. Example: known (100, 0) and hit (140, 48) give dx -40 and dz
            // -48, so 1600 + 2304 = 3904, which is within 4096 and counts as known.
            long radiusSquared = (long) KNOWN_STRUCTURE_RADIUS * KNOWN_STRUCTURE_RADIUS;
            for (KnownStructurePosition knownPosition : known) {
                long dx = (long) knownPosition.x() - pos.m_123341_();
                long dz = (long) knownPosition.z() - pos.m_123343_();
                if (dx * dx + dz * dz <= radiusSquared) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Horizontal distance from origin to currentPos, turned into an int by Mth.m_14107_.
         */
        protected int getRadius() {
            long dx = (long) currentPos.m_123341_() - origin.m_123341_();
            long dz = (long) currentPos.m_123343_() - origin.m_123343_();
            return Mth.m_14107_(Math.sqrt(dx * dx + dz * dz));
        }
    }

    /**
     * Walks a square grid of placement cells around origin's section; each cell's sample
     * coordinate is the start section plus spacing times the grid offset, and the chunk probed is
     * the one m_227008_ returns for it.
     */
    private static final class RandomSpreadTask extends ProbeTask {
        private final RandomSpreadStructurePlacement randomSpread;
        private final int spacing;
        private final int startSectionX;
        private final int startSectionZ;
        private int ring;
        private int x;
        private int z;

        private RandomSpreadTask(
                ServerLevel level,
                List<Holder<Structure>> structures,
                RandomSpreadStructurePlacement placement,
                BlockPos origin,
                List<KnownStructurePosition> known
        ) {
            super(level, structures, placement, origin, known);
            this.randomSpread = placement;
            this.spacing = placement.m_205003_();
            this.startSectionX = SectionPos.m_123171_(origin.m_123341_());
            this.startSectionZ = SectionPos.m_123171_(origin.m_123343_());
        }

        @Override
        public ProbeResult step() {
            if (!hasWork()) {
                done = true;
                return ProbeResult.none();
            }
            // Every cell of each square of width 2·ring+1 is visited, but only the border is
            // probed, since smaller rings already covered the inside.
            boolean edge = x == -ring || x == ring || z == -ring || z == ring;
            ProbeResult result = ProbeResult.none();
            if (edge) {
                int sampleX = startSectionX + spacing * x;
                int sampleZ = startSectionZ + spacing * z;
                result = checkChunk(randomSpread.m_227008_(level.m_7328_(), sampleX, sampleZ));
            }
            advance();
            return result;
        }

        // Walks the grid square by square, growing the ring once the current square is exhausted.
        private void advance() {
            z++;
            if (z > ring) {
                x++;
                if (x > ring) {
                    ring++;
                    x = -ring;
                }
                z = -ring;
            }
        }
    }

    /**
     * Walks chunks in a square spiral starting at origin's chunk, probing one chunk per step.
     */
    private static final class SpiralTask extends ProbeTask {
        private int chunkX;
        private int chunkZ;
        private int legLength;
        private double nextLegLength = 1.0D;
        /**
         * Starting at -1 makes the first step probe origin's own chunk without moving.
         */
        private int direction = -1;

        private SpiralTask(
                ServerLevel level,
                List<Holder<Structure>> structures,
                StructurePlacement placement,
                BlockPos origin,
                List<KnownStructurePosition> known
        ) {
            super(level, structures, placement, origin, known);
            this.chunkX = origin.m_123341_() >> 4;
            this.chunkZ = origin.m_123343_() >> 4;
        }

        @Override
        public ProbeResult step() {
            if (!hasWork()) {
                done = true;
                return ProbeResult.none();
            }
            switch (direction) {
                case 0 -> chunkZ--;
                case 1 -> chunkX++;
                case 2 -> chunkZ++;
                case 3 -> chunkX--;
                default -> {
                }
            }

            ProbeResult result = checkChunk(new ChunkPos(chunkX, chunkZ));

            legLength++;
            // nextLegLength grows by 0.5 per turn and is truncated, so each length serves two
            // directions. Trace: origin chunk, then legs of 1, 1, 2, 2, 3, 3 chunks, turning z-,
            // x+, z+, x- in that order.
            if (legLength >= (int) nextLegLength) {
                if (direction != -1) {
                    nextLegLength += 0.5D;
                    // The mask wraps direction 3 back to 0.
                    direction = (direction + 1) & 3;
                } else {
                    direction = 0;
                }
                legLength = 0;
            }
            return result;
        }
    }

    /**
     * Checks every ring position within the radius and reports the nearest hit only from finish().
     */
    private static final class ConcentricRingsTask extends ProbeTask {
        /**
         * Positions come from the level's chunk source for this placement; null becomes an empty
         * list, and the constructor then marks the task done so it reports no work at once.
         */
        private final List<ChunkPos> chunks;
        private int index;
        private double bestDistance = Double.MAX_VALUE;
        private ProbeResult best = ProbeResult.none();

        private ConcentricRingsTask(
                ServerLevel level,
                List<Holder<Structure>> structures,
                ConcentricRingsStructurePlacement placement,
                BlockPos origin,
                List<KnownStructurePosition> known
        ) {
            super(level, structures, placement, origin, known);
            List<ChunkPos> ringPositions = level.m_7726_().m_255415_().m_255182_(placement);
            this.chunks = ringPositions == null ? List.of() : ringPositions;
            this.done = chunks.isEmpty();
        }

        @Override
        public boolean hasWork() {
            // The scan also ends once every position has been taken.
            return super.hasWork() && index < chunks.size();
        }

        @Override
        public ProbeResult step() {
            if (!hasWork()) {
                done = true;
                return ProbeResult.none();
            }
            ChunkPos chunkPos = chunks.get(index++);
            // Ring positions run outward from the world centre, not from origin, so one beyond the
            // radius is passed over without a probe and the nearer ones after it are still checked.
            long dx = (long) SectionPos.m_175554_(chunkPos.f_45578_, 8) - origin.m_123341_();
            long dz = (long) SectionPos.m_175554_(chunkPos.f_45579_, 8) - origin.m_123343_();
            if (Mth.m_14107_(Math.sqrt(dx * dx + dz * dz)) > maxRadius) {
                return ProbeResult.none();
            }
            ProbeResult result = checkChunk(chunkPos);
            // Keeps the hit with the smallest m_123331_ value against origin, and a tie keeps the
            // earlier one. step always returns none, so the job never stops mid-scan; the best hit
            // arrives through finish when work ends, which can come early if the sample or skip
            // limits run out.
            if (result.foundPos != null) {
                double distance = result.foundPos.m_123331_(origin);
                if (best.foundPos == null || distance < bestDistance) {
                    bestDistance = distance;
                    best = result;
                }
            }
            return ProbeResult.none();
        }

        @Override
        public ProbeResult finish() {
            return best;
        }
    }

    /**
     * Internal per-step outcome; none has both fields null.
     */
    private record ProbeResult(BlockPos foundPos, Holder<Structure> foundStructure) {
        private static ProbeResult found(BlockPos pos, Holder<Structure> structure) {
            return new ProbeResult(pos, structure);
        }

        private static ProbeResult none() {
            return new ProbeResult(null, null);
        }
    }
}
