/*
 * Hooks server-side game events and hands every action to TeleportService, keeping no state of its
 * own. At the end of each server tick it advances pending structure locate jobs. It also registers
 * five commands. Two take a requester UUID and accept or reject that pending teleport request for
 * the executing player. Three, gated by a requires check, unlock or lock dimensions for the
 * executing player and read or set the server-wide structure locate cooldown, echoing each result
 * as a translated message.
 */
package com.zaltarix.teleportcurio;

import com.zaltarix.teleportcurio.logic.TeleportService;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * No bus is named, so this subscribes on the Forge game bus, where tick and command-registration
 * events are posted.
 */
@Mod.EventBusSubscriber(modid = MitsuhaTeleportMod.MODID)
public final class ServerEvents {
    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases; filtering on END advances the
        // locate jobs once per tick instead of twice.
        if (event.phase == TickEvent.Phase.END) {
            TeleportService.tickStructureLocateJobs(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The greedy requester text must parse as a UUID; UUID.fromString throws
        // IllegalArgumentException for anything else, so a malformed argument ends the command
        // before TeleportService is reached.
        event.getDispatcher().register(Commands.m_82127_("mitsuha_tpa_accept")
                .then(Commands.m_82129_("requester", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer target = context.getSource().m_81375_();
                            UUID requestUuid = UUID.fromString(StringArgumentType.getString(context, "requester"));
                            TeleportService.respondToTeleportRequest(target, requestUuid, true);
                            // Returns 1 whether or not a matching request existed; what happens
                            // for an unknown requester is up to respondToTeleportRequest.
                            return 1;
                        })));

        event.getDispatcher().register(Commands.m_82127_("mitsuha_tpa_reject")
                .then(Commands.m_82129_("requester", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer target = context.getSource().m_81375_();
                            UUID requestUuid = UUID.fromString(StringArgumentType.getString(context, "requester"));
                            // Parses exactly as the accept command, but passes false so the
                            // request is rejected.
                            TeleportService.respondToTeleportRequest(target, requestUuid, false);
                            return 1;
                        })));

        event.getDispatcher().register(Commands.m_82127_("mitsuha_unlock_dimensions")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // The count returned by the service is both shown in the message and used as
                    // the command result.
                    int unlocked = TeleportService.unlockAllDimensions(player);
                    context.getSource().m_288197_(() -> Component.m_237110_(
                                    "message.mitsuha_tools_teleport.unlocked_dimensions", unlocked),
                            true);
                    return unlocked;
                }));

        event.getDispatcher().register(Commands.m_82127_("mitsuha_lock_dimensions")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // The current dimension is kept; the returned count feeds both the message and
                    // the command result.
                    int locked = TeleportService.lockAllDimensionsExceptCurrent(player);
                    context.getSource().m_288197_(() -> Component.m_237110_(
                                    "message.mitsuha_tools_teleport.locked_dimensions", locked),
                            true);
                    return locked;
                }));

        event.getDispatcher().register(Commands.m_82127_("mitsuha_structure_cooldown")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    // With no argument the command only reports the cooldown; the long is cast to
                    // int for the command result.
                    long seconds = TeleportService.getStructureLocateCooldownSeconds();
                    context.getSource().m_288197_(() -> Component.m_237110_(
                                    "message.mitsuha_tools_teleport.structure_cooldown_current", seconds),
                            false);
                    return (int) seconds;
                })
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 600))
                        .executes(context -> {
                            int seconds = IntegerArgumentType.getInteger(context, "seconds");
                            // The message and result use the value returned by the service, not
                            // the typed argument.
                            long applied = TeleportService.setStructureLocateCooldownSeconds(seconds);
                            context.getSource().m_288197_(() -> Component.m_237110_(
                                            "message.mitsuha_tools_teleport.structure_cooldown_set", applied),
                                    true);
                            return (int) applied;
                        })));
    }
}
