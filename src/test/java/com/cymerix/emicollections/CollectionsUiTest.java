package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.config.SidebarType;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.screen.EmiScreenManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.Test;

class CollectionsUiTest {
    @Test
    void dropListRowsSitBelowTheHintAndHaveNoActions() throws Exception {
        CollectionStoreTest.start(CollectionStoreTest.ABC);
        Minecraft.getInstance().setScreen(new InventoryScreen());
        EmiDrawContext context = EmiDrawContext.wrap(new GuiGraphics(null));
        CollectionsUi.beginFrame();
        // The label of "A" spans x 68 to 102 and y 6 to 19; the list starts at y 22.
        CollectionsUi.drawHeader(EmiScreenManager.getPanelFor(SidebarType.FAVORITES), context, 0, 0, 0, 1);

        EmiScreenManager.draggedStack = CollectionStoreTest.stack("stone");
        CollectionsUi.renderForeground(context, 85, 10);
        // Below the 13 px hint, y 45 is the first row, A.
        assertTrue(CollectionsUi.mouseReleased(100, 45, 0));
        assertEquals("[{\"stack\":\"item:minecraft:stone\"}]", EmiFavorites.save().toString());
        assertTrue(EmiScreenManager.draggedStack.isEmpty());
        EmiScreenManager.draggedStack = CollectionStoreTest.stack("dirt");
        CollectionsUi.renderForeground(context, 85, 10);
        // Below the last row, where the click list has "≡ Manage", a drop lands nowhere.
        assertFalse(CollectionsUi.mouseReleased(100, 95, 0));
        EmiScreenManager.draggedStack = EmiStack.EMPTY;

        // In the click list, y 45 is the second row, B.
        assertTrue(CollectionsUi.mouseClicked(85, 10, 0));
        assertTrue(CollectionsUi.mouseClicked(100, 45, 0));
        assertEquals("B", CollectionStore.active().name);
        assertTrue(CollectionsUi.mouseClicked(85, 10, 0));
        assertTrue(CollectionsUi.mouseClicked(100, 95, 0));
        assertTrue(Minecraft.getInstance().screen instanceof ManagerScreen);
    }
}
