/*
 * Starts the mod as its own process in a new game folder, feeds it five commands and checks the
 * joined output. The checks cover both initializers, every mixin listed under "mixins" and
 * "client" in the mod's mixin config, the named payload ids with their receivers, a few lines of a
 * crafting-screen render, the error for an unknown command and a normal exit.
 */
package com.selrerix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The start command loads the mod as Fabric would: both entrypoints, every mixin, every payload. */
class HostStartTest {
    /**
     * Each id here is checked at the end for a line "serverbound selrerix:<id> (server receiver)";
     * an id left out of this list is not checked at all.
     */
    private static final List<String> SERVERBOUND = List.of("apply_sort_layout_v1", "crafting_grid_clear_request_v1",
            "named_recipe_placement_v1", "brewing_guide_place_v1", "storage_open_v1", "storage_close_v1", "storage_click_v1",
            "storage_drop_v1");
    private static final List<String> CLIENTBOUND = List.of("crafting_grid_clear_ack_v1", "brewing_guide_place_ack_v1", "storage_sync_v1");

    @Test
    void startsTheModAndAnswersCommands() throws Exception {
        // "florb" is no command, so it drives the error path, and "quit" ends the process so that
        // runProcess can read all of its output and append "exit <code>".
        String out = Game.runProcess(Game.newGameDir(), "open crafting", "render", "payloads", "florb", "quit");

        assertTrue(out.contains("SelreRix.onInitialize() entered"), out);
        assertTrue(out.contains("SelreRixClient.onInitializeClient() entered"), out);
        JsonObject config;
        // The mixin config is read from the test classpath, and its entries are names relative to
        // com.selrerix.mixin, so the prefix is added before matching the "[mixin] applied" line.
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/selrerix.mixins.json"), StandardCharsets.UTF_8)) {
            config = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (String side : List.of("mixins", "client")) {
            for (JsonElement mixin : config.getAsJsonArray(side)) {
                assertTrue(out.contains("[mixin] applied com.selrerix.mixin." + mixin.getAsString() + " -> "), mixin + " applied");
            }
        }
        assertTrue(out.contains("[SelreRix/CraftingTableRecipeGuide][DEBUG] init open=false"), "the crafting browser saw the screen open");
        assertTrue(out.contains("slot 1 container[0] @182,69 empty"), "the crafting grid's first slot");
        assertTrue(out.contains("sprite minecraft:recipe_book/button @157,86 20x18"), "the recipe-book button");
        for (String id : SERVERBOUND) assertTrue(out.contains("serverbound selrerix:" + id + " (server receiver)"), id);
        for (String id : CLIENTBOUND) assertTrue(out.contains("clientbound selrerix:" + id + " (client receiver)"), id);
        assertTrue(out.contains("error: unknown command 'florb' (try help)"), out);
        // The output must end with "bye" followed by the "exit 0" line that runProcess appends, so
        // a crash after quit or a nonzero exit code fails the test.
        assertTrue(out.endsWith("bye\nexit 0\n"), "the game ended normally");
    }
}
