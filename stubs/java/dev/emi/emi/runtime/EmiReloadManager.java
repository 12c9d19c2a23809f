// Stand-in for EMI's EmiReloadManager: loading indexes every registered item, reads EMI's favorites back
// and, the first time, hooks EMI's screen handlers.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.EmiScreenManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EmiReloadManager {
    private static boolean loaded;

    private EmiReloadManager() {
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void reload() {
        EmiApi.getIndexStacks().clear();
        for (Item item : BuiltInRegistries.ITEM) {
            EmiApi.getIndexStacks().add(EmiStack.of(new ItemStack(item, 1)));
        }
        EmiPersistentData.load();
        if (!loaded) EmiScreenManager.addListeners();
        loaded = true;
    }
}
