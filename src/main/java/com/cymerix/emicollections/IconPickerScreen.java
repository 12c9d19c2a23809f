/*
 * Lets the user pick an icon for one collection from a scrollable grid with search. The
 * constructor builds two lists once: the collection's own stacks, without duplicates and in
 * first-seen order, and every stack in the EMI index with lowercase search text. The grid is laid
 * out in init, and filter rebuilds the shown list with matching own stacks first, counting them in
 * ownShown so render can tint those cells. Clicking a cell or using the held-item button saves
 * that stack, at amount 1, as the icon and returns to the parent screen.
 */
package com.cymerix.emicollections;

import com.google.gson.JsonElement;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.serializer.EmiIngredientSerializer;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.runtime.EmiReloadManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Grid picker: the items already in the collection first, then everything EMI indexes. */
public class IconPickerScreen extends Screen {
    /**
     * Pixel size of one grid cell; each stack is drawn 1px in from the cell corner.
     */
    private static final int CELL = 18;

    private final Screen parent;
    private final CollectionStore.Collection collection;
    /**
     * all and allNames are parallel lists, so allNames at index i is the search text for all at
     * index i, and filter depends on that.
     */
    private final List<EmiStack> own = new ArrayList<>();
    private final List<EmiStack> all = new ArrayList<>();
    private final List<String> allNames = new ArrayList<>();
    private List<EmiStack> shown = new ArrayList<>();
    /**
     * Number of leading entries in shown that came from own; render tints exactly these cells.
     */
    private int ownShown;

    private EditBox search;
    /**
     * scroll counts grid rows, not pixels.
     */
    private int gx, gy, cols, rows, scroll;

    public IconPickerScreen(Screen parent, CollectionStore.Collection collection) {
        super(Component.translatable("emicollections.picker.title"));
        this.parent = parent;
        this.collection = collection;
        collectStacks();
    }

    private void collectStacks() {
        // The set drops a stack already seen in an earlier favorite while keeping the first-seen
        // order for own.
        Set<EmiStack> seen = new LinkedHashSet<>();
        try {
            List<EmiIngredient> ings = new ArrayList<>();
            // The active collection reads EMI's live favorites once EMI has loaded; any other
            // collection deserializes the saved entries that have a "stack" key.
            if (collection == CollectionStore.active() && EmiReloadManager.isLoaded()) {
                EmiFavorites.favorites.forEach(f -> ings.add(f.getStack()));
            } else {
                for (JsonElement el : collection.favorites) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("stack")) {
                        ings.add(EmiIngredientSerializer.getDeserialized(el.getAsJsonObject().get("stack")));
                    }
                }
            }
            for (EmiIngredient ing : ings) {
                // An ingredient with several stacks adds each non-empty member.
                for (EmiStack s : ing.getEmiStacks()) if (!s.isEmpty() && seen.add(s)) own.add(s);
            }
        } catch (Exception e) {
            EmiCollections.LOGGER.warn("Could not read collection items", e);
        }
        try {
            for (EmiStack s : EmiApi.getIndexStacks()) {
                if (s.isEmpty()) continue;
                all.add(s);
                String name;
                // If naming a stack throws, a blank entry keeps allNames aligned with all; a blank
                // never matches the non-empty query filter uses.
                try { name = s.getName().getString() + " " + s.getId(); } catch (Exception e) { name = ""; }
                allNames.add(name.toLowerCase(Locale.ROOT));
            }
        } catch (Exception e) {
            EmiCollections.LOGGER.warn("Could not read EMI index", e);
        }
    }

    @Override
    protected void init() {
        int w = Math.min(360, width - 40);
        gx = (width - w) / 2;
        cols = Math.max(4, w / CELL);
        // gx is recomputed so the real grid width, cols * CELL, is centered. Example: width 500
        // gives w 360, cols 20 and gx 70.
        gx = (width - cols * CELL) / 2;
        gy = 60;
        // Leaves 36px below the grid for the cancel button, with at least 3 rows. Example: height
        // 300 gives (300 - 60 - 36) / 18 = 11 rows.
        rows = Math.max(3, (height - gy - 36) / CELL);

        // The box stops 132px short of the grid's right edge, leaving room for the 64px and 62px
        // buttons.
        search = new EditBox(font, gx, 26, cols * CELL - 132, 18, Component.translatable("emicollections.picker.search"));
        search.setHint(Component.translatable("emicollections.picker.search"));
        // Scroll resets because a shorter result list could otherwise leave the view past its last
        // row.
        search.setResponder(v -> { scroll = 0; filter(); });
        addRenderableWidget(search);
        setInitialFocus(search);

        addRenderableWidget(Button.builder(Component.translatable("emicollections.picker.held"), b -> {
            ItemStack held = minecraft.player != null ? minecraft.player.getMainHandItem() : ItemStack.EMPTY;
            if (!held.isEmpty()) choose(EmiStack.of(held.copyWithCount(1)));
        }).bounds(gx + cols * CELL - 128, 25, 64, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("emicollections.picker.auto"), b -> {
            collection.icon = null;
            collection.invalidate();
            CollectionStore.save();
            onClose();
        }).bounds(gx + cols * CELL - 62, 25, 62, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 - 60, height - 28, 120, 20).build());

        filter();
    }

    private void filter() {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<EmiStack> result = new ArrayList<>();
        ownShown = 0;
        // With no query, own stacks are listed again inside the full index, so they appear twice.
        if (q.isEmpty()) {
            result.addAll(own);
            ownShown = own.size();
            result.addAll(all);
        } else {
            for (EmiStack s : own) {
                String n = s.getName().getString().toLowerCase(Locale.ROOT) + " " + s.getId();
                if (n.contains(q)) result.add(s);
            }
            ownShown = result.size();
            for (int i = 0; i < all.size(); i++) if (allNames.get(i).contains(q)) result.add(all.get(i));
        }
        shown = result;
    }

    private int totalRows() {
        // Ceiling division: 45 stacks in 20 columns take 3 rows.
        return (shown.size() + cols - 1) / cols;
    }

    private void choose(EmiStack stack) {
        // The stack is copied before its amount is set to 1, so the entry in shown is left as it
        // was.
        collection.icon = EmiIngredientSerializer.getSerialized(stack.copy().setAmount(1));
        collection.invalidate();
        CollectionStore.save();
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);
        EmiDrawContext ctx = EmiDrawContext.wrap(g);
        g.drawCenteredString(font, Component.translatable("emicollections.picker.title_for", collection.name), width / 2, 10, 0xFFFFFF);
        String info = shown.size() + (ownShown > 0 ? "  •  " + Component.translatable("emicollections.picker.own", ownShown).getString() : "");
        g.drawString(font, info, gx, gy - 12, 0x909090);

        // A 1px frame fill, then the darker background fill over it.
        g.fill(gx - 2, gy - 2, gx + cols * CELL + 2, gy + rows * CELL + 2, 0xFF5A5A78);
        g.fill(gx - 1, gy - 1, gx + cols * CELL + 1, gy + rows * CELL + 1, 0xE0101018);

        EmiStack hovered = null;
        int start = scroll * cols;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = start + r * cols + c;
                // This break only ends the current row, but every later index is larger, so later
                // rows draw nothing either.
                if (i >= shown.size()) break;
                int x = gx + c * CELL, y = gy + r * CELL;
                if (i < ownShown) g.fill(x, y, x + CELL, y + CELL, 0x30000000 | (collection.color & 0xFFFFFF));
                boolean hov = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
                if (hov) {
                    g.fill(x, y, x + CELL, y + CELL, 0x60FFFFFF);
                    hovered = shown.get(i);
                }
                ctx.drawStack(shown.get(i), x + 1, y + 1);
            }
        }
        // simple scrollbar
        int tr = totalRows();
        if (tr > rows) {
            int trackH = rows * CELL;
            // Knob height is proportional to the visible share, at least 8px. Example: 11 rows of
            // 33 on a 198px track give 66px.
            int knob = Math.max(8, trackH * rows / tr);
            int ky = gy + (trackH - knob) * scroll / Math.max(1, tr - rows);
            g.fill(gx + cols * CELL + 3, ky, gx + cols * CELL + 5, ky + knob, 0xFFAAAAAA);
        }
        if (hovered != null) g.renderTooltip(font, hovered.getName(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (mx >= gx && mx < gx + cols * CELL && my >= gy && my < gy + rows * CELL) {
            // Uses the same index formula as render, so a click picks the cell drawn under it.
            int i = scroll * cols + (int) ((my - gy) / CELL) * cols + (int) ((mx - gx) / CELL);
            if (i >= 0 && i < shown.size()) {
                choose(shown.get(i));
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Each wheel notch moves 2 rows, with positive scrollY moving up, clamped between 0 and
        // totalRows() - rows; the event is always consumed.
        scroll = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY) * 2, Math.max(0, totalRows() - rows)));
        return true;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the picker.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
