package com.selrerix.feature.crafting.brewing_stand;

import static com.selrerix.Game.lines;
import static com.selrerix.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A new user at a brewing stand with no fuel, holding three awkward potions, three sugar and a blaze
 * powder: the guide opens beside the stand, shows ghosts once the blaze powder is gone, places the
 * first brew of the swiftness family with a new one, which the stand burns as fuel and brews, places
 * a second brew on that fuel, and narrows its list by search and by the filter slot.
 */
class BrewingGuideSessionTest {
    /** The grid's potion icons of one frame (stratum s2 is the panel). */
    private static List<String> gridItems(String frame) {
        return lines(frame, "item [1 minecraft:").stream().filter(line -> line.endsWith("s2")).toList();
    }

    @Test
    void theGuidePlacesABrewAndNarrowsItsList() {
        run("give potion 1 potion=minecraft:awkward", "give potion 1 potion=minecraft:awkward",
                "give potion 1 potion=minecraft:awkward", "give sugar 3", "give blaze_powder 1", "open brewing");

        // Slot x minus left: 56 for bottle 0 and 17 for the fuel slot while closed, 18 more while open.
        String closed = run("render container[");
        assertTrue(closed.contains("left=152") && closed.contains("slot 0 container[0] @208,103")
                && closed.contains("slot 4 container[4] @169,69"), closed);
        run("click 160 105");
        String opened = run("render");
        assertTrue(opened.contains("left=229") && opened.contains("slot 0 container[0] @303,103")
                && opened.contains("slot 4 container[4] @264,69"), opened);
        assertTrue(opened.contains("blit minecraft:textures/gui/recipe_book.png @74,52"), "the panel is drawn");
        // The Ability tab: swiftness in a green cell, mundane (no water bottle) in a red one.
        assertTrue(opened.contains("item [1 minecraft:potion [minecraft:swiftness]] @131,85 s2")
                && opened.contains("fill @129,83 19x19 #FF228A44 s2"), opened);
        assertTrue(opened.contains("fill @108,83 19x19 #FF8A2222 s2"), opened);
        run("click 235 105");
        String closedAgain = run("render");
        assertTrue(closedAgain.contains("slot 0 container[0] @208,103") && !closedAgain.contains("recipe_book.png"), closedAgain);
        run("click 160 105");

        // Throw the blaze powder away: with no fuel either, the regular route becomes ghosts.
        run("move 309 195", "key q", "click 135 90", "click 103 100");
        String forms = run("render");
        for (String form : List.of("potion [minecraft:swiftness]", "splash_potion [minecraft:swiftness]",
                "lingering_potion [minecraft:strong_swiftness]", "potion [minecraft:long_swiftness]")) {
            assertTrue(forms.contains("item [1 minecraft:" + form + "]"), form);
        }
        assertEquals(List.of("fake-item [1 minecraft:potion [minecraft:awkward]] @326,110 s2",
                "fake-item [1 minecraft:sugar] @326,69 s2", "fake-item [1 minecraft:blaze_powder] @264,69 s2"),
                lines(forms, "fake-item"));

        // With a new blaze powder the route is placed; the stand burns the powder as fuel and brews.
        run("give blaze_powder 1", "click 103 100", "wait 300");
        assertEquals("""
                inventory (server):
                  3: 2 minecraft:sugar
                cursor: empty
                menu: BrewingStandMenu 1
                  menu slot 0: 1 minecraft:potion [minecraft:awkward]
                  menu slot 1: 1 minecraft:potion [minecraft:awkward]
                  menu slot 2: 1 minecraft:potion [minecraft:awkward]
                  menu slot 3: 1 minecraft:sugar
                dropped: 1 minecraft:blaze_powder
                """, run("inv"));
        // The fuel bar, the progress and the bubbles are drawn 18 pixels to the right while the guide is open.
        // The bubbles step through seven heights with the brewing ticks and none are shifted at height 0,
        // so while the stand's own bubbles are 12x0 a little more time passes before the frame is checked.
        String brewing = run("render brewing_stand/");
        for (int i = 0; i < 20 && brewing.contains("bubbles @292,95 12x0"); i++) brewing = run("wait 50", "render brewing_stand/");
        assertTrue(brewing.contains("fuel_length @307,96 18x4") && brewing.contains("brew_progress @344,68")
                && brewing.contains("bubbles @310,"), brewing);
        String brewed = "";
        for (int i = 0; i < 60 && !brewed.contains("menu slot 2: 1 minecraft:potion [minecraft:swiftness]"); i++) brewed = run("wait 200", "inv");
        assertTrue(brewed.contains("menu slot 0: 1 minecraft:potion [minecraft:swiftness]\n  menu slot 1: 1 minecraft:potion [minecraft:swiftness]\n"
                + "  menu slot 2: 1 minecraft:potion [minecraft:swiftness]\ndropped"), "400 ticks later the sugar is used up: " + brewed);

        // Take the brew out: with the stand's fuel left, the route neither needs nor shows a blaze powder.
        run("click 304 104 left shift", "click 327 111 left shift", "click 350 104 left shift", "click 103 100");
        assertEquals(List.of("fake-item [1 minecraft:potion [minecraft:awkward]] @326,110 s2", "fake-item [1 minecraft:sugar] @326,69 s2"),
                lines(run("render fake-item"), "fake-item"));
        run("give potion 3 potion=minecraft:awkward");
        assertTrue(run("render 19x19").contains("fill @97,94 19x19 #FF228A44"), "the route is brewable with no blaze powder at hand");
        run("click 103 100");
        assertEquals("""
                inventory (server):
                  3: 1 minecraft:sugar
                  6: 1 minecraft:potion [minecraft:swiftness]
                  7: 1 minecraft:potion [minecraft:swiftness]
                  8: 1 minecraft:potion [minecraft:swiftness]
                cursor: empty
                menu: BrewingStandMenu 1
                  menu slot 0: 1 minecraft:potion [minecraft:awkward]
                  menu slot 1: 1 minecraft:potion [minecraft:awkward]
                  menu slot 2: 1 minecraft:potion [minecraft:awkward]
                  menu slot 3: 1 minecraft:sugar
                dropped: 1 minecraft:blaze_powder
                """, run("inv"));
        assertEquals(List.of(), lines(run("render fake-item"), "fake-item"));
        // Once the guide is closed, the stand's bars are drawn in their own place.
        run("click 235 105", "wait 300");
        String closedBrewing = run("render brewing_stand/");
        assertTrue(closedBrewing.contains("fuel_length @212,96 17x4") && closedBrewing.contains("brew_progress @249,68")
                && closedBrewing.contains("bubbles @215,"), closedBrewing);
        run("click 160 105");

        // Each letter is a key press before its character: the "e" must not reach the screen as the
        // inventory key. The caret moved back inside the text stays there from frame to frame.
        run("click 120 70", "type wter", "key left", "key left", "key left", "type a");
        assertEquals(List.of("item [1 minecraft:potion [minecraft:awkward]] @89,85 s2", "item [1 minecraft:potion [minecraft:mundane]] @110,85 s2",
                "item [1 minecraft:splash_potion [minecraft:water]] @131,85 s2", "item [1 minecraft:potion [minecraft:thick]] @152,85 s2"),
                gridItems(run("render")), "the brews made from water");
        run("key right", "key right", "key right", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace");
        assertEquals(5, gridItems(run("render")).size(), "the cleared search lists the whole tab");

        run("click 292 195", "click 240 88", "click 292 195");
        String filtered = run("render");
        assertTrue(filtered.contains("item [1 minecraft:sugar] @235,84 s1"), "sugar sits in the filter slot");
        assertEquals(List.of("item [1 minecraft:potion [minecraft:mundane]] @89,85 s2",
                "item [1 minecraft:potion [minecraft:swiftness]] @110,85 s2"), gridItems(filtered));

        run("click 346 195", "click 240 88");
        String refused = run("render");
        assertTrue(refused.contains("tooltip \"Only brewing ingredients can be placed here\""), refused);
        assertTrue(refused.contains("item [1 minecraft:sugar] @235,84 s1"), "the filter keeps the sugar");
        assertEquals(2, gridItems(refused).size(), refused);
        assertFalse(run("inv").contains("cursor: empty"), "the potion stays on the cursor");
        assertTrue(run("click 120 70", "key escape", "render").contains("no screen is open"), "Escape leaves the search and closes");
    }
}
