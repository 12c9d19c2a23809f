/*
 * Client-only mod entry point that defines four GUI key bindings and, in its constructor, wires
 * screen events to CollectionsUi and adds note and goal lines to item tooltips. Render.Pre calls
 * beginFrame and Render.Post at lowest priority calls renderForeground, so the label is recorded
 * before the popup is drawn. Mouse and key Pre events at high priority are cancelled whenever the
 * CollectionsUi handler returns true, and opening any screen closes the popup.
 */
package com.cymerix.emicollections;

import com.mojang.blaze3d.platform.InputConstants;

import dev.emi.emi.runtime.EmiDrawContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(value = EmiCollections.MOD_ID, dist = Dist.CLIENT)
public class EmiCollections {
    public static final String MOD_ID = "emicollections";
    public static final Logger LOGGER = LoggerFactory.getLogger("EMI Collections");

    private static final String CATEGORY = "key.categories.emicollections";
    /**
     * Defaults are N, ] and [; the manager key is unbound. GUI context limits conflicts to screen
     * key use.
     */
    public static final KeyMapping NOTE_KEY = new KeyMapping(
            "key.emicollections.note", KeyConflictContext.GUI, InputConstants.Type.KEYSYM, InputConstants.KEY_N, CATEGORY);
    public static final KeyMapping NEXT_KEY = new KeyMapping(
            "key.emicollections.next", KeyConflictContext.GUI, InputConstants.Type.KEYSYM, InputConstants.KEY_RBRACKET, CATEGORY);
    public static final KeyMapping PREV_KEY = new KeyMapping(
            "key.emicollections.previous", KeyConflictContext.GUI, InputConstants.Type.KEYSYM, InputConstants.KEY_LBRACKET, CATEGORY);
    public static final KeyMapping MANAGER_KEY = new KeyMapping(
            "key.emicollections.manager", KeyConflictContext.GUI, InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), CATEGORY);

    public EmiCollections(IEventBus modBus) {
        // Key mappings register on the mod bus; all gameplay and screen listeners go on the
        // NeoForge bus.
        modBus.addListener(EmiCollections::registerKeys);
        NeoForge.EVENT_BUS.addListener(EmiCollections::onTooltip);
        NeoForge.EVENT_BUS.addListener(EmiCollections::onScreenOpening);
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Render.Pre event) -> CollectionsUi.beginFrame());
        // After EMI has drawn its panels; input comes before EMI's handlers and is consumed when handled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ScreenEvent.Render.Post event) -> CollectionsUi.renderForeground(
                EmiDrawContext.wrap(event.getGuiGraphics()), event.getMouseX(), event.getMouseY()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ScreenEvent.MouseButtonPressed.Pre event) -> event.setCanceled(
                CollectionsUi.mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ScreenEvent.MouseButtonReleased.Pre event) -> event.setCanceled(
                CollectionsUi.mouseReleased(event.getMouseX(), event.getMouseY(), event.getButton())));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ScreenEvent.MouseScrolled.Pre event) -> event.setCanceled(
                CollectionsUi.mouseScrolled(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ScreenEvent.KeyPressed.Pre event) -> event.setCanceled(
                CollectionsUi.keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers())));
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(NOTE_KEY);
        event.register(NEXT_KEY);
        event.register(PREV_KEY);
        event.register(MANAGER_KEY);
    }

    private static void onScreenOpening(ScreenEvent.Opening event) {
        CollectionsUi.closePopup();
    }

    public static String itemId(ItemStack stack) {
        // Registry key as a namespace:path string, used as the note lookup key.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Goal lines are appended for every non-empty stack; a note then adds a gold header and
     * wrapped yellow lines right after the first tooltip line, with added keeping them in order.
     */
    private static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;
        String note;
        try {
            // A failing note lookup skips all additions, goal lines included.
            note = CollectionStore.getNote(itemId(stack));
        } catch (Exception e) {
            return;
        }
        List<Component> tip = event.getToolTip();
        Goals.appendTooltip(tip);
        if (note == null) return;
        // min(1, size) inserts after the item name, or at the start of an empty tooltip.
        int insert = Math.min(1, tip.size());
        int added = 0;
        tip.add(insert + added++, Component.literal("✎ ").withStyle(ChatFormatting.GOLD)
                .append(Component.translatable("emicollections.note").withStyle(ChatFormatting.GOLD)));
        for (String line : wrap(note, 40)) {
            tip.add(insert + added++, Component.literal("  " + line).withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Greedy wrap by character count: each newline-separated paragraph yields at least one line,
     * and a word longer than width is kept whole on its own line. For "aa bb cc" at width 5, "bb"
     * fits since 2 + 1 + 2 = 5, while "cc" would make 8, giving "aa bb" and "cc".
     */
    static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }
}
