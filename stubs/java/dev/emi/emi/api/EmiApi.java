// Stand-in for EMI's EmiApi: the hovered stack and the index of every registered item.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.screen.EmiScreenManager;

import java.util.ArrayList;
import java.util.List;

public final class EmiApi {
    private static final List<EmiStack> INDEX = new ArrayList<>();

    private EmiApi() {
    }

    public static EmiStackInteraction getHoveredStack(boolean includeStandard) {
        return EmiScreenManager.getHoveredStack(EmiScreenManager.lastMouseX, EmiScreenManager.lastMouseY, includeStandard);
    }

    /** Filled by a reload. */
    public static List<EmiStack> getIndexStacks() {
        return INDEX;
    }
}
