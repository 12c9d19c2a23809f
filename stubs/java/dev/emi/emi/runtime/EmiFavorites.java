// Stand-in for EMI's EmiFavorites: the one live list of favorites, saved as JSON entries {"stack": ...}.
package dev.emi.emi.runtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.serializer.EmiIngredientSerializer;

import java.util.ArrayList;
import java.util.List;

public final class EmiFavorites {
    public static final List<EmiFavorite> favorites = new ArrayList<>();

    private EmiFavorites() {
    }

    /** Stars the stack unless it is already starred, and keeps it in EMI's data. */
    public static void addFavorite(EmiIngredient stack, EmiRecipe recipe) {
        for (EmiFavorite favorite : favorites) {
            if (favorite.getStack().equals(stack) && favorite.getRecipe() == recipe) return;
        }
        favorites.add(new EmiFavorite(stack, recipe));
        EmiPersistentData.save();
    }

    public static JsonArray save() {
        JsonArray array = new JsonArray();
        for (EmiFavorite favorite : favorites) {
            JsonElement stack = EmiIngredientSerializer.getSerialized(favorite.getStack());
            if (stack == null) continue;
            JsonObject entry = new JsonObject();
            entry.add("stack", stack);
            if (favorite.getRecipe() != null) entry.addProperty("recipe", favorite.getRecipe().getId().toString());
            array.add(entry);
        }
        return array;
    }

    /** Replaces the live list. The stand-in has no recipes, so a stored recipe id is not resolved. */
    public static void load(JsonArray array) {
        favorites.clear();
        for (JsonElement el : array) {
            if (!el.isJsonObject() || !el.getAsJsonObject().has("stack")) continue;
            EmiIngredient stack = EmiIngredientSerializer.getDeserialized(el.getAsJsonObject().get("stack"));
            if (!stack.isEmpty()) favorites.add(new EmiFavorite(stack, null));
        }
    }
}
