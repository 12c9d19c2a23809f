package com.cymerix.emicollections;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.serializer.EmiIngredientSerializer;
import dev.emi.emi.config.SidebarType;
import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.runtime.EmiPersistentData;
import dev.emi.emi.runtime.EmiReloadManager;
import dev.emi.emi.screen.EmiScreenManager;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Owns the lifecycle of collections and bridges them to EMI's real favorite
 * list. EMI keeps its favorites in one global list; we save that list into the
 * active collection and swap the collections in and out around it.
 */
public final class CollectionStore {

	/** Accent colors assigned to new collections. */
	public static final int[] PALETTE = {
			0xE53935, 0xFB8C00, 0xFDD835, 0x7CB342, 0x43A047,
			0x00ACC1, 0x1E88E5, 0x3949AB, 0x8E24AA, 0xD81B60,
			0x6D4C41, 0x9E9E9E, 0xFFFFFF
	};

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("emicollections.json");

	public static final class Collection {
		public String name;
		public int color;
		/** Optional one-off icon override; null means "use first favorite". */
		public JsonElement icon;
		public JsonArray favorites = new JsonArray();
		/** Collection-scoped crafting goals: serialized stack (toString) -> amount. */
		public final Map<String, Long> goals = new LinkedHashMap<>();

		private EmiIngredient iconCache;
		private boolean iconCached;

		public Collection(String name, int color) {
			this.name = name;
			this.color = color;
		}

		/** Cached so the tab bar can draw without deserializing icons per frame. */
		public EmiIngredient getIcon() {
			if (!this.iconCached) {
				// The flag is set before work starts, so an empty or failed icon is also cached
				// until invalidate() is called.
				this.iconCached = true;
				this.iconCache = EmiStack.EMPTY;
				try {
					if (this.icon == null) {
						// While this collection is active, its real favorites live in EMI, and the
						// stored array may be stale.
						JsonArray favs = this == CollectionStore.active() && EmiReloadManager.isLoaded()
								? EmiFavorites.save() : this.favorites;
						// skip entries that aren't stack objects or that
						// deserialize to an empty ingredient
						for (JsonElement el : favs) {
							if (!el.isJsonObject() || !el.getAsJsonObject().has("stack")) {
								continue;
							}
							EmiIngredient ing = EmiIngredientSerializer.getDeserialized(el.getAsJsonObject().get("stack"));
							if (!ing.isEmpty()) {
								this.iconCache = ing;
								break;
							}
						}
					} else {
						this.iconCache = EmiIngredientSerializer.getDeserialized(this.icon);
					}
				} catch (Exception e) {
					this.iconCache = EmiStack.EMPTY;
				}
			}
			return this.iconCache;
		}

		public void invalidate() {
			this.iconCached = false;
		}

		public int size() {
			if (this == CollectionStore.active() && EmiReloadManager.isLoaded()) {
				return EmiFavorites.favorites.size();
			}
			return this.favorites.size();
		}

		/**
		 * When live is true, the active collection's favorites are read straight from EMI. save()
		 * passes false because snapshotActive has already copied them.
		 */
		JsonObject toJson(boolean live) {
			JsonObject o = new JsonObject();
			o.addProperty("name", this.name);
			// Only RGB is stored, for example 0x43A047 becomes "#43A047". fromJson accepts this
			// form or a plain number.
			o.addProperty("color", String.format("#%06X", this.color & 0xFFFFFF));
			if (this.icon != null) {
				o.add("icon", this.icon);
			}
			o.add("favorites", live && this == CollectionStore.active() && EmiReloadManager.isLoaded()
					? EmiFavorites.save() : this.favorites);
			if (!this.goals.isEmpty()) {
				JsonObject g = new JsonObject();
				this.goals.forEach(g::addProperty);
				o.add("goals", g);
			}
			return o;
		}

		static Collection fromJson(JsonObject o) {
			String name = o.has("name") ? o.get("name").getAsString() : "Collection";
			int color = PALETTE[6];
			if (o.has("color")) {
				try {
					JsonElement c = o.get("color");
					color = c.getAsJsonPrimitive().isNumber()
							? c.getAsInt()
							: Integer.parseInt(c.getAsString().replace("#", ""), 16);
				} catch (Exception ignored) {
				}
			}
			// Masking drops any alpha byte that was read from the file.
			Collection col = new Collection(name, color & 0xFFFFFF);
			if (o.has("icon") && !o.get("icon").isJsonNull()) {
				col.icon = o.get("icon");
			}
			if (o.has("favorites") && o.get("favorites").isJsonArray()) {
				col.favorites = o.getAsJsonArray("favorites");
			}
			if (o.has("goals") && o.get("goals").isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("goals").entrySet()) {
					try {
						long v = e.getValue().getAsLong();
						// Zero, negative or non-numeric goal amounts are dropped.
						if (v > 0) {
							col.goals.put(e.getKey(), v);
						}
					} catch (Exception ignored) {
					}
				}
			}
			return col;
		}
	}

	private static final List<Collection> collections = new ArrayList<>();
	/** Per-item user notes, keyed by item id. */
	private static final Map<String, String> notes = new LinkedHashMap<>();
	private static int active = 0;
	private static boolean loaded = false;

	private CollectionStore() {
	}

	public static List<Collection> all() {
		ensureLoaded();
		return collections;
	}

	public static int activeIndex() {
		ensureLoaded();
		return active;
	}

	public static Collection active() {
		ensureLoaded();
		return collections.get(active);
	}

	private static void ensureLoaded() {
		if (loaded) {
			return;
		}
		// Set first so a failed or partial read is not retried. Whatever parsed before an
		// exception is kept, and the rest falls back to defaults.
		loaded = true;
		collections.clear();
		notes.clear();
		if (Files.exists(FILE)) {
			try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
				if (root.has("collections")) {
					for (JsonElement el : root.getAsJsonArray("collections")) {
						if (el.isJsonObject()) {
							collections.add(Collection.fromJson(el.getAsJsonObject()));
						}
					}
				}
				if (root.has("active")) {
					active = root.get("active").getAsInt();
				}
				if (root.has("notes")) {
					for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("notes").entrySet()) {
						notes.put(e.getKey(), e.getValue().getAsString());
					}
				}
			} catch (Exception e) {
				EmiCollections.LOGGER.error("Failed to read {}", FILE, e);
			}
		}
		if (collections.isEmpty()) {
			collections.add(new Collection("Favorites", PALETTE[6]));
			active = 0;
		}
		// Clamps a stored active index that no longer fits, for example 5 with only 3 collections
		// becomes 2.
		active = Math.max(0, Math.min(active, collections.size() - 1));
	}

	private static void snapshotActive() {
		if (EmiReloadManager.isLoaded()) {
			collections.get(active).favorites = EmiFavorites.save();
		}
	}

	public static void save() {
		ensureLoaded();
		snapshotActive();
		JsonObject root = new JsonObject();
		root.addProperty("version", 1);
		root.addProperty("active", active);
		JsonArray arr = new JsonArray();
		for (Collection c : collections) {
			arr.add(c.toJson(false));
		}
		root.add("collections", arr);
		JsonObject n = new JsonObject();
		notes.forEach(n::addProperty);
		root.add("notes", n);
		try {
			Files.createDirectories(FILE.getParent());
			// Writing to a sibling temp file and then moving it over means a failed write leaves
			// the previous file intact.
			Path tmp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
			try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
				GSON.toJson(root, w);
			}
			Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			EmiCollections.LOGGER.error("Failed to write {}", FILE, e);
		}
	}

	/**
	 * Switches the active collection, swapping EMI's real favorite list. Saves
	 * even when index == active. Does nothing if the index is out of range or
	 * EMI isn't loaded.
	 */
	public static void switchTo(int index) {
		ensureLoaded();
		if (index < 0 || index >= collections.size() || !EmiReloadManager.isLoaded()) {
			return;
		}
		// Snapshot EMI's live list into the old collection before active changes. Otherwise EMI's
		// favorites would be saved into the newly selected collection.
		if (index != active) {
			snapshotActive();
			collections.get(active).invalidate();
			active = index;
			EmiFavorites.load(collections.get(active).favorites);
			collections.get(active).invalidate();
			// persist EMI's own data with the newly active list and refresh
			// its sidebar immediately
			EmiPersistentData.save();
			refreshSidebar();
		}
		save();
	}

	public static void cycle(int amount) {
		ensureLoaded();
		int n = collections.size();
		if (n > 1) {
			// floorMod wraps in both directions, for example active 0, amount -1, n 3 gives 2.
			switchTo(Math.floorMod(active + amount, n));
		}
	}

	/** Repopulates EMI's favorites sidebar and resets it to the first page. */
	public static void refreshSidebar() {
		EmiScreenManager.repopulatePanels(SidebarType.FAVORITES);
		EmiScreenManager.SidebarPanel panel = EmiScreenManager.getPanelFor(SidebarType.FAVORITES);
		if (panel != null) {
			panel.page = 0;
		}
	}

	public static int create(String name) {
		ensureLoaded();
		// duplicate names get a numbered suffix, as on import
		Collection c = new Collection(uniqueName(name), PALETTE[collections.size() % PALETTE.length]);
		collections.add(c);
		save();
		return collections.size() - 1;
	}

	/** Deletes a collection; the last remaining one is cleared instead of removed. */
	public static void delete(int index) {
		ensureLoaded();
		if (index < 0 || index >= collections.size()) {
			return;
		}
		if (collections.size() == 1) {
			if (EmiReloadManager.isLoaded()) {
				EmiFavorites.favorites.clear();
				EmiPersistentData.save();
				refreshSidebar();
			}
			collections.get(0).favorites = new JsonArray();
			collections.get(0).invalidate();
			save();
			return;
		}
		if (index == active) {
			// The active collection is switched away first so its live favorites are saved before
			// removal. Deleting index 0 while active is 0 switches to 1, removes 0, and the
			// decrement below brings active back to 0. While EMI isn't loaded switchTo does nothing,
			// so active is moved here too.
			int to = index == 0 ? 1 : index - 1;
			switchTo(to);
			active = to;
		}
		collections.remove(index);
		// Indices after the removed one shift down by one, so active must follow to keep naming
		// the same collection.
		if (active > index) {
			active--;
		}
		save();
	}

	public static void move(int index, int dir) {
		ensureLoaded();
		int to = index + dir;
		if (index < 0 || to < 0 || index >= collections.size() || to >= collections.size()) {
			return;
		}
		// This must run before the list is reordered, because snapshotActive looks the collection
		// up by the current active index.
		snapshotActive();
		Collection c = collections.remove(index);
		collections.add(to, c);
		// This keeps active on the same collection for one-step moves (dir of 1 or -1), where the
		// two entries simply trade places.
		if (active == index) {
			active = to;
		} else if (active == to) {
			active = index;
		}
		save();
	}

	/** Returns the first free name like "Foo", "Foo (2)", "Foo (3)", ... */
	public static String uniqueName(String base) {
		String name = base;
		int i = 2;
		while (nameTaken(name)) {
			name = base + " (" + (i++) + ")";
		}
		return name;
	}

	private static boolean nameTaken(String name) {
		for (Collection c : collections) {
			// Case is ignored, so "foo" counts as taken when "Foo" exists.
			if (c.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds (or moves) a dragged stack into the given collection. Dropping onto
	 * the active collection goes through EMI itself (real star).
	 */
	public static boolean addTo(int index, EmiIngredient dragged, boolean move) {
		ensureLoaded();
		if (index < 0 || index >= collections.size() || dragged == null || dragged.isEmpty()
				|| dragged instanceof EmiFavorite.Synthetic) {
			return false;
		}
		EmiIngredient stack = dragged;
		EmiRecipe recipe = null;
		boolean fromActive = false;
		if (dragged instanceof EmiFavorite fav) {
			stack = fav.getStack();
			recipe = fav.getRecipe();
			// Only a favorite present in EMI's current list counts as coming from the active
			// collection.
			fromActive = EmiFavorites.favorites.contains(fav);
		}
		if (index == active) {
			// A stack that is already starred in the active collection is left alone but still
			// reports success.
			if (!fromActive) {
				EmiFavorites.addFavorite(stack, recipe);
				refreshSidebar();
				save();
			}
			return true;
		}
		// inactive collections store serialized favorite entries
		JsonElement ser = EmiIngredientSerializer.getSerialized(stack);
		if (ser == null) {
			return false;
		}
		JsonObject entry = new JsonObject();
		entry.add("stack", ser);
		if (recipe != null && recipe.getId() != null) {
			entry.addProperty("recipe", recipe.getId().toString());
		}
		Collection target = collections.get(index);
		// JSON equality compares the stack and recipe, so an identical entry is not added twice.
		if (!target.favorites.contains(entry)) {
			target.favorites.add(entry);
		}
		target.invalidate();
		// This is the same key format the goals map uses, so a goal set on the active card follows
		// it.
		String goalKey = ser.toString();
		Long goal = collections.get(active).goals.get(goalKey);
		// A goal that already exists on the target is never overwritten.
		if (goal != null && !target.goals.containsKey(goalKey)) {
			target.goals.put(goalKey, goal);
		}
		// Only a drag out of the active collection with move set removes the source. Everything
		// else copies.
		if (move && fromActive) {
			// move = exclusive: drop the card and any goal on it here.
			collections.get(active).goals.remove(goalKey);
			EmiFavorites.favorites.remove(dragged);
			EmiPersistentData.save();
			refreshSidebar();
			collections.get(active).invalidate();
		}
		save();
		return true;
	}

	/** Compact JSON of the given collections for sharing. */
	public static String export(List<Integer> indices) {
		ensureLoaded();
		JsonObject root = new JsonObject();
		root.addProperty("emicollections", 1);
		JsonArray arr = new JsonArray();
		for (int i : indices) {
			if (i >= 0 && i < collections.size()) {
				arr.add(collections.get(i).toJson(true));
			}
		}
		root.add("collections", arr);
		// A separate Gson without pretty printing keeps the shared text on one line.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(root);
	}

	/**
	 * Imports one collection, a bare favorites array or a {collections: [...]}
	 * export. Returns how many were added, or -1 on failure.
	 */
	public static int importText(String text) {
		ensureLoaded();
		try {
			JsonElement el = JsonParser.parseString(text.trim());
			List<JsonObject> found = new ArrayList<>();
			if (el.isJsonObject() && el.getAsJsonObject().has("collections")) {
				for (JsonElement c : el.getAsJsonObject().getAsJsonArray("collections")) {
					if (c.isJsonObject()) {
						found.add(c.getAsJsonObject());
					}
				}
			} else if (el.isJsonObject() && el.getAsJsonObject().has("favorites")) {
				found.add(el.getAsJsonObject());
			} else if (el.isJsonArray()) {
				JsonObject o = new JsonObject();
				o.addProperty("name", "Imported");
				o.add("favorites", el);
				found.add(o);
			}
			if (found.isEmpty()) {
				return -1;
			}
			for (JsonObject o : found) {
				Collection c = Collection.fromJson(o);
				// Each name is made unique before it is added, so collections within one import
				// also avoid clashing with each other.
				c.name = uniqueName(c.name);
				collections.add(c);
			}
			save();
			return found.size();
		} catch (Exception e) {
			return -1;
		}
	}

	/** User note for the given item id, or null if none. */
	public static String getNote(String itemId) {
		ensureLoaded();
		return notes.get(itemId);
	}

	/** Sets or clears (null/blank) a note; persists immediately. */
	public static void setNote(String itemId, String note) {
		ensureLoaded();
		if (note == null || note.isBlank()) {
			notes.remove(itemId);
		} else {
			// Stored notes are stripped. A blank note removes the entry instead.
			notes.put(itemId, note.strip());
		}
		save();
	}
}
