/*
 * Tests CollectionStore against the shared config directory and EMI's static favorites list. Every
 * test first calls start, which clears both config files, resets CollectionStore's private loaded
 * and active fields by reflection and reloads EMI. Tests then call CollectionStore directly and
 * check the collection list, the active index, EMI's live favorites and the files written. State
 * is static and shared, so a test that skips start sees what the previous test left behind.
 */
package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.runtime.EmiFavorite;
import dev.emi.emi.runtime.EmiFavorites;
import dev.emi.emi.runtime.EmiReloadManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class CollectionStoreTest {
    /**
     * Both emi.json and emicollections.json live in this one directory, so start deletes them both
     * before each test.
     */
    private static final Path DIR = FMLPaths.CONFIGDIR.get();
    /**
     * Three collections A, B and C with A active, and only B holding a favorite, dirt. Tests make
     * variants by replacing "active":0.
     */
    static final String ABC = "{\"active\":0,\"collections\":[{\"name\":\"A\"},{\"name\":\"B\",\"favorites\":[{\"stack\":\"item:minecraft:dirt\"}]},{\"name\":\"C\"}]}";

    /** A fresh start with the stored file given (or none), and EMI loaded with no favorites. */
    static void start(String stored) throws Exception {
        Files.createDirectories(DIR);
        // Deleting the files means that a null argument really tests the defaults used when no
        // file exists.
        Files.deleteIfExists(DIR.resolve("emi.json"));
        Files.deleteIfExists(DIR.resolve("emicollections.json"));
        if (stored != null) Files.writeString(DIR.resolve("emicollections.json"), stored);
        // The fields are static, so set takes null as the target. The (Object) casts make the
        // ternary box false for loaded and 0 for active instead of unboxing to a shared primitive
        // type.
        for (String name : List.of("loaded", "active")) {
            Field field = CollectionStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("loaded") ? (Object) false : (Object) 0);
        }
        // Clearing EMI's list before the reload keeps favorites from an earlier test out of the
        // active collection.
        EmiFavorites.favorites.clear();
        EmiReloadManager.reload();
    }

    static EmiStack stack(String path) {
        // ResourceLocation.parse gives a bare path such as "stone" the minecraft namespace, so
        // stack("stone") is one minecraft:stone.
        return EmiStack.of(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(path)), 1));
    }

    private static String names() {
        // Joins names in list order, for example "A,B,C" for the ABC file.
        return String.join(",", CollectionStore.all().stream().map(c -> c.name).toList());
    }

    @Test
    void switchSavesTheLiveListIntoTheCollectionItLeaves() throws Exception {
        start(ABC);
        // Stone goes into EMI's live list while A is active, and A's stored favorites are still
        // empty.
        EmiFavorites.addFavorite(stack("stone"), null);
        CollectionStore.switchTo(1);
        // Switching stored the live stone into A, the collection it left, and not into B.
        assertEquals("[{\"stack\":\"item:minecraft:stone\"}]", CollectionStore.all().get(0).favorites.toString());
        // EMI now holds B's dirt, and the next line shows the switch also wrote emi.json.
        assertEquals("[{\"stack\":\"item:minecraft:dirt\"}]", EmiFavorites.save().toString());
        assertTrue(Files.readString(DIR.resolve("emi.json")).contains("dirt"));
    }

    @Test
    void deleteKeepsTheActiveCollectionAndClearsTheLastOne() throws Exception {
        // C, at index 2, starts active. After delete(0) removes A, C sits at index 1 and must
        // still be the active one.
        start(ABC.replace("\"active\":0", "\"active\":2"));
        CollectionStore.delete(0);
        assertEquals("B,C", names());
        assertEquals("C", CollectionStore.active().name);
        // Deleting the active one switches to its neighbour first.
        CollectionStore.delete(1);
        assertEquals("B", CollectionStore.active().name);
        // The one favorite is B's dirt, loaded into EMI when B became active.
        assertEquals(1, EmiFavorites.favorites.size());
        CollectionStore.delete(0);
        // Deleting the only collection leaves it in place, under the same name, but empties it, as
        // the next two checks show.
        assertEquals("B", names());
        assertTrue(EmiFavorites.favorites.isEmpty());
        assertEquals(0, CollectionStore.active().size());
        // While EMI reloads, deleting the active one still moves active to its neighbour.
        start(ABC.replace("\"active\":0", "\"active\":2"));
        // Sets EMI's private loaded flag to false, so the delete below runs as if EMI were
        // mid-reload. The flag is restored right after, because later tests share it.
        Field loaded = EmiReloadManager.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        CollectionStore.delete(2);
        loaded.set(null, true);
        assertEquals("B", CollectionStore.active().name);
    }

    @Test
    void moveKeepsTheActiveCollection() throws Exception {
        start(ABC.replace("\"active\":0", "\"active\":1"));
        // A and B trade places, and active follows B to index 0, so the active collection is
        // tracked by identity, not by index.
        CollectionStore.move(0, 1);
        assertEquals("B,A,C", names());
        assertEquals("B", CollectionStore.active().name);
        CollectionStore.move(0, 1);
        assertEquals("A,B,C", names());
        assertEquals("B", CollectionStore.active().name);
        // With the list back to A,B,C, move(2, 1) leaves the order unchanged, as asserted below.
        CollectionStore.move(2, 1);
        assertEquals("A,B,C", names());
    }

    @Test
    void uniqueNameIgnoresCase() throws Exception {
        start(null);
        // With no stored file the store holds a single collection named Favorites.
        assertEquals("Favorites", names());
        // "favorites" clashes with "Favorites" regardless of case, so " (2)" is appended while the
        // caller's casing is kept.
        assertEquals("favorites (2)", CollectionStore.uniqueName("favorites"));
        // create runs the name through the same check, storing "FAVORITES (2)".
        CollectionStore.create("FAVORITES");
        assertEquals("Favorites,FAVORITES (2)", names());
        assertEquals("Other", CollectionStore.uniqueName("Other"));
    }

    @Test
    void addToCopiesOrMovesWithItsGoalAndNeverTwice() throws Exception {
        start(ABC);
        EmiFavorites.addFavorite(stack("stone"), null);
        EmiFavorite stone = EmiFavorites.favorites.get(0);
        Goals.set(stone, 5);
        // Copying the same card twice still yields one entry in C, and addTo reports true both
        // times.
        assertTrue(CollectionStore.addTo(2, stone, false));
        assertTrue(CollectionStore.addTo(2, stone, false));
        CollectionStore.Collection c = CollectionStore.all().get(2);
        assertEquals("[{\"stack\":\"item:minecraft:stone\"}]", c.favorites.toString());
        // Goals are keyed by the serialized stack's JSON text, quotes included.
        assertEquals(5L, c.goals.get("\"item:minecraft:stone\""));
        // A copy leaves the live list in the active collection untouched.
        assertEquals(1, EmiFavorites.favorites.size());
        // A move takes the card and its goal out of the active collection.
        assertTrue(CollectionStore.addTo(1, stone, true));
        assertTrue(EmiFavorites.favorites.isEmpty());
        assertTrue(CollectionStore.active().goals.isEmpty());
        assertEquals(5L, CollectionStore.all().get(1).goals.get("\"item:minecraft:stone\""));
        // A stack from the index lands in EMI when the target is the active collection.
        assertTrue(CollectionStore.addTo(0, stack("dirt"), true));
        // Collection 0 is the active one, so the stack goes straight into EMI's live list.
        assertEquals("[{\"stack\":\"item:minecraft:dirt\"}]", EmiFavorites.save().toString());
        // An index past the end and an empty stack are both refused with false.
        assertFalse(CollectionStore.addTo(5, stack("dirt"), false));
        assertFalse(CollectionStore.addTo(1, EmiStack.EMPTY, false));
    }

    @Test
    void importTakesThreeShapesAndRefusesOthers() throws Exception {
        start(null);
        // The export shape, a collections array, adds two. The lower-case "x" clashes with "X" and
        // becomes "x (2)".
        assertEquals(2, CollectionStore.importText("{\"collections\":[{\"name\":\"X\"},{\"name\":\"x\"}]}"));
        // A single collection object counts as one. Its name clashes with the default, giving
        // "Favorites (2)".
        assertEquals(1, CollectionStore.importText("{\"name\":\"Favorites\",\"favorites\":[]}"));
        // A bare favorites array is taken after trimming the spaces and becomes a collection named
        // "Imported".
        assertEquals(1, CollectionStore.importText(" [{\"stack\":\"item:minecraft:stone\"}] "));
        assertEquals("Favorites,X,x (2),Favorites (2),Imported", names());
        // Index 4 is "Imported", holding the one stone.
        assertEquals(1, CollectionStore.all().get(4).size());
        // Broken JSON, an object with neither shape, a bare number and a collections array holding
        // a non-object all return -1.
        for (String bad : List.of("not json {", "{}", "42", "{\"collections\":[1]}")) {
            assertEquals(-1, CollectionStore.importText(bad), bad);
        }
        // Refused imports add nothing, so the count stays at five.
        assertEquals(5, CollectionStore.all().size());
    }

    @Test
    void storedCollectionsReadBothColourFormsAndDropBadGoals() throws Exception {
        // Active 7 is beyond the four collections, and goal a is the only value that is a positive
        // number.
        start("{\"active\":7,\"collections\":[{\"name\":\"A\",\"color\":\"#43A047\",\"goals\":{\"a\":5,\"b\":0,\"c\":-2,\"d\":\"x\"}},"
                + "{\"color\":255},{\"name\":\"C\",\"color\":-16711936},{\"name\":\"D\",\"color\":\"red\"}]}");
        List<CollectionStore.Collection> all = CollectionStore.all();
        // The "#43A047" string is read as hex.
        assertEquals(0x43A047, all.get(0).color);
        // b (0), c (-2) and d (text) are dropped, leaving only a=5.
        assertEquals("{a=5}", all.get(0).goals.toString());
        // A collection without a name is given "Collection".
        assertEquals("Collection", all.get(1).name);
        assertEquals(255, all.get(1).color);
        // -16711936 is 0xFF00FF00 as a signed int; the alpha byte is cut off, leaving 0x00FF00.
        assertEquals(0x00FF00, all.get(2).color);
        // "red" is not a readable colour, so palette entry 6 is used.
        assertEquals(CollectionStore.PALETTE[6], all.get(3).color);
        // A stored active index past the end is clamped.
        assertEquals(3, CollectionStore.activeIndex());
    }

    @Test
    void unreadableFileLeavesTheDefaults() throws Exception {
        start("not json {");
        // A file that does not parse leaves the single default collection active at 0.
        assertEquals("Favorites", names());
        assertEquals(0, CollectionStore.activeIndex());
    }

    @Test
    void notesAreStrippedAndBlankOnesRemoved() throws Exception {
        start(null);
        // The note is stripped of surrounding spaces and the newline before being stored.
        CollectionStore.setNote("minecraft:stone", "  Smelt first \n");
        assertEquals("Smelt first", CollectionStore.getNote("minecraft:stone"));
        // The note is written to emicollections.json at once, under notes keyed by item id.
        assertEquals("Smelt first", JsonParser.parseString(Files.readString(DIR.resolve("emicollections.json")))
                .getAsJsonObject().getAsJsonObject("notes").get("minecraft:stone").getAsString());
        // A note made only of whitespace removes the entry, so getNote gives null.
        CollectionStore.setNote("minecraft:stone", " \n ");
        assertNull(CollectionStore.getNote("minecraft:stone"));
    }
}
