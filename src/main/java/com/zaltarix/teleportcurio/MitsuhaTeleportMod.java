/*
 * Bootstraps the mod: the constructor wires the item registry, the setup and creative-tab
 * listeners, a missing-mappings listener and the COMMON config spec. During common setup, queued
 * work registers the network channel and then registers the talisman with the Curios API, casting
 * the item to ICurioItem. That cast means the talisman item must implement that interface. A
 * nested client-only subscriber queues the talisman's client hooks and registers the screen key
 * mapping. The missing-mappings handler lets worlds saved under two older namespaces load the
 * talisman under the current id.
 */
package com.zaltarix.teleportcurio;

import com.zaltarix.teleportcurio.client.ClientTeleportHooks;
import com.zaltarix.teleportcurio.item.ModItems;
import com.zaltarix.teleportcurio.item.WaypointTalismanItem;
import com.zaltarix.teleportcurio.network.ModNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.MissingMappingsEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

@Mod(MitsuhaTeleportMod.MODID)
public class MitsuhaTeleportMod
{
    public static final String MODID = "wayfarers_star";

    public MitsuhaTeleportMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // 注册物品系统
        ModItems.ITEMS.register(modEventBus);

        // 注册模组生命周期监听器
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);
        // Missing-mappings events arrive on the global Forge bus rather than the mod bus, so this
        // listener is attached to MinecraftForge.EVENT_BUS.
        MinecraftForge.EVENT_BUS.addListener(this::onMissingMappings);
        // WayfarersStarConfig.onLoad copies values from this spec into StructureTeleportConfig
        // whenever the config loads.
        context.registerConfig(ModConfig.Type.COMMON, WayfarersStarConfig.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after parallel setup, so network and
        // Curios registration run one after the other.
        event.enqueueWork(() -> {
            ModNetwork.register();
            CuriosApi.registerCurio(ModItems.WAYPOINT_TALISMAN.get(), (ICurioItem) ModItems.WAYPOINT_TALISMAN.get());
        });
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only one tab gets the talisman; events for every other tab fall through untouched.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(ModItems.WAYPOINT_TALISMAN.get());
        }
    }

    /**
     * Limited to the client dist on the mod bus, so a dedicated server never runs the key mapping
     * or client hook registration.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(WaypointTalismanItem::registerClientHooks);
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(ClientTeleportHooks.getOpenScreenKey());
        }
    }

    // Remaps the talisman from older mod ids to the current one
    private void onMissingMappings(MissingMappingsEvent event) {
        // Each entry under the first old namespace whose path is waypoint_talisman is pointed at
        // the current item; entries with any other path are left missing.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(Registries.f_256913_, "mitsuha_tools_teleport")) {
            if ("waypoint_talisman".equals(mapping.getKey().m_135815_())) {
                mapping.remap(ModItems.WAYPOINT_TALISMAN.get());
            }
        }
        // Same remap for the second old namespace, so a world may carry the talisman under either
        // one.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(Registries.f_256913_, "gohome")) {
            if ("waypoint_talisman".equals(mapping.getKey().m_135815_())) {
                mapping.remap(ModItems.WAYPOINT_TALISMAN.get());
            }
        }
    }
}
