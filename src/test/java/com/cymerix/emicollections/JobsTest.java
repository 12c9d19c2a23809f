/*
 * Runs whole player sessions against the mod in a separate JVM through StandInClient. Each test
 * writes emi.json and emicollections.json into its own temporary config directory and plays a
 * script of commands such as open, click, move, key, scroll, type and frame. It then checks the
 * printed lines, which are text, stack and tooltip lines with coordinates plus mod, key and
 * clipboard lines, and reads the saved emicollections.json back.
 */
package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the stand-in start as a player plays it. */
class JobsTest {
    /** Two collections; A is active and holds stone, B holds dirt. */
    private static final String TWO = "{\"active\":0,\"collections\":[{\"name\":\"A\",\"favorites\":[{\"stack\":\"item:minecraft:stone\"}]},"
            + "{\"name\":\"B\",\"favorites\":[{\"stack\":\"item:minecraft:dirt\"}]}]}";
    /**
     * An emi.json whose only favorite is stone.
     */
    private static final String STONE = "{\"favorites\":[{\"stack\":\"item:minecraft:stone\"}]}";

    /**
     * JUnit makes a new directory for each test, so sessions in different tests share no files.
     */
    @TempDir
    Path config;
    private StandInClient client;

    @BeforeEach
    void setUp() {
        // A new client for each test, bound to that test's directory.
        client = new StandInClient(config);
    }

    private JsonObject collection(int index) throws Exception {
        // Reads the collection at index from the saved file, so it fails if nothing was saved.
        return client.stored().getAsJsonArray("collections").get(index).getAsJsonObject();
    }

    @Test
    void startRegistersTheKeysAndAppliesTheMixin() throws Exception {
        String out = client.play("open", "frame");
        assertTrue(out.contains("mod com.cymerix.emicollections.EmiCollections"));
        // Default bindings are N for a note, ] and [ to cycle, and none for the manager.
        assertTrue(out.contains("key key.emicollections.note N\nkey key.emicollections.next ]\n"
                + "key key.emicollections.previous [\nkey key.emicollections.manager unbound"));
        // The mixin replaces the favorites' page header with the collection label.
        assertTrue(out.contains("text 57 9 \"Favorites\""));
        // The 1/1 page counter must be gone from where the page header was drawn.
        assertFalse(out.contains("text 67 12 \"1/1\""));
    }

    @Test
    void headerShowsTheCutNamePagesAndHint() throws Exception {
        StringBuilder favorites = new StringBuilder();
        // 33 favorites, enough to give the panel two pages.
        for (String id : "stone granite diorite andesite dirt grass_block cobblestone sand gravel glass oak_log spruce_log birch_log oak_planks spruce_planks birch_planks stick torch chest crafting_table furnace coal charcoal iron_ingot gold_ingot copper_ingot diamond emerald lapis_lazuli redstone quartz string feather".split(" ")) {
            // A comma goes before every entry except the first.
            favorites.append(favorites.length() > 0 ? "," : "").append("{\"stack\":\"item:minecraft:").append(id).append("\"}");
        }
        client.write("emi.json", "{\"favorites\":[" + favorites + "]}");
        client.write("emicollections.json", "{\"collections\":[{\"name\":\"Building Blocks\"}]}");
        // Hovering 700 ms on the label brings up the tooltip, and scrolling down over the
        // favorites turns to page 2.
        String out = client.play("open", "move 60 10", "sleep 700", "frame", "scroll 20 50 -1", "frame");
        // The long name is cut with an ellipsis to fit next to the page counter.
        assertTrue(out.contains("\"Buildi…\""));
        assertTrue(out.contains("\" 1/2\""));
        assertTrue(out.contains("\" 2/2\""));
        assertTrue(out.contains("tooltip 60 35 \"Building Blocks\" \"Click: choose a collection\""));
    }

    @Test
    void popupListsAndSwitches() throws Exception {
        client.write("emicollections.json", TWO);
        client.write("emi.json", STONE);
        // Clicking the label at 85, 10 opens the list, and the click at 100, 45 is B's row.
        String out = client.play("open", "click 85 10", "frame", "click 100 45", "frame");
        // The active collection is listed in white, the others in grey.
        assertTrue(out.contains("\"A\" #FFFFFF") && out.contains("\"B\" #C8C8C8"));
        assertTrue(out.contains("\"+ New\"") && out.contains("\"≡ Manage\""));
        // After the switch, the last frame draws B's dirt in the first favorite slot.
        assertTrue(out.substring(out.lastIndexOf("frame")).contains("stack 5 25 minecraft:dirt\ntext 395 12"));
        assertEquals(1, client.stored().get("active").getAsInt());
        // Switching away saved A's live stone into A.
        assertEquals("item:minecraft:stone", collection(0).getAsJsonArray("favorites").get(0).getAsJsonObject().get("stack").getAsString());
    }

    @Test
    void wheelAndBracketsCycle() throws Exception {
        client.write("emicollections.json", "{\"collections\":[{\"name\":\"A\"},{\"name\":\"B\"},{\"name\":\"C\"}]}");
        // ] goes to B, a downward scroll on the label goes to C, and two [ presses go back through
        // B to A.
        String out = client.play("open", "key ]", "frame", "scroll 85 10 -1", "frame", "key [", "key [", "frame");
        // Checks that B, C and A appear in that order in the output.
        assertTrue(out.matches("(?s).*\"B\".*\"C\".*\"A\".*"));
        assertEquals(0, client.stored().get("active").getAsInt());
    }

    @Test
    void dragOntoTheLabelMovesTheFavoriteAndItsGoal() throws Exception {
        // A's favorites are replaced by a goal of 8 for stone, so stone exists only in emi.json's
        // live list.
        client.write("emicollections.json", TWO.replace("\"favorites\":[{\"stack\":\"item:minecraft:stone\"}]",
                "\"goals\":{\"\\\"item:minecraft:stone\\\"\":8}"));
        client.write("emi.json", STONE);
        // Presses on the favorite at 10, 30, drags it onto the label and releases over a row of
        // the list that opens.
        String out = client.play("open", "press 10 30", "move 85 10", "move 100 60", "frame", "release 100 60");
        assertTrue(out.contains("\"Drop to move (Ctrl: copy)\""));
        // A is left empty and its goals key is gone.
        assertEquals(0, collection(0).getAsJsonArray("favorites").size());
        assertFalse(collection(0).has("goals"));
        // Stone is added after B's existing dirt, and its goal of 8 goes with it.
        assertEquals("[{\"stack\":\"item:minecraft:dirt\"},{\"stack\":\"item:minecraft:stone\"}]", collection(1).get("favorites").toString());
        assertEquals(8, collection(1).getAsJsonObject("goals").get("\"item:minecraft:stone\"").getAsInt());
    }

    @Test
    void wheelWithModifiersSetsAGoalShownOnTheFavorite() throws Exception {
        client.write("emi.json", STONE);
        // Holding 20 stone, Ctrl+Shift up gives 64, Shift down gives 48 and Ctrl up gives 49.
        String out = client.play("give stone 20", "open", "hold ctrl+shift", "scroll 10 30 1", "hold shift",
                "scroll 10 30 -1", "hold ctrl", "scroll 10 30 1", "hold none", "frame");
        // The goal is drawn on the favorite in yellow.
        assertTrue(out.contains("text 10 34 \"49\" #FFFF55"));
        // Missing is 49 - 20 = 29.
        assertTrue(out.contains("tooltip 10 30 \"Stone\" \"Goal: 49 (have 20)\" \"Missing 29\""));
        assertEquals(49, collection(0).getAsJsonObject("goals").get("\"item:minecraft:stone\"").getAsInt());
    }

    @Test
    void noteKeyEditsTheNoteShownInTheTooltip() throws Exception {
        // Hovers the index entry at 340, 30, opens the note editor with N, types, then clicks at
        // 150, 200.
        String out = client.play("open", "move 340 30", "key n", "type Smelt it first, then craft the slabs from it.",
                "click 150 200", "move 340 30", "frame");
        // The tooltip wraps the note into indented lines below the ✎ Note heading.
        assertTrue(out.contains("tooltip 340 30 \"Stone\" \"✎ Note\" \"  Smelt it first, then craft the slabs\" \"  from it.\""));
        assertEquals("Smelt it first, then craft the slabs from it.", client.stored().getAsJsonObject("notes").get("minecraft:stone").getAsString());
    }

    @Test
    void managerKeyOpensTheManagerToRenameRecolourAndExport() throws Exception {
        // The manager key starts unbound, so the script binds it to m first. Backspace and "s"
        // bring the name back to "Favorites".
        String out = client.play("bind key.emicollections.manager m", "open", "key m", "click 300 45", "key backspace",
                "type s", "key enter", "click 205 65", "click 250 150", "clip", "click 300 250", "frame");
        // The clipboard holds an export that starts with "emicollections":1.
        assertTrue(out.contains("clipboard {\"emicollections\":1,\"collections\":[{\"name\":\"Favorites\""));
        assertEquals("Favorites", collection(0).get("name").getAsString());
        // The colour is saved as a hex string.
        assertEquals("#E53935", collection(0).get("color").getAsString());
        // The last frame is the inventory again, so the manager was closed.
        assertTrue(out.contains("frame \"Inventory\""));
    }

    @Test
    void iconPickerSearchesAndPicks() throws Exception {
        // Clicking 205, 85 in the manager opens the icon picker, and "diam" narrows it to diamond.
        String out = client.play("bind key.emicollections.manager m", "open", "key m", "click 205 85", "type diam", "frame", "click 65 65");
        assertTrue(out.contains("\"Icon for Favorites\""));
        assertTrue(out.contains("text 60 48 \"1\" #909090\nstack 61 61 minecraft:diamond"));
        // The icon is saved as the serialized stack text.
        assertEquals("item:minecraft:diamond", collection(0).get("icon").getAsString());
    }

    @Test
    void everythingIsReadBackAtTheNextStart() throws Exception {
        // The first session drags stone from the index at 333, 25 into the favorites, notes it
        // "Hard" and creates a collection from the label list.
        client.play("open", "press 333 25", "move 20 30", "release 20 30", "move 333 25", "key n", "type Hard",
                "click 150 200", "click 60 10", "click 60 48", "key enter", "click 300 250");
        // The second session is a new JVM, so what it shows can only come from the files the first
        // one saved.
        String out = client.play("open", "click 60 10", "move 333 25", "frame");
        assertTrue(out.contains("stack 5 25 minecraft:stone"));
        // The list opened by the label click shows both collections.
        assertTrue(out.contains("text 70 27 \"Favorites\"") && out.contains("text 70 45 \"New Collection\""));
        assertTrue(out.contains("\"Stone\" \"✎ Note\" \"  Hard\""));
    }
}
