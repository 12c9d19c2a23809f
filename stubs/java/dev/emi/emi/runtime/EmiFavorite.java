// Stand-in for EMI's EmiFavorite: a stack in the favorites, with the recipe it may carry.
package dev.emi.emi.runtime;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

public class EmiFavorite implements EmiIngredient {
    private final EmiIngredient stack;
    private final EmiRecipe recipe;

    public EmiFavorite(EmiIngredient stack, EmiRecipe recipe) {
        this.stack = stack;
        this.recipe = recipe;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    public EmiRecipe getRecipe() {
        return recipe;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return stack.getEmiStacks();
    }

    /** An entry that EMI shows among the favorites without the player placing it. */
    public static class Synthetic extends EmiFavorite {
        public Synthetic(EmiIngredient stack, EmiRecipe recipe) {
            super(stack, recipe);
        }
    }

    /** An entry that EMI shows for what the player can craft now. */
    public static class Craftable extends EmiFavorite {
        public Craftable(EmiIngredient stack, EmiRecipe recipe) {
            super(stack, recipe);
        }
    }
}
