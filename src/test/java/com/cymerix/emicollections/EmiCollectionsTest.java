/*
 * Checks how EmiCollections.wrap splits text into lines of a given width.
 */
package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class EmiCollectionsTest {
    @Test
    void wrapBreaksAtWordsAndKeepsLongWordsAndBlankLines() {
        // "hello big" has 9 characters, and adding " world" would make 15, more than 10.
        assertEquals(List.of("hello big", "world"), EmiCollections.wrap("hello big world", 10));
        // A word longer than the width goes on its own line unbroken, and an empty line stays as
        // "".
        assertEquals(List.of("a", "unbreakable", "b"), EmiCollections.wrap("a unbreakable b", 5));
        assertEquals(List.of("one", "", "two"), EmiCollections.wrap("one\n\ntwo", 10));
    }
}
