// Stand-in for EMI's EmiScreenManager: beside the inventory screen, the favorites panel on the left and the
// index on the right, each a paged grid under a header. It draws them and the hovered stack's tooltip, and
// lets the player page them with the wheel and drag stacks: pressing a stack, moving the mouse and
// releasing it over the favorites stars it. It listens on the game bus at normal priority.
package dev.emi.emi.screen;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.config.SidebarType;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class EmiScreenManager {
    private static final int ENTRY = 18;
    /**
     * Both panels are fixed 8 by 4 grids at set x positions, whereas EMI sizes and places its
     * sidebars from the screen's free space and its config.
     */
    private static final List<SidebarPanel> PANELS = List.of(new SidebarPanel(SidebarType.FAVORITES, 4),
            new SidebarPanel(SidebarType.INDEX, Minecraft.GUI_WIDTH - 4 - 8 * ENTRY));
    public static EmiIngredient draggedStack = EmiStack.EMPTY;
    public static EmiIngredient pressedStack = EmiStack.EMPTY;
    public static int lastMouseX, lastMouseY;
    public static final EditBox search = new EditBox(Minecraft.getInstance().font, 0, 0, 160, 18, Component.empty());
    private static int pressX, pressY;

    public static SidebarPanel getPanelFor(SidebarType type) {
        return PANELS.stream().filter(p -> p.type == type).findFirst().orElse(null);
    }

    /** Keeps the panel's page within its stacks after they changed. */
    public static void repopulatePanels(SidebarType type) {
        SidebarPanel panel = getPanelFor(type);
        panel.page = Math.min(panel.page, panel.pages() - 1);
    }

    /**
     * includeStandard is ignored and only the two panels are searched, while EMI with it set also
     * looks at the stacks in the screen's own slots.
     */
    public static EmiStackInteraction getHoveredStack(int mouseX, int mouseY, boolean includeStandard) {
        for (SidebarPanel panel : PANELS) {
            int i = panel.indexAt(mouseX, mouseY);
            if (i >= 0) return new EmiStackInteraction(panel.space.getStacks().get(i));
        }
        return EmiStackInteraction.EMPTY;
    }

    public static void addListeners() {
        NeoForge.EVENT_BUS.addListener(EmiScreenManager::render);
        NeoForge.EVENT_BUS.addListener(EmiScreenManager::mousePressed);
        NeoForge.EVENT_BUS.addListener(EmiScreenManager::mouseReleased);
        NeoForge.EVENT_BUS.addListener(EmiScreenManager::mouseScrolled);
    }

    private static boolean visible() {
        // Panels show only beside the player inventory here, whereas EMI shows them beside other
        // container screens too.
        return Minecraft.getInstance().screen instanceof InventoryScreen;
    }

    private static void render(ScreenEvent.Render.Post event) {
        lastMouseX = event.getMouseX();
        lastMouseY = event.getMouseY();
        if (!visible()) return;
        // A pressed stack becomes a drag once the mouse moves.
        if (draggedStack.isEmpty() && !pressedStack.isEmpty() && (lastMouseX != pressX || lastMouseY != pressY)) {
            draggedStack = pressedStack;
        }
        EmiDrawContext context = EmiDrawContext.wrap(event.getGuiGraphics());
        PANELS.forEach(p -> p.render(context, lastMouseX, lastMouseY, 0));
        if (!draggedStack.isEmpty()) {
            context.drawStack(draggedStack, lastMouseX - 8, lastMouseY - 8);
            return;
        }
        EmiIngredient hovered = getHoveredStack(lastMouseX, lastMouseY, true).getStack();
        if (hovered.isEmpty()) return;
        ItemStack stack = hovered.getEmiStacks().get(0).getItemStack();
        List<Component> tooltip = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, tooltip));
        event.getGuiGraphics().renderComponentTooltip(Minecraft.getInstance().font, tooltip, lastMouseX, lastMouseY);
    }

    private static void mousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        pressX = (int) event.getMouseX();
        pressY = (int) event.getMouseY();
        EmiIngredient hovered = getHoveredStack(pressX, pressY, true).getStack();
        if (event.getButton() != 0 || hovered.isEmpty()) return;
        pressedStack = hovered;
        event.setCanceled(true);
    }

    private static void mouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        SidebarPanel favorites = getPanelFor(SidebarType.FAVORITES);
        if (!draggedStack.isEmpty() && !(draggedStack instanceof EmiFavorite)
                && favorites.contains((int) event.getMouseX(), (int) event.getMouseY())) {
            EmiFavorites.addFavorite(draggedStack, null);
            repopulatePanels(SidebarType.FAVORITES);
            event.setCanceled(true);
        }
        draggedStack = EmiStack.EMPTY;
        pressedStack = EmiStack.EMPTY;
    }

    private static void mouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        for (SidebarPanel panel : PANELS) {
            if (panel.isVisible() && panel.contains((int) event.getMouseX(), (int) event.getMouseY())) {
                panel.page = Math.max(0, Math.min(panel.pages() - 1, panel.page - (int) Math.signum(event.getScrollDeltaY())));
                event.setCanceled(true);
            }
        }
    }

    /** A grid of tw by th tiles at (tx, ty). */
    public static class ScreenSpace {
        public final int tx, ty, tw, th, pageSize;
        private final SidebarType type;

        ScreenSpace(int tx, int ty, int tw, int th, SidebarType type) {
            this.tx = tx;
            this.ty = ty;
            this.tw = tw;
            this.th = th;
            this.pageSize = tw * th;
            this.type = type;
        }

        public List<? extends EmiIngredient> getStacks() {
            return type == SidebarType.FAVORITES ? EmiFavorites.favorites : EmiApi.getIndexStacks();
        }

        public int getRawX(int offset) {
            return tx + offset % tw * ENTRY;
        }

        public int getRawY(int offset) {
            return ty + offset / tw * ENTRY;
        }
    }

    public static class SidebarPanel {
        public ScreenSpace space;
        public int page;
        public boolean header = true;
        private final SidebarType type;

        SidebarPanel(SidebarType type, int tx) {
            this.type = type;
            this.space = new ScreenSpace(tx, 24, 8, 4, type);
        }

        public SidebarType getType() {
            return type;
        }

        public boolean isVisible() {
            return visible();
        }

        int pages() {
            return Math.max(1, (space.getStacks().size() + space.pageSize - 1) / space.pageSize);
        }

        boolean contains(int x, int y) {
            return x >= space.tx && x < space.tx + space.tw * ENTRY && y >= space.ty && y < space.ty + space.th * ENTRY;
        }

        /** The index in getStacks() of the stack drawn under the point, or -1. */
        int indexAt(int x, int y) {
            if (!isVisible() || !contains(x, y)) return -1;
            int i = page * space.pageSize + (y - space.ty) / ENTRY * space.tw + (x - space.tx) / ENTRY;
            return i < space.getStacks().size() ? i : -1;
        }

        public void render(EmiDrawContext context, int mouseX, int mouseY, float delta) {
            List<? extends EmiIngredient> stacks = space.getStacks();
            if (header) drawHeader(context, mouseX, mouseY, delta, page, pages());
            for (int off = 0; off < space.pageSize && page * space.pageSize + off < stacks.size(); off++) {
                context.drawStack(stacks.get(page * space.pageSize + off), space.getRawX(off) + 1, space.getRawY(off) + 1);
            }
        }

        /** The page number, centred above the grid. */
        public void drawHeader(EmiDrawContext context, int mouseX, int mouseY, float delta, int page, int totalPages) {
            Component text = Component.literal((page + 1) + "/" + totalPages);
            context.drawTextWithShadow(text, space.tx + (space.tw * ENTRY - Minecraft.getInstance().font.width(text)) / 2,
                    space.ty - 12, 0xFFFFFF);
        }
    }
}
