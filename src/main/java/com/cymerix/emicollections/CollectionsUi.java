/*
 * Draws a collection label above an EMI sidebar panel and a dropdown popup listing every
 * collection, and routes mouse and key input to them. Each frame beginFrame clears the label flag,
 * drawHeader records the label rectangle in static fields, and renderForeground opens, lays out
 * and draws the popup anchored to that rectangle; if drawHeader did not run that frame, the popup
 * closes. The popup opens either on a left click on the label or when a dragged stack hovers it;
 * the drag mode shows a drop hint instead of the action rows, and releasing over a row adds the
 * stack to that collection. Input handlers re-run layoutPopup before hit testing so they see
 * current sizes.
 */
package com.cymerix.emicollections;

import com.mojang.blaze3d.platform.InputConstants;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.screen.EmiScreenManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CollectionsUi {
    /**
     * Pixel height of a collection row and also the width of one sidebar grid cell, since panel
     * widths are computed as space.tw * ROW.
     */
    private static final int ROW = 18;
    /**
     * Height of the label hit box, the drop hint and each action row.
     */
    private static final int ACTION_ROW = 13;
    /**
     * Collections beyond this count are reached by scrolling the popup.
     */
    private static final int MAX_VISIBLE_ROWS = 10;

    /**
     * Set by drawHeader and cleared by beginFrame, so label hit tests and popup rendering only act
     * on a label drawn this frame.
     */
    private static boolean labelVisible;
    private static int labelX, labelY, labelW, labelH;

    private static boolean popupOpen;
    private static boolean popupByDrag;
    private static int popupScroll;
    /**
     * Millisecond time the pointer started resting on the label, or -1 when it is not; clicks and
     * scrolls reset it to now, restarting the 600 ms tooltip delay.
     */
    private static long labelHoverSince = -1;

    /**
     * Popup rectangle, recomputed by layoutPopup from the label position and the current
     * collection list.
     */
    private static int px, py, pw, ph;

    private CollectionsUi() {
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /**
     * Leaves popupScroll as is; layoutPopup clamps it on the next open.
     */
    public static void closePopup() {
        popupOpen = false;
        popupByDrag = false;
    }

    public static void beginFrame() {
        labelVisible = false;
    }

    /**
     * Centers the label between a left bound two cells in and a right bound one cell short of the
     * panel edge, truncating the name with an ellipsis when the swatch, name, page text and arrow
     * do not fit.
     */
    public static void drawHeader(EmiScreenManager.SidebarPanel panel, EmiDrawContext ctx, int mouseX, int mouseY,
            int page, int totalPages) {
        EmiScreenManager.ScreenSpace space = panel.space;
        CollectionStore.Collection col = CollectionStore.active();
        Font font = font();
        int left = space.tx + 36;
        int right = space.tx + space.tw * ROW - 18;
        // On a panel three cells wide or less, only one cell is skipped on the left; avail below
        // keeps at least 12 px even when the bounds cross.
        if (space.tw <= 3) left = space.tx + 18;
        int avail = Math.max(12, right - left);

        // Zero-based page 0 of 3 shows as " 1/3"; a single page shows no page text.
        String pageText = totalPages > 1 ? " " + (page + 1) + "/" + totalPages : "";
        String arrow = " ▾";
        // The 10 px covers the 7 px swatch plus a 3 px gap.
        int fixed = 10 + font.width(pageText) + font.width(arrow);
        String name = col.name;
        if (fixed + font.width(name) > avail) {
            // Drops one character at a time until name plus ellipsis fits; if every character
            // goes, the name is blank with no ellipsis.
            while (!name.isEmpty() && fixed + font.width(name + "…") > avail) {
                name = name.substring(0, name.length() - 1);
            }
            name = name.isEmpty() ? "" : name + "…";
        }
        int width = fixed + font.width(name);
        // For example, avail 100 and width 60 place the label at left + 20.
        int x = left + (avail - width) / 2;
        int y = space.ty - 15;

        // The hit box extends 3 px left and above the text and 3 px past its right end.
        labelX = x - 3;
        labelY = y - 3;
        labelW = width + 6;
        labelH = ACTION_ROW;
        labelVisible = true;

        // The label stays highlighted while the popup is open.
        boolean hovered = isOverLabel(mouseX, mouseY) || popupOpen;
        if (hovered) {
            ctx.fill(labelX, labelY, labelW, labelH, 0x40FFFFFF);
        }
        ctx.fill(x, y, 7, 7, 0xFF000000);
        // ORing 0xFF000000 forces the collection color opaque inside the 1 px black border.
        ctx.fill(x + 1, y + 1, 5, 5, 0xFF000000 | col.color);

        int tx = x + 10;
        ctx.drawTextWithShadow(Component.literal(name), tx, y, 0xFFFFFF);
        tx += font.width(name);
        if (!pageText.isEmpty()) {
            ctx.drawTextWithShadow(Component.literal(pageText), tx, y, 0xA0A0A0);
            tx += font.width(pageText);
        }
        ctx.drawTextWithShadow(Component.literal(arrow), tx, y, hovered ? 0xFFFFFF : 0x808080);

        // A thin page track spanning all but the outer two cells, with a segment whose position is
        // proportional to the page; for tw 5 the track is 54 px, three pages give an 18 px
        // segment, and page 2 lands at scrollLeft + 36, the right end.
        if (totalPages > 1 && space.tw > 2) {
            int scrollLeft = space.tx + ROW;
            int scrollWidth = space.tw * ROW - ROW * 2;
            int scrollY = space.ty - 4;
            ctx.fill(scrollLeft, scrollY, scrollWidth, 2, 0x55555555);
            int seg = Math.max(2, scrollWidth / totalPages);
            int sx = scrollLeft + (scrollWidth - seg) * page / Math.max(1, totalPages - 1);
            ctx.fill(sx, scrollY, seg, 2, 0xFFFFFFFF);
        }
    }

    private static boolean isOverLabel(double mx, double my) {
        // Half-open rectangle test; always false when the label was not drawn this frame.
        return labelVisible && mx >= labelX && mx < labelX + labelW && my >= labelY && my < labelY + labelH;
    }

    private static int rowCount() {
        return CollectionStore.all().size();
    }

    private static int visibleRows() {
        return Math.min(rowCount(), MAX_VISIBLE_ROWS);
    }

    private static int hintHeight() {
        return popupByDrag ? ACTION_ROW : 0;
    }

    /**
     * Width is at least 120 px and fits the widest name plus room for a three-digit count, capped
     * at 200; the drag hint can widen it past the cap. Height is 4 px padding, the hint, the
     * visible rows and, outside drag mode, two action rows and a 2 px separator, so 12 collections
     * give 4 + 180 + 28 = 212.
     */
    private static void layoutPopup() {
        Font font = font();
        int w = 120;
        for (CollectionStore.Collection c : CollectionStore.all()) {
            w = Math.max(w, 24 + font.width(c.name) + 8 + font.width("999") + 6);
        }
        w = Math.min(w, 200);
        if (popupByDrag) {
            w = Math.max(w, font.width(Component.translatable("emicollections.drop.move")) + 10);
        }

        int h = 4 + hintHeight() + visibleRows() * ROW + (popupByDrag ? 0 : ACTION_ROW * 2 + 2);
        Screen screen = Minecraft.getInstance().screen;
        int sw = screen != null ? screen.width : 400;
        int sh = screen != null ? screen.height : 300;
        // Aligned to the label's left edge but kept 2 px inside the screen; it sits 1 px below the
        // label and is pushed up when it would pass the bottom edge. Without a screen, 400 by 300
        // is assumed.
        px = Math.max(2, Math.min(labelX, sw - w - 2));
        py = labelY + labelH + 1;
        if (py + h > sh - 2) {
            py = Math.max(2, sh - 2 - h);
        }
        pw = w;
        ph = h;
        // Keeps scroll within 0 to rowCount - visibleRows, which also covers collections removed
        // since the last layout.
        popupScroll = Math.max(0, Math.min(popupScroll, rowCount() - visibleRows()));
    }

    public static boolean isOverPopup(double mx, double my) {
        return popupOpen && mx >= px && mx < px + pw && my >= py && my < py + ph;
    }

    /**
     * Returns a collection index with the scroll offset applied, -2 for the new-collection row, -3
     * for the manage row, or -1 for nothing. With py 100, no hint and scroll 3, my 140 gives (140
     * - 102) / 18 = 2, so index 5.
     */
    private static int hitTest(double mx, double my) {
        if (!isOverPopup(mx, my)) return -1;
        int y = py + 2 + hintHeight();
        int rows = visibleRows();
        if (my >= y && my < y + rows * ROW) {
            int i = (int) ((my - y) / ROW) + popupScroll;
            return i < rowCount() ? i : -1;
        }
        // Drag mode has no action rows; they start 2 px below the last collection row otherwise.
        if (popupByDrag) return -1;
        y += rows * ROW + 2;
        if (my >= y && my < y + ACTION_ROW) return -2;
        if (my >= (y + ACTION_ROW) && my < (y + ACTION_ROW * 2)) return -3;
        return -1;
    }

    public static void renderForeground(EmiDrawContext ctx, int mouseX, int mouseY) {
        // Without a label this frame, for example when the sidebar is not drawn, the popup has no
        // anchor and is closed.
        if (!labelVisible) {
            if (popupOpen) closePopup();
            return;
        }

        boolean dragging = !EmiScreenManager.draggedStack.isEmpty();
        // Dragging a stack onto the label opens the popup in drop mode.
        if (dragging && !popupOpen && isOverLabel(mouseX, mouseY)) {
            popupOpen = true;
            popupByDrag = true;
        }

        if (popupByDrag) {
            layoutPopup();
            // The drop popup survives only while the drag continues and the pointer is over the
            // popup, the label, or the strip between them.
            if (!dragging || (!isOverPopup(mouseX, mouseY) && !isOverLabel(mouseX, mouseY)
                    && !between(mouseX, mouseY))) {
                closePopup();
            }
        }

        // With the popup closed, a tooltip appears after 600 ms of hovering the label without a
        // drag, lifted to z 400 and placed at least 16 px below the label.
        if (!popupOpen) {
            long now = System.currentTimeMillis();
            if (isOverLabel(mouseX, mouseY) && !dragging) {
                if (labelHoverSince < 0) labelHoverSince = now;
            } else {
                labelHoverSince = -1;
            }
            if (labelHoverSince >= 0 && now - labelHoverSince > 600) {
                ctx.push();
                ctx.matrices().translate(0, 0, 400);
                ctx.raw().renderComponentTooltip(font(), List.of(
                        Component.literal(CollectionStore.active().name).withStyle(ChatFormatting.WHITE),
                        Component.translatable("emicollections.tip.click").withStyle(ChatFormatting.GRAY),
                        Component.translatable("emicollections.tip.scroll").withStyle(ChatFormatting.GRAY),
                        Component.translatable("emicollections.tip.right").withStyle(ChatFormatting.GRAY),
                        Component.translatable("emicollections.tip.goal").withStyle(ChatFormatting.DARK_GRAY)),
                        mouseX, Math.max(mouseY, labelY + labelH + 16));
                ctx.pop();
            }
            return;
        }

        layoutPopup();
        Font font = font();
        List<CollectionStore.Collection> all = CollectionStore.all();
        int activeIndex = CollectionStore.activeIndex();
        int hit = hitTest(mouseX, mouseY);

        ctx.push();
        // Lifted to z 450 so it draws above the label tooltip layer and EMI's panels.
        ctx.matrices().translate(0, 0, 450);
        ctx.fill(px - 1, py - 1, pw + 2, ph + 2, 0xFF5A5A78);
        ctx.fill(px, py, pw, ph, 0xF0101018);

        int y = py + 2;
        // Dropping a stack that is not an existing favorite adds it; a favorite is moved, or
        // copied with Ctrl held, matching the move flag passed in mouseReleased.
        if (popupByDrag) {
            boolean fromFavorites = EmiScreenManager.draggedStack instanceof EmiFavorite fav
                    && EmiFavorites.favorites.contains(fav);
            Component hint = Component.translatable(
                    !fromFavorites ? "emicollections.drop.add"
                            : (Screen.hasControlDown() ? "emicollections.drop.copy" : "emicollections.drop.move"));
            ctx.drawTextWithShadow(hint, px + 4, y + 2, 0xFFD27F);
            y += ACTION_ROW;
        }

        int rows = visibleRows();
        for (int r = 0; r < rows; r++) {
            // layoutPopup just clamped the scroll, so i stays below rowCount.
            int i = r + popupScroll;
            CollectionStore.Collection c = all.get(i);
            int ry = y + r * ROW;
            if (hit == i) {
                // The hovered row turns green while dragging to mark the drop target; otherwise
                // the active collection gets a faint highlight.
                ctx.fill(px + 1, ry, pw - 2, ROW, dragging ? 0x6040C040 : 0x40FFFFFF);
            } else if (i == activeIndex) {
                ctx.fill(px + 1, ry, pw - 2, ROW, 0x20FFFFFF);
            }
            ctx.fill(px + 2, ry + 2, 3, ROW - 4, 0xFF000000 | c.color);
            EmiIngredient icon = c.getIcon();
            if (!icon.isEmpty()) {
                ctx.push();
                ctx.drawStack(icon, px + 7, ry + 1);
                ctx.pop();
            } else {
                // Collections with an empty icon show a translucent square of their color instead.
                ctx.fill(px + 10, ry + 4, 10, 10, 0x60000000 | c.color);
            }
            String name = c.name;
            int countW = font.width(String.valueOf(c.size()));
            // The name starts 26 px in after the color bar and icon and must leave 6 px before the
            // right-aligned item count.
            int maxName = pw - 26 - countW - 6;
            if (font.width(name) > maxName) {
                name = font.plainSubstrByWidth(name, maxName - font.width("…")) + "…";
            }
            ctx.drawTextWithShadow(Component.literal(name), px + 26, ry + 5,
                    i == activeIndex ? 0xFFFFFF : 0xC8C8C8);
            ctx.drawTextWithShadow(Component.literal(String.valueOf(c.size())), px + pw - 4 - countW, ry + 5,
                    0x808080);
        }

        // Knob height is proportional to the visible share, at least 6 px; with 20 collections the
        // 180 px track gets a 90 px knob, and scroll 5 of a possible 10 puts it at y + 45.
        if (rowCount() > rows) {
            int trackH = rows * ROW;
            int knobH = Math.max(6, trackH * rows / rowCount());
            int knobY = y + (trackH - knobH) * popupScroll / Math.max(1, rowCount() - rows);
            ctx.fill(px + pw - 2, knobY, 1, knobH, 0xFFAAAAAA);
        }

        if (!popupByDrag) {
            int ay = y + rows * ROW + 2;
            ctx.fill(px + 2, ay - 1, pw - 4, 1, 0xFF33334A);
            if (hit == -2) ctx.fill(px + 1, ay, pw - 2, ACTION_ROW, 0x40FFFFFF);
            ctx.drawTextWithShadow(Component.literal("+ ").append(Component.translatable("emicollections.new")),
                    px + 5, ay + 3, 0x7FE07F);
            if (hit == -3) ctx.fill(px + 1, ay + ACTION_ROW, pw - 2, ACTION_ROW, 0x40FFFFFF);
            ctx.drawTextWithShadow(Component.literal("\u2261 ").append(Component.translatable("emicollections.manage")),
                    px + 5, ay + ACTION_ROW + 3, 0xA0C8FF);
        }
        ctx.pop();
    }

    /**
     * Spans the union of label and popup widths from the label top down to 2 px into the popup, so
     * the pointer can cross any gap without closing the drop popup.
     */
    private static boolean between(int mx, int my) {
        return mx >= Math.min(labelX, px) && mx < Math.max(labelX + labelW, px + pw)
                && my >= labelY && my < py + 2;
    }

    /**
     * Returning true consumes the click. In the clicked-open popup, a left click on a row switches
     * to it, a right click opens the manager on it, and the action rows open the manager for a new
     * or the active collection; any click inside is consumed.
     */
    public static boolean mouseClicked(double mx, double my, int button) {
        if (popupOpen && !popupByDrag) {
            layoutPopup();
            if (isOverPopup(mx, my)) {
                int hit = hitTest(mx, my);
                if (hit >= 0) {
                    if (button == 1) {
                        openManager(hit, false);
                    } else {
                        CollectionStore.switchTo(hit);
                        closePopup();
                    }
                } else if (hit == -2) {
                    openManager(-1, true);
                } else if (hit == -3) {
                    openManager(CollectionStore.activeIndex(), false);
                }
                return true;
            }
            // A click outside closes the popup and is consumed only when it hits the label, so
            // clicking the label closes the popup rather than reopening it.
            closePopup();
            return isOverLabel(mx, my);
        }
        if (isOverLabel(mx, my)) {
            labelHoverSince = System.currentTimeMillis();
            if (button == 1) {
                openManager(CollectionStore.activeIndex(), false);
            } else if (button == 0) {
                popupOpen = true;
                popupByDrag = false;
                // Scrolls so the active row is visible at the bottom; active index 14 gives scroll
                // 5, showing rows 5 to 14.
                popupScroll = Math.max(0, CollectionStore.activeIndex() - MAX_VISIBLE_ROWS + 1);
            }
            return true;
        }
        return false;
    }

    public static boolean mouseReleased(double mx, double my, int button) {
        // Layout and hit test run before closePopup, because isOverPopup is false once the popup
        // is closed.
        if (popupOpen && popupByDrag) {
            EmiIngredient dragged = EmiScreenManager.draggedStack;
            layoutPopup();
            int hit = hitTest(mx, my);
            closePopup();
            if (!dragged.isEmpty() && hit >= 0) {
                CollectionStore.addTo(hit, dragged, !Screen.hasControlDown());
                // Clearing EMI's dragged and pressed stacks ends the drag here; a miss returns
                // false so the release continues to other handlers.
                EmiScreenManager.draggedStack = EmiStack.EMPTY;
                EmiScreenManager.pressedStack = EmiStack.EMPTY;
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean mouseScrolled(double mx, double my, double amount) {
        // Goals gets the scroll first, but only while the popup is closed.
        if (!popupOpen && Goals.mouseScrolled(mx, my, amount)) {
            return true;
        }
        if (popupOpen) {
            layoutPopup();
            if (isOverPopup(mx, my)) {
                // One row per event regardless of amount; a positive amount scrolls up.
                popupScroll = Math.max(0, Math.min(popupScroll - (int) Math.signum(amount),
                        rowCount() - visibleRows()));
                return true;
            }
        }
        if (isOverLabel(mx, my) && amount != 0) {
            labelHoverSince = System.currentTimeMillis();
            // Scrolling up over the label selects the previous collection, scrolling down the
            // next.
            CollectionStore.cycle(amount > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    public static boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the popup before anything else can see it.
        if (popupOpen && keyCode == InputConstants.KEY_ESCAPE) {
            closePopup();
            return true;
        }

        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        // Key bindings are ignored with no screen, inside this mod's own screens, and while EMI
        // search or any focused edit box takes typing.
        if (screen == null || screen instanceof ManagerScreen || screen instanceof NoteScreen) {
            return false;
        }
        if (EmiScreenManager.search.isFocused()) {
            return false;
        }
        if (screen.getFocused() instanceof EditBox box && box.isFocused()) {
            return false;
        }

        if (EmiCollections.NEXT_KEY.matches(keyCode, scanCode)) {
            CollectionStore.cycle(1);
            return true;
        }
        if (EmiCollections.PREV_KEY.matches(keyCode, scanCode)) {
            CollectionStore.cycle(-1);
            return true;
        }
        if (EmiCollections.MANAGER_KEY.matches(keyCode, scanCode)) {
            openManager(CollectionStore.activeIndex(), false);
            return true;
        }
        if (EmiCollections.NOTE_KEY.matches(keyCode, scanCode)) {
            // The note key falls through unconsumed when nothing with an item stack is hovered.
            ItemStack stack = hoveredItem();
            if (!stack.isEmpty()) {
                mc.setScreen(new NoteScreen(screen, stack));
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first EMI stack of the hovered ingredient; any exception from EMI yields an empty
     * stack.
     */
    private static ItemStack hoveredItem() {
        try {
            EmiIngredient ing = EmiApi.getHoveredStack(true).getStack();
            if (ing != null && !ing.isEmpty()) {
                List<EmiStack> stacks = ing.getEmiStacks();
                if (!stacks.isEmpty()) {
                    ItemStack is = stacks.get(0).getItemStack();
                    if (!is.isEmpty()) {
                        return is;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ItemStack.EMPTY;
    }

    private static void openManager(int index, boolean createNew) {
        closePopup();
        Minecraft mc = Minecraft.getInstance();
        // The current screen is passed along as the one to return to; index -1 with createNew
        // starts a new collection.
        mc.setScreen(new ManagerScreen(mc.screen, index, createNew));
    }
}
