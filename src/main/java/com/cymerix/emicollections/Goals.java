package com.cymerix.emicollections;

import com.google.gson.JsonElement;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.serializer.EmiIngredientSerializer;
import dev.emi.emi.config.SidebarType;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.screen.EmiScreenManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Per-item goals: set a target amount on any favorited entry (ctrl-scroll a favorite slot to
 * change it by 1, shift-scroll by 16, ctrl+shift by 64). The favorites panel then overlays the
 * target and a slim progress bar; the tooltip adds a goal/have line.
 *
 * <p>The overlay works from EMI's {@link EmiScreenManager.ScreenSpace} geometry and draws over
 * the slots EMI already rendered.
 */
public final class Goals {
    /**
     * Upper bound on any stored goal; set() clamps to it, and format() shows it as "999k".
     */
    public static final long MAX = 999_999L;

    private Goals() {}

    /** Hovered favorite slot right now, or {@code null}. */
    public static EmiFavorite hoveredFavorite(int mx, int my) {
        EmiIngredient ing = EmiScreenManager.getHoveredStack(mx, my, false).getStack();
        // Only real, user-placed favorites count: synthetic and craftable entries, and anything
        // not in the favorites list, yield null.
        if (ing instanceof EmiFavorite fav && !(fav instanceof EmiFavorite.Synthetic)
                && !(fav instanceof EmiFavorite.Craftable) && EmiFavorites.favorites.contains(fav)) {
            return fav;
        }
        return null;
    }

    /**
     * A favorite is unwrapped first so the goal is keyed by its underlying stack's serialized
     * JSON. Returns null for stacks that don't serialize; get() then reports 0 and set() does
     * nothing.
     */
    public static String key(EmiIngredient stack) {
        if (stack instanceof EmiFavorite fav) stack = fav.getStack();
        JsonElement el = EmiIngredientSerializer.getSerialized(stack);
        return el == null ? null : el.toString();
    }

    /** Goal for this stack, 0 = no goal. */
    public static long get(EmiIngredient stack) {
        String k = key(stack);
        if (k == null) return 0;
        Long v = CollectionStore.active().goals.get(k);
        return v == null ? 0 : v;
    }

    public static void set(EmiIngredient stack, long value) {
        String k = key(stack);
        if (k == null) return;
        // Zero or below removes the entry, so the map only ever holds positive goals.
        if (value <= 0) CollectionStore.active().goals.remove(k);
        else CollectionStore.active().goals.put(k, Math.min(MAX, value));
    }

    /**
     * Scroll a hovered favorite to bump its goal. No modifiers leaves scrolling to EMI; CTRL
     * steps by 1, SHIFT moves to the next/previous multiple of 16, CTRL+SHIFT to the
     * next/previous multiple of 64.
     */
    public static boolean mouseScrolled(double mx, double my, double amount) {
        boolean ctrl = Screen.hasControlDown();
        boolean shift = Screen.hasShiftDown();
        // Without CTRL or SHIFT this returns false, leaving the scroll to EMI.
        if (!ctrl && !shift || amount == 0) return false;
        EmiFavorite fav = hoveredFavorite((int) mx, (int) my);
        if (fav == null) return false;
        int step = ctrl && shift ? 64 : shift ? 16 : 1;
        long cur = get(fav);
        long next;
        // Multiples snap rather than add. With step 16: cur 20 goes up to 32 and down to 16, and
        // cur 32 goes down to 16. Going down from 0 gives 0 or -1, which is then clamped to 0 and
        // removes the goal.
        if (amount > 0) next = step == 1 ? cur + 1 : (cur / step + 1) * step;
        else next = step == 1 ? cur - 1 : ((cur - 1) / step) * step;
        next = Math.max(0, next);
        set(fav, next);
        // Saved on every notch, not on screen close.
        CollectionStore.save();
        return true;
    }

    /** Items in the player's inventory, merging everything that matches (the "any copy" count). */
    public static long have(EmiIngredient stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        // The ingredient may cover several stacks. Each inventory slot is counted once, even if it
        // matches more than one of them.
        List<EmiStack> wanted = (stack instanceof EmiFavorite fav ? fav.getStack() : stack).getEmiStacks();
        Inventory inv = mc.player.getInventory();
        long total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack is = inv.getItem(i);
            if (is.isEmpty()) continue;
            EmiStack es = EmiStack.of(is);
            for (EmiStack w : wanted) {
                if (w.isEqual(es)) {
                    total += is.getCount();
                    break;
                }
            }
        }
        return total;
    }

    public static String format(long n) {
        if (n < 1_000) return Long.toString(n);
        // Examples: 1500 gives "1.5k", 2000 gives "2.0k" and then "2k", 12345 gives "12k", and
        // 1_000_000 gives "1M".
        if (n < 10_000) return String.format(Locale.ROOT, "%.1fk", n / 1000.0).replace(".0k", "k");
        if (n < 1_000_000) return (n / 1000) + "k";
        return (n / 1_000_000) + "M";
    }

    /**
     * Counts-and-bars overlay for one favorites panel, drawn over the slots EMI drew itself.
     */
    public static void renderOverlay(EmiScreenManager.SidebarPanel panel, EmiDrawContext ctx) {
        if (panel.getType() != SidebarType.FAVORITES || !panel.isVisible() || panel.space == null) return;
        // With no goals at all, nothing can be drawn, so the page scan is skipped.
        if (CollectionStore.active().goals.isEmpty()) return;
        EmiScreenManager.ScreenSpace space = panel.space;
        List<? extends EmiIngredient> stacks = space.getStacks();
        int start = space.pageSize * panel.page;
        Font font = Minecraft.getInstance().font;
        ctx.push();
        // The z offset lifts the text and bar above the item renders already in the slots.
        ctx.matrices().translate(0, 0, 300);
        for (int off = 0; off < space.pageSize; off++) {
            int idx = start + off;
            if (idx >= stacks.size()) break;
            EmiIngredient ing = stacks.get(idx);
            if (!(ing instanceof EmiFavorite) || ing instanceof EmiFavorite.Synthetic) continue;
            long goal = get(ing);
            if (goal <= 0) continue;
            long have = have(ing);
            int x = space.getRawX(off) + 1;
            int y = space.getRawY(off) + 1;
            boolean done = have >= goal;
            // Target count, right-aligned at the bottom of the cell: green once met, yellow otherwise.
            String text = format(goal);
            int color = done ? 0x55FF55 : 0xFFFF55;
            int tw = font.width(text);
            ctx.drawTextWithShadow(Component.literal(text),
                    x + 17 - tw, y + 9, color);
            // Completion bar at the very bottom of the cell: green once goal met.
            int w = 14;
            // Example: have 5, goal 10 fills 7 of 14 pixels. Having more than the goal caps the
            // fill at 14.
            int fill = (int) Math.min(w, w * have / goal);
            ctx.fill(x + 1, y + 15, w, 1, 0xFF000000);
            if (fill > 0) ctx.fill(x + 1, y + 15, fill, 1, 0xFF000000 | (done ? 0x55FF55 : 0xE0C030));
        }
        ctx.pop();
    }

    /**
     * Appends the goal lines for the hovered favorite to the tooltip.
     */
    public static void appendTooltip(List<Component> tip) {
        // Any failure is swallowed, so the rest of the tooltip still renders.
        try {
            EmiFavorite fav = hoveredFavorite(EmiScreenManager.lastMouseX, EmiScreenManager.lastMouseY);
            if (fav == null) return;
            long goal = get(fav);
            if (goal <= 0) return;
            long have = have(fav);
            tip.add(Component.translatable("emicollections.goal.line", goal, have)
                    .withStyle(ChatFormatting.AQUA));
            if (have >= goal) {
                tip.add(Component.translatable("emicollections.goal.done").withStyle(ChatFormatting.GREEN));
            } else {
                tip.add(Component.translatable("emicollections.goal.missing", goal - have)
                        .withStyle(ChatFormatting.YELLOW));
            }
        } catch (Exception ignored) {
        }
    }
}
