/*
 * Tests Goals, which sets a target count on a favorite in the active collection. The test drives
 * Minecraft's modifier bits and the mouse wheel over the favorite drawn at 5, 25, and also checks
 * how goal counts are shortened for display.
 */
package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.Test;

class GoalsTest {
    /** Scrolls over the first favorite (drawn at 5, 25) with the modifiers held and returns its goal. */
    private static long scroll(EmiFavorite favorite, int modifiers, double amount) {
        // Minecraft's instance is shared, so the modifiers stay set until the test resets them.
        Minecraft.getInstance().modifiers = modifiers;
        // The helper asserts that Goals consumed the wheel event, so it can only be used over a
        // favorite with a modifier held.
        assertTrue(Goals.mouseScrolled(10, 30, amount));
        return Goals.get(favorite);
    }

    @Test
    void wheelStepsByOneAndSnapsToMultiples() throws Exception {
        CollectionStoreTest.start(null);
        Minecraft.getInstance().setScreen(new InventoryScreen());
        EmiFavorites.addFavorite(CollectionStoreTest.stack("stone"), null);
        EmiFavorite stone = EmiFavorites.favorites.get(0);
        int ctrl = Minecraft.MOD_CONTROL, shift = Minecraft.MOD_SHIFT;
        // With Ctrl, a notch adds one.
        assertEquals(1, scroll(stone, ctrl, 1));
        // An amount of 3 still moves the goal only one step, from 1 to 2.
        assertEquals(2, scroll(stone, ctrl, 3));
        // With Shift, 2 goes up to the next multiple of 16.
        assertEquals(16, scroll(stone, shift, 1));
        Goals.set(stone, 20);
        // From 20, Shift up goes to 32 and Shift down to 16, so the snap happens in both
        // directions.
        assertEquals(32, scroll(stone, shift, 1));
        assertEquals(16, scroll(stone, shift, -1));
        assertEquals(0, scroll(stone, shift, -1));
        // A goal of 0 is removed from the active collection's goals instead of being stored.
        assertTrue(CollectionStore.active().goals.isEmpty());
        // The goal never drops below 0.
        assertEquals(0, scroll(stone, ctrl, -1));
        // With Ctrl and Shift together, 0 goes up to 64.
        assertEquals(64, scroll(stone, ctrl | shift, 1));
        assertEquals(64, CollectionStore.active().goals.get("\"item:minecraft:stone\""));
        // Without a modifier, or off a favorite, the wheel is left to EMI.
        Minecraft.getInstance().modifiers = 0;
        assertFalse(Goals.mouseScrolled(10, 30, 1));
        Minecraft.getInstance().modifiers = ctrl;
        // x 340 is not over the favorite, so the wheel is left alone.
        assertFalse(Goals.mouseScrolled(340, 30, 1));
        // set clamps to MAX, and scrolling up from MAX stays there.
        Goals.set(stone, Goals.MAX + 5);
        assertEquals(Goals.MAX, Goals.get(stone));
        assertEquals(Goals.MAX, scroll(stone, ctrl, 1));
        // Clears the modifiers so later tests on the shared instance start without keys held.
        Minecraft.getInstance().modifiers = 0;
    }

    @Test
    void formatShortensThousandsAndMillions() {
        assertEquals("999", Goals.format(999));
        // 1,500 keeps one decimal, while 2,000 shows none.
        assertEquals("1.5k", Goals.format(1500));
        assertEquals("2k", Goals.format(2000));
        // 12,345 gives "12k" with no decimal.
        assertEquals("12k", Goals.format(12_345));
        assertEquals("999k", Goals.format(Goals.MAX));
        assertEquals("1M", Goals.format(1_000_000));
    }
}
