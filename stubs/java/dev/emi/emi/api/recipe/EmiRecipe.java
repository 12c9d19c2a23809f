// Stand-in for EMI's EmiRecipe: a recipe that a favorite may carry.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

public interface EmiRecipe {
    ResourceLocation getId();
}
