/*
 * Renders and drives one tab of a crafting-table recipe browser. It takes every registry item that
 * belongs to the tab and keeps those the player's recipe book can produce with a shaped or
 * shapeless crafting recipe. It then narrows them by search text and an ingredient filter and
 * folds them into named groups shown in a paged 6x5 grid. Each frame and each click rebuild this
 * catalog from the controller's search text, filter stack and craftable-first flag and a fresh
 * inventory scan, then show top-level groups, the subgroups of a nested compound group, or the
 * variants of one group. setBounds must run before the grid or arrows can be hit or drawn in
 * place, and onOpen must supply the client before anything renders. The static tabFor reuses the
 * same tab rules to give any item one default tab.
 */
package com.selrerix.feature.crafting.crafting_table.client.tabs;

import com.selrerix.feature.crafting.crafting_table.RecipePlacementNameContext;
import com.selrerix.feature.crafting.crafting_table.client.CraftingTableBrowserController;
import com.selrerix.feature.crafting.crafting_table.client.ui.CraftingTableTab;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalItemTags;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * One instance serves one tab, and the tab value decides both which items buildOutputs admits and
 * which grouping rules groupKeyFor applies, so the class name does not limit it to building
 * blocks.
 */
public final class BuildingBlocksTabContent implements CraftingTableTabContent {
    // --- Vanilla recipe-book sprites ---
    // The page arrows are fixed-size 12x17 buttons with distinct normal vs highlighted (hover) variants.
    private static final Identifier SPRITE_RECIPE_SLOT_UNCRAFTABLE =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/slot_uncraftable");
    private static final Identifier SPRITE_RECIPE_SLOT_CRAFTABLE =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/slot_craftable");
    // Solid slot tints: green for craftable, red for uncraftable.
    private static final int CRAFTABLE_BORDER = 0xFF228A44;
    private static final int CRAFTABLE_BORDER_SHADOW = 0xFF1B5030;
    private static final int CRAFTABLE_BORDER_HIGHLIGHT = 0xFF4FC276;
    private static final int UNCRAFTABLE_BORDER = 0xFF8A2222;
    private static final int UNCRAFTABLE_BORDER_SHADOW = 0xFF501B1B;
    private static final int UNCRAFTABLE_BORDER_HIGHLIGHT = 0xFFC24F4F;
    /**
     * The interior grey and the outline black are shared by both tints; only the three border
     * shades switch with craftability.
     */
    private static final int SLOT_INTERIOR = 0xFF6A6A6A;
    private static final int SLOT_OUTLINE = 0xFF000000;
    private static final Identifier SPRITE_PAGE_BACK =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/page_backward");
    private static final Identifier SPRITE_PAGE_FWD =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/page_forward");
    private static final Identifier SPRITE_PAGE_BACK_HIGHLIGHTED =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/page_backward_highlighted");
    private static final Identifier SPRITE_PAGE_FWD_HIGHLIGHTED =
        Identifier.fromNamespaceAndPath("minecraft", "recipe_book/page_forward_highlighted");

    // Recipe-book layout: a 6x5 slot grid, with the page arrows in the bottom corners.
    private static final int SLOT_SIZE = 20;
    /**
     * The pitch is one pixel larger than the slot, leaving a 1px gap between slots that
     * getHoveredLocalIndex treats as no slot.
     */
    private static final int SLOT_PITCH = 21;
    private static final int ITEM_SIZE = 16;
    /**
     * (20 - 16) / 2 = 2, so a 16px item sits centred with 2px of border on each side of the 20px
     * slot.
     */
    private static final int ITEM_INSET = (SLOT_SIZE - ITEM_SIZE) / 2;
    private static final int GRID_COLS = 6, GRID_ROWS = 5;
    /**
     * 6 * 5 = 30 entries per page, so page p shows list indices p * 30 through p * 30 + 29.
     */
    private static final int ITEMS_PER_PAGE = GRID_COLS * GRID_ROWS;
    /**
     * Offset of the grid's top-left slot from the frame's top-left corner; render and hit-testing
     * both derive slot positions from these two values.
     */
    private static final int GRID_PAD_X = 13;
    private static final int GRID_PAD_Y = 31;
    // Page arrow size: 12 wide, 17 tall.
    private static final int ARROW_W = 12;
    private static final int ARROW_H = 17;
    private static final int ARROW_PAD_X = 10; // both arrows sit 10px in from the frame sides
    private static final int ARROW_PAD_Y = 12; // both arrows hang 12px above frame bottom
    /**
     * A group slot cycles through its variants, showing each for 1.5 seconds, as computed in
     * rotatingGroupPreview.
     */
    private static final long GROUP_PREVIEW_INTERVAL_MS = 1500L;

    // Block variant families, keyed by their id suffix and listed most-specific-first so e.g.
    // "stained_glass_pane" is matched before "glass_pane" and "fence_gate" before "fence".
    private static final String[][] BLOCK_FAMILIES = {
        {"stained_glass_pane", "Stained Glass Panes"}, {"concrete_powder", "Concrete Powder"},
        {"pressure_plate", "Pressure Plates"},         {"hanging_sign", "Hanging Signs"},
        {"lightning_rod", "Lightning Rods"},           {"copper_chest", "Copper Chests"},
        {"lantern", "Lanterns"},
        {"chain", "Chains"},
        {"bars", "Bars"},
        {"torch", "Torches"},
        {"fence_gate", "Fence Gates"},
        {"shulker_box", "Shulker Boxes"},
        {"glass_pane", "Glass Panes"},
        {"stained_glass", "Stained Glass"},
        {"trapdoor", "Trapdoors"},
        {"terracotta", "Terracotta"},
        {"stairs", "Stairs"},
        {"fence", "Fences"},
        {"slab", "Slabs"},
        {"wall", "Walls"},
        {"door", "Doors"},
        {"button", "Buttons"},
        {"planks", "Planks"},
        {"leaves", "Leaves"},
        {"sapling", "Saplings"},
        {"carpet", "Carpets"},
        {"concrete", "Concrete"},
        {"wool", "Wool"},
        {"candle", "Candles"},
        {"banner", "Banners"},
        {"bundle", "Bundles"},
        {"bed", "Beds"},
        {"shelf", "Shelves"},
        {"sign", "Signs"},
        {"log", "Logs"},
        {"wood", "Wood"},
    };

    /**
     * Tried as id prefixes before the suffix fallback; the first entry followed by an underscore
     * decides the material key, e.g. "diamond_sword" gives "diamond" and "turtle_helmet" gives
     * "turtle".
     */
    private static final String[] EQUIPMENT_MATERIALS = {
        "wooden", "stone", "copper", "iron", "golden", "diamond", "netherite",
        "leather", "chainmail", "turtle", "wolf"
    };
    /**
     * Fallback when no known material prefix matches: an id ending in "_" plus one of these yields
     * everything before that suffix as the material, e.g. "obsidian_pickaxe" would give
     * "obsidian".
     */
    private static final String[] EQUIPMENT_SUFFIXES = {
        "sword", "pickaxe", "axe", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots"
    };

    /**
     * Null while the tab is closed; render returns early and collectRecipeAvailability yields
     * empty sets in that state.
     */
    private Minecraft client;
    private final CraftingTableTab tab;
    private int bx, by, bw, bh; // full book rect, assigned by the chrome

    /**
     * Every registry item admitted to this tab, one single-count stack each, sorted by name then
     * id; built once per onOpen and only filtered afterwards.
     */
    private final List<ItemStack> outputs = new ArrayList<>();
    /**
     * Entries of outputs that passed the recipe, search and filter checks in the latest rebuild,
     * in outputs order.
     */
    private final List<ItemStack> visibleOutputs = new ArrayList<>();
    /**
     * Top-level groups of the latest rebuild, already sorted for display.
     */
    private final List<RecipeGroup> visibleGroups = new ArrayList<>();
    /**
     * Result items of recipes the current inventory can craft, replaced on every rebuild;
     * isCraftable reads only this set, so it is as fresh as the last rebuild.
     */
    private Set<Item> craftableResultItems = Set.of();

    /**
     * key names the grouping rule that produced the group, e.g. "family:stairs",
     * "compound:copper", "tools:iron" or "item:" plus a full id; variants is sorted and immutable;
     * representative is what a click selects when the group has a single variant.
     */
    private record RecipeGroup(String key, String title, List<ItemStack> variants, ItemStack representative) {
    }

    /**
     * Index into whichever list is shown now; render, setPage and rebuildVisibleCatalog clamp it
     * to the current page count.
     */
    private int page = 0;
    /**
     * Top-left corners of the back and forward arrows, derived in setBounds.
     */
    private int backX, backY, fwdX, fwdY;

    /**
     * Index of the last chosen slot within the currently displayed list (groups or variants), -1
     * for none; it is reset whenever the view changes level, since an index into one list means
     * nothing in another.
     */
    private int selectedOutputIndex = -1;
    /**
     * Key of the top-level group being browsed; null means the top-level group list is shown.
     */
    private String expandedGroupKey = null;
    /**
     * Only meaningful under a root that uses nested subgroups: null shows that root's subgroup
     * list, otherwise the variants of the named subgroup.
     */
    private String expandedSubgroupKey = null;
    /**
     * Wall-clock millisecond time the preview rotation started; 0 means unset, and
     * rotatingGroupPreview then restarts the clock.
     */
    private long groupPreviewStartedAt;
    /**
     * Defaults to the building-blocks tab.
     */
    public BuildingBlocksTabContent() {
        this(CraftingTableTab.BUILDING_BLOCKS);
    }

    /**
     * The tab given here drives both buildOutputs and groupKeyFor for the life of this instance.
     */
    public BuildingBlocksTabContent(CraftingTableTab tab) {
        this.tab = tab;
    }

    @Override
    public void onOpen(Minecraft client) {
        // Kept for the font, player, level and options used while drawing and scanning.
        this.client = client;

        outputs.clear();
        // The registry walk runs once per open; later rebuilds only filter this list.
        buildOutputs(outputs, tab);

        // Emptied here and refilled by the first rebuildVisibleCatalog, which render and
        // mouseClicked both call.
        visibleOutputs.clear();
        visibleGroups.clear();

        // Reopening always starts on the first page of the top-level view with nothing selected.
        page = 0;

        selectedOutputIndex = -1;
        expandedGroupKey = null;

        expandedSubgroupKey = null;
        // Restarting the clock makes each group's rotation begin at its first variant.
        resetGroupPreviewRotation();
    }

    /** Drop per-tab caches so a refresh reliably rebuilds the lists. */
    @Override
    public void onClose() {
        client = null;
        outputs.clear();
        visibleOutputs.clear();
        visibleGroups.clear();

        page = 0;

        selectedOutputIndex = -1;
        expandedGroupKey = null;

        expandedSubgroupKey = null;
        // Zero marks the clock as unset, so the next preview restarts it instead of using a stale
        // start time.
        groupPreviewStartedAt = 0L;
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        // The full frame rect; the page arrow positions are derived from it.
        this.bx = x;
        this.by = y;
        this.bw = w;
        this.bh = h;

        // Both arrows share one top edge 12px above the frame bottom, e.g. by = 0 and bh = 167
        // give 167 - 12 - 17 = 138.
        int arrowY = by + bh - ARROW_PAD_Y - ARROW_H;
        this.backX = bx + ARROW_PAD_X;
        this.backY = arrowY;
        // Right-aligned 10px inside the frame, e.g. bx = 0 and bw = 147 give 147 - 10 - 12 = 125.
        this.fwdX = bx + bw - ARROW_PAD_X - ARROW_W;
        this.fwdY = arrowY;
    }

    @Override
    public void resetToMainView() {
        expandedGroupKey = null;
        expandedSubgroupKey = null;
        page = 0;

        selectedOutputIndex = -1;
        resetGroupPreviewRotation();
        rebuildVisibleCatalog();
    }

    @Override
    public void render(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Nothing is drawn before onOpen or after onClose.
        if (client == null) return;

        // Always rebuild: search text, filter and inventory contents can change between frames.
        rebuildVisibleCatalog();

        final List<RecipeGroup> displayGroups = currentDisplayGroups();
        final List<ItemStack> displayVariants = currentDisplayVariants();
        // A null variant list is the signal that some group list is shown, either the top-level
        // groups or a root's subgroups; otherwise the grid shows a flat variant list.
        final boolean showingGroups = displayVariants == null;
        final int displayCount = showingGroups ? displayGroups.size() : displayVariants.size();
        final int pageCount = pageCountFor(displayCount);
        // pageCount is at least 1, so this keeps page in 0..pageCount-1, e.g. if a search shrinks
        // 40 groups (2 pages) to 10, page 1 falls back to 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        final int start = page * ITEMS_PER_PAGE;

        final int gridX = bx + GRID_PAD_X;
        final int gridY = by + GRID_PAD_Y;
        final Font textRenderer = client.font;
        final int hoveredLocal = getHoveredLocalIndex(mouseX, mouseY);
        // Converts the hovered slot on this page to an index into the displayed list, or -1 when
        // the pointer is not over a slot.
        final int hoveredGlobal = hoveredLocal >= 0 ? start + hoveredLocal : -1;

        // Grid render. Slot frames are drawn per state with solid fills.
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Slots past the end of the list on the last page are left blank, with no frame
                // drawn.
                final int idx = start + row * GRID_COLS + col;
                if (idx < 0 || idx >= displayCount) continue;

                final int sx = gridX + col * SLOT_PITCH;
                final int sy = gridY + row * SLOT_PITCH;

                final boolean hovered = idx == hoveredGlobal;
                final boolean selected = idx == selectedOutputIndex;
                final ItemStack stack;
                final RecipeGroup group;
                if (showingGroups) {
                    group = displayGroups.get(idx);
                    // Group slots show the rotating preview rather than the fixed representative.
                    stack = rotatingGroupPreview(group);
                } else {
                    group = null;
                    stack = displayVariants.get(idx);
                }

                // Green when the item (or any variant of the group) can be crafted from the
                // current inventory, red otherwise.
                final boolean craftable = group == null ? isCraftable(stack) : group.variants()
                                                                                    .stream()
                                                                                    .anyMatch(this::isCraftable);
                drawExternalRecipeSlot(context, sx, sy, craftable);

                // An empty group yields EMPTY from the preview, so the frame is still drawn but no
                // item.
                if (stack != null && !stack.isEmpty()) {
                    context.item(stack, sx + ITEM_INSET, sy + ITEM_INSET);
                }
                // The "+" marker appears only on groups with more than one variant, which are the
                // ones a click expands instead of selecting.
                if (group != null && group.variants().size() > 1) {
                    final Component expandMarker = Component.literal("+");
                    // Right-aligned 1px from the slot's right edge and 1px below its top, in light
                    // blue with a shadow.
                    context.text(textRenderer, expandMarker, sx + SLOT_SIZE - textRenderer.width(expandMarker) - 1, sy + 1, 0xFFB9DEFF, true);
                }
            }
        }

        // Uses the same display lists and hovered index as the grid, so the tooltip always matches
        // the slot under the pointer.
        renderHoveredTooltip(context, mouseX, mouseY, hoveredGlobal, displayGroups, displayVariants, textRenderer);

        // Inside a group the back arrow shows even on page 0, because it leads up a level; at the
        // top level it only shows when there is an earlier page.
        final boolean canBack = expandedGroupKey != null || page > 0;
        final boolean canFwd = page < pageCount - 1;
        if (canBack) {
            boolean hovered = hit(mouseX, mouseY, backX, backY, ARROW_W, ARROW_H);
            context.blitSprite(RenderPipelines.GUI_TEXTURED, hovered ? SPRITE_PAGE_BACK_HIGHLIGHTED : SPRITE_PAGE_BACK,
                backX, backY, ARROW_W, ARROW_H);
            // The "Back to groups" tooltip appears only when going back leaves a group; plain
            // paging back shows none.
            if (hovered && expandedGroupKey != null) {
                context.setTooltipForNextFrame(textRenderer, Component.literal("Back to groups"), mouseX, mouseY);
            }
        }
        // The forward arrow is hidden on the last page.
        if (canFwd) {
            Identifier sprite =
                hit(mouseX, mouseY, fwdX, fwdY, ARROW_W, ARROW_H) ? SPRITE_PAGE_FWD_HIGHLIGHTED : SPRITE_PAGE_FWD;
            context.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, fwdX, fwdY, ARROW_W, ARROW_H);
        }
    }

    /**
     * Looks up the hovered entry the same way render does and shows nothing for an out-of-range
     * index or an empty stack.
     */
    private void renderHoveredTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY, int hoveredGlobal, List<RecipeGroup> displayGroups, List<ItemStack> displayVariants, Font textRenderer) {
        final boolean showingGroups = displayVariants == null;
        final int displayCount = showingGroups ? displayGroups.size() : displayVariants.size();
        if (hoveredGlobal < 0 || hoveredGlobal >= displayCount) return;

        final RecipeGroup group;
        final ItemStack stack;
        if (showingGroups) {
            group = displayGroups.get(hoveredGlobal);
            stack = rotatingGroupPreview(group);
        } else {
            group = null;
            stack = displayVariants.get(hoveredGlobal);
        }

        if (stack == null || stack.isEmpty()) return;

        // Copied into an ArrayList so the first line can be replaced and a line appended below;
        // the advanced flag follows the client's advanced-tooltips option.
        List<Component> tooltip = new ArrayList<>(stack.getTooltipLines(Item.TooltipContext.EMPTY, client.player, client.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL));
        if (group != null && group.variants().size() > 1) {
            // For a multi-variant group the first line, the name of the rotating preview item, is
            // replaced by the group title so the heading stays steady while the icon changes.
            tooltip.set(0, Component.literal(group.title()));
            tooltip.add(Component.literal(group.variants().size() + " variants - click to expand"));
        }
        // The tooltip image comes from the preview stack, not from the group as a whole.
        context.setTooltipForNextFrame(textRenderer, tooltip, stack.getTooltipImage(), mouseX, mouseY);
    }


    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button, boolean craftAll) {
        // Only the primary button (0) is handled; any other button is reported as not consumed.
        if (button != 0) return false;

        // Rebuilding first makes the click resolve against the same lists the last frame drew,
        // with the current search, filter and inventory.
        rebuildVisibleCatalog();
        final List<RecipeGroup> displayGroups = currentDisplayGroups();
        final List<ItemStack> displayVariants = currentDisplayVariants();
        final boolean showingGroups = displayVariants == null;
        final int pageCount = getPageCount();
        final int mx = (int) mouseX, my = (int) mouseY;

        // A back-arrow click pops one level at a time: from a subgroup's variants to the subgroup
        // list, then from a group to the top level, and only at the top level does it step back a
        // page.
        if (hit(mx, my, backX, backY, ARROW_W, ARROW_H)) {
            if (expandedSubgroupKey != null) {
                expandedSubgroupKey = null;
                page = 0;
                selectedOutputIndex = -1;
                resetGroupPreviewRotation();
                // Leaving a level clears the controller's recipe preview, since the selection
                // there no longer applies.
                CraftingTableBrowserController.clearRecipePreview();
                return true;
            }
            if (expandedGroupKey != null) {
                expandedGroupKey = null;
                page = 0;
                selectedOutputIndex = -1;
                resetGroupPreviewRotation();
                CraftingTableBrowserController.clearRecipePreview();
                return true;
            }
            if (page > 0) {
                page--;
                return true;
            }
        }
        // Forward only acts when another page exists; otherwise the click falls through to the
        // grid test.
        if (hit(mx, my, fwdX, fwdY, ARROW_W, ARROW_H) && page < pageCount - 1) {
            page++;
            return true;
        }

        // Clicks in the gaps between slots or outside the grid return false.
        final int local = getHoveredLocalIndex(mx, my);
        if (local < 0) return false;

        // Page-relative slot to list index, e.g. page 1 and local slot 4 give 1 * 30 + 4 = 34.
        final int idx = page * ITEMS_PER_PAGE + local;
        if (showingGroups) {
            if (idx < 0 || idx >= displayGroups.size()) return false;
            final RecipeGroup group = displayGroups.get(idx);
            final RecipeGroup root = getExpandedGroup();
            // Under a nested root the shown groups are its subgroups, so a click opens that
            // subgroup's variants whatever its size.
            if (root != null && usesNestedSubgroups(root.key())) {
                expandedSubgroupKey = group.key();
                page = 0;
                selectedOutputIndex = -1;
                resetGroupPreviewRotation();
                CraftingTableBrowserController.clearCraftingGui();
                return true;
            }
            // A multi-variant top-level group expands; a single-variant one is selected directly
            // in the branch below.
            if (group.variants().size() > 1) {
                expandedGroupKey = group.key();
                expandedSubgroupKey = null;
                page = 0;
                selectedOutputIndex = -1;
                resetGroupPreviewRotation();
                // For a flat group the first craftable variant in sorted order is preselected; its
                // index in group.variants() matches its slot, because currentDisplayVariants
                // returns that same list for the expanded view.
                if (!usesNestedSubgroups(group.key())) {
                    final ItemStack firstCraftable = group.variants().stream().filter(this::isCraftable).findFirst().orElse(ItemStack.EMPTY);
                    if (!firstCraftable.isEmpty()) {
                        selectedOutputIndex = group.variants().indexOf(firstCraftable);
                        CraftingTableBrowserController.selectRecipe(firstCraftable, craftAll);
                    } else {
                        // No variant can be crafted, so the crafting area is cleared rather than
                        // left showing an earlier recipe.
                        CraftingTableBrowserController.clearCraftingGui();
                    }
                } else {
                    // A nested root opens on its subgroup list, where no single recipe applies, so
                    // the crafting area is cleared.
                    CraftingTableBrowserController.clearCraftingGui();
                }
            } else {
                // Single-variant group: the selected index is the group's position in the group
                // list, and its representative is the stack handed to the controller.
                selectedOutputIndex = idx;
                CraftingTableBrowserController.selectRecipe(group.representative(), craftAll);
            }
            return true;
        }

        // Variant view: the index points straight into the flat variant list.
        if (idx < 0 || idx >= displayVariants.size()) return false;
        selectedOutputIndex = idx;
        CraftingTableBrowserController.selectRecipe(displayVariants.get(idx), craftAll);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        final int pageCount = getPageCount();
        // With a single page the scroll is not consumed.
        if (pageCount <= 1) return false;
        // A positive vertical amount steps back a page and a negative one forward, each only when
        // such a page exists.
        if (verticalAmount > 0 && page > 0) {
            page--;
            return true;
        }
        if (verticalAmount < 0 && page < pageCount - 1) {
            page++;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returns false for every key, so no key press is consumed by this tab.
        return false;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Returns false for every character, so typed text is never consumed here.
        return false;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        // Clamps against the page count of the lists as last rebuilt, so a count taken before a
        // rebuild may be out of date.
        this.page = Math.max(0, Math.min(page, getPageCount() - 1));
    }

    @Override
    public int getPageCount() {
        // Same null convention as render: no variant list means the count comes from the shown
        // group list.
        final List<ItemStack> variants = currentDisplayVariants();
        final int count = variants == null ? currentDisplayGroups().size() : variants.size();
        return pageCountFor(count);
    }

    private static int pageCountFor(int count) {
        // Ceiling division with a floor of one page: 0 entries give 1, 30 give 1 and 31 give 2.
        return Math.max(1, (count + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
    }

    private static boolean hit(int mx, int my, int x, int y, int w, int h) {
        // Half-open rectangle test: x is inside for x through x + w - 1, and the same on y.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void resetGroupPreviewRotation() {
        groupPreviewStartedAt = System.currentTimeMillis();
    }

    private ItemStack rotatingGroupPreview(RecipeGroup group) {
        if (group == null || group.variants().isEmpty()) return ItemStack.EMPTY;
        // A zero start, as after onClose, restarts the clock now instead of measuring from the
        // epoch.
        if (groupPreviewStartedAt <= 0L) resetGroupPreviewRotation();
        long elapsed = Math.max(0L, System.currentTimeMillis() - groupPreviewStartedAt);
        // Whole intervals elapsed, wrapped by the variant count, e.g. 4 variants and 4000 ms give
        // 4000 / 1500 = 2, then 2 % 4 = 2, the third variant; the max above keeps elapsed from
        // going negative if the clock steps back.
        int index = (int) ((elapsed / GROUP_PREVIEW_INTERVAL_MS) % group.variants().size());
        return group.variants().get(index);
    }

    /**
     * Draw one external recipe-book slot with solid fills: a black outline, a bevelled border
     * and a grey interior. Craftable slots carry the green tint; uncraftable ones the red tint.
     */
    private static void drawExternalRecipeSlot(GuiGraphicsExtractor context, int x, int y, boolean craftable) {
        final int medium = craftable ? CRAFTABLE_BORDER : UNCRAFTABLE_BORDER;
        final int shadow = craftable ? CRAFTABLE_BORDER_SHADOW : UNCRAFTABLE_BORDER_SHADOW;
        final int highlight = craftable ? CRAFTABLE_BORDER_HIGHLIGHT : UNCRAFTABLE_BORDER_HIGHLIGHT;

        // Each fill overdraws part of the previous one: first the full 20x20 square in the outline
        // colour.
        context.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, SLOT_OUTLINE);
        // One pixel short on the right and bottom, so the outline stays visible only along those
        // two edges.
        context.fill(x, y, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, medium);
        // Inset by one pixel so the medium shade remains as a 1px ring around the shadow.
        context.fill(x + 1, y + 1, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, shadow);
        // The interior shares its right and bottom bounds with the shadow fill, so the shadow
        // stays visible only along the top and left.
        context.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, SLOT_INTERIOR);
        // A one-pixel highlight along the bottom row of the interior.
        context.fill(x + 2, y + SLOT_SIZE - 3, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, highlight);
        // A one-pixel highlight down the right column of the interior, stopping above the bottom
        // row just drawn.
        context.fill(x + SLOT_SIZE - 3, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 3, highlight);
    }

    /**
     * Maps a screen point to a slot on the current page, e.g. relX = 45 gives column 2 with 45 %
     * 21 = 3, inside the slot, while relX = 20 gives 20 % 21 = 20, the gap, so -1.
     */
    private int getHoveredLocalIndex(int mouseX, int mouseY) {
        final int relX = mouseX - (bx + GRID_PAD_X);
        final int relY = mouseY - (by + GRID_PAD_Y);
        // Negative offsets are rejected before dividing, because integer division truncates toward
        // zero and -5 / 21 would otherwise land in column 0.
        if (relX < 0 || relY < 0) return -1;

        final int col = relX / SLOT_PITCH;
        final int row = relY / SLOT_PITCH;
        if (col < 0 || col >= GRID_COLS || row < 0 || row >= GRID_ROWS) return -1;
        if (relX % SLOT_PITCH >= SLOT_SIZE || relY % SLOT_PITCH >= SLOT_SIZE) return -1;

        return row * GRID_COLS + col;
    }




    /**
     * Recomputes the whole visible catalog: filter outputs by recipe availability, search and
     * ingredient filter, bucket them into keyed groups, sort groups and variants, then drop any
     * expansion that no longer exists.
     */
    private void rebuildVisibleCatalog() {
        visibleOutputs.clear();

        // Trimmed and lower-cased once so every item is compared the same way.
        String search = CraftingTableBrowserController.getSearchText().trim().toLowerCase(Locale.ROOT);
        ItemStack filter = CraftingTableBrowserController.getFilterStack();
        // One recipe-book scan supplies the availability, craftability and filter-use sets for the
        // whole pass.
        RecipeAvailability recipeAvailability = collectRecipeAvailability();
        craftableResultItems = recipeAvailability.craftable();

        for (ItemStack stack : outputs) {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Items with no shaped or shapeless recipe in the player's recipe book are dropped
            // first.
            if (!recipeAvailability.available().contains(stack.getItem())) continue;

            if (!search.isEmpty()) {
                // Matches either the lower-cased display name or the full id, e.g.
                // "minecraft:oak_stairs", so typing "oak_st" also finds it.
                boolean visibleMatch = stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(search);
                boolean idMatch = id.toString().contains(search);
                if (!visibleMatch && !idMatch) continue;
            }

            // With a filter set, only items that some recipe using the filter item produces stay
            // visible.
            if (!filter.isEmpty()) {
                if (!recipeAvailability.usesFilter().contains(stack.getItem())) continue;
            }

            visibleOutputs.add(stack);
        }

        // Insertion order follows outputs, which is already name-sorted, though the sort below
        // sets the final group order.
        Map<String, List<ItemStack>> grouped = new LinkedHashMap<>();
        for (ItemStack stack : visibleOutputs) {
            String key = groupKeyFor(stack, tab);
            grouped.computeIfAbsent(key, ignored -> new ArrayList<>()).add(stack);
        }

        visibleGroups.clear();
        for (Map.Entry<String, List<ItemStack>> entry : grouped.entrySet()) {
            List<ItemStack> variants = new ArrayList<>(entry.getValue());
            // Variants are ordered with recipeEntryComparator and then frozen with List.copyOf so
            // the group can hand the list out as is.
            variants.sort(recipeEntryComparator());
            variants = List.copyOf(variants);
            visibleGroups.add(new RecipeGroup(entry.getKey(), groupTitle(entry.getKey(), variants), variants, chooseRepresentative(entry.getKey(), variants)));
        }

        // Multi-variant groups come before single ones (false sorts first), then tools, armor and
        // the rest, then material rank, then lower-cased title, with the key as the final
        // tie-break.
        Comparator<RecipeGroup> groupComparator = Comparator.comparing((RecipeGroup group) -> group.variants().size() <= 1)
                                                            .thenComparingInt(group -> equipmentKindRank(group.key()))
                                                            .thenComparingInt(group -> materialRankForGroup(group.key()))
                                                            .thenComparing(group -> group.title()
                                                                                         .toLowerCase(Locale.ROOT))
                                                            .thenComparing(RecipeGroup::key);
        // Craftable-first puts every group with at least one craftable variant ahead of the
        // others, keeping the order above within each part.
        if (CraftingTableBrowserController.isCraftableFirst()) {
            groupComparator = Comparator.comparing((RecipeGroup group) -> group.variants()
                                                                               .stream()
                                                                               .noneMatch(this::isCraftable))
                                        .thenComparing(groupComparator);
        }
        visibleGroups.sort(groupComparator);

        // The expanded group no longer exists, e.g. a search removed all its items, so the view
        // returns to the top level.
        if (expandedGroupKey != null && getExpandedGroup() == null) {
            expandedGroupKey = null;
            expandedSubgroupKey = null;
            page = 0;
            selectedOutputIndex = -1;
        }
        // The chosen subgroup vanished while its root survived, so the view returns to that root's
        // subgroup list.
        if (expandedSubgroupKey != null && currentSubgroups(getExpandedGroup()).stream()
                                                                               .noneMatch(group -> group.key()
                                                                                                        .equals(expandedSubgroupKey))) {
            expandedSubgroupKey = null;
            page = 0;
            selectedOutputIndex = -1;
        }
        // Only the upper bound is applied here; nothing in this class sets page below zero.
        page = Math.min(page, getPageCount() - 1);
    }

    /**
     * Linear search of the latest top-level groups by key; null when nothing is expanded or the
     * key is gone.
     */
    private RecipeGroup getExpandedGroup() {
        if (expandedGroupKey == null) return null;
        for (RecipeGroup group : visibleGroups) {
            if (group.key().equals(expandedGroupKey)) return group;
        }
        return null;
    }

    /**
     * Top level when nothing is expanded, a nested root's subgroups while none is chosen, and
     * otherwise an empty list because variants are shown instead.
     */
    private List<RecipeGroup> currentDisplayGroups() {
        final RecipeGroup root = getExpandedGroup();
        if (root == null) return visibleGroups;
        if (usesNestedSubgroups(root.key()) && expandedSubgroupKey == null) {
            return buildSubgroups(root);
        }
        return List.of();
    }

    /**
     * Splits a nested root's variants by subgroupKeyFor; the result is rebuilt on every call, not
     * cached, so it always follows the current variants.
     */
    private List<RecipeGroup> buildSubgroups(RecipeGroup root) {
        Map<String, List<ItemStack>> grouped = new LinkedHashMap<>();
        for (ItemStack stack : root.variants()) {
            String key = subgroupKeyFor(root.key(), stack);
            grouped.computeIfAbsent(key, ignored -> new ArrayList<>()).add(stack);
        }

        List<RecipeGroup> result = new ArrayList<>();
        for (Map.Entry<String, List<ItemStack>> entry : grouped.entrySet()) {
            List<ItemStack> variants = new ArrayList<>(entry.getValue());
            variants.sort(recipeEntryComparator());
            variants = List.copyOf(variants);
            result.add(new RecipeGroup(entry.getKey(), subgroupTitle(entry.getKey()), variants, chooseRepresentative(entry.getKey(), variants)));
        }
        // Subgroups follow the fixed per-root order from subgroupOrder, then lower-cased title.
        result.sort(Comparator.comparingInt((RecipeGroup group) -> subgroupOrder(root.key(), group.key())).thenComparing(group -> group.title()
                                                                                                                                     .toLowerCase(Locale.ROOT)));
        return result;
    }

    /**
     * Returns null whenever a group list should be shown; otherwise the variants of the expanded
     * flat group or of the chosen subgroup.
     */
    private List<ItemStack> currentDisplayVariants() {
        final RecipeGroup root = getExpandedGroup();
        if (root == null) return null;
        if (!usesNestedSubgroups(root.key())) return root.variants();
        if (expandedSubgroupKey == null) return null;

        for (RecipeGroup subgroup : currentSubgroups(root)) {
            if (subgroup.key().equals(expandedSubgroupKey)) return subgroup.variants();
        }
        // A subgroup key with no match gives null, and currentDisplayGroups then returns an empty
        // list, so the grid would be blank; rebuildVisibleCatalog clears such a key first.
        return null;
    }

    private List<RecipeGroup> currentSubgroups(RecipeGroup root) {
        // Empty for a missing root or for a root without nested subgroups.
        return root == null || !usesNestedSubgroups(root.key()) ? List.of() : buildSubgroups(root);
    }

    /**
     * Only these three compound groups open onto a second level of subgroups.
     */
    private static boolean usesNestedSubgroups(String key) {
        return key.equals("compound:copper") || key.equals("compound:lighting") || key.equals("compound:glass");
    }

    /**
     * Classifies an item under a nested root by its id path; checks run in order and the first
     * match wins.
     */
    private static String subgroupKeyFor(String rootKey, ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (rootKey.equals("compound:copper")) {
            if (id.endsWith("_stairs")) return "sub:copper_stairs";
            if (id.endsWith("_slab")) return "sub:copper_slabs";
            if (id.endsWith("_trapdoor")) return "sub:copper_trapdoors";
            if (id.endsWith("_door")) return "sub:copper_doors";
            if (id.endsWith("_grate")) return "sub:copper_grates";
            if (id.contains("golem_statue")) return "sub:copper_golem_statues";
            return "sub:copper_blocks";
        }
        if (rootKey.equals("compound:lighting")) {
            // Sea lantern and jack o'lantern are matched by exact id before the "_lantern" test,
            // which would otherwise put them with the lanterns.
            if (id.equals("sea_lantern")) return "sub:sea_lantern";
            if (id.equals("jack_o_lantern")) return "sub:jack_o_lantern";
            if (id.equals("lantern") || id.endsWith("_lantern")) return "sub:lanterns";
            if (id.equals("torch") || id.endsWith("_torch")) return "sub:torches";
            // Anything under lighting that is neither lantern nor torch, which groupKeyFor limits
            // to end_rod, lands here.
            return "sub:end_rod";
        }
        // Any root other than copper or lighting is treated as glass: plain, tinted and stained
        // glass blocks go one way and everything else to panes.
        if (id.equals("glass") || id.equals("tinted_glass") || id.endsWith("_stained_glass")) return "sub:glass_blocks";
        return "sub:glass_panes";
    }

    /**
     * Unknown keys fall back to the text after the colon, title-cased, e.g. "sub:foo_bar" gives
     * "Foo Bar".
     */
    private static String subgroupTitle(String key) {
        return switch (key) {
            case "sub:copper_blocks" -> "Copper Blocks";
            case "sub:copper_stairs" -> "Copper Stairs";
            case "sub:copper_slabs" -> "Copper Slabs";
            case "sub:copper_trapdoors" -> "Copper Trapdoors";
            case "sub:copper_doors" -> "Copper Doors";
            case "sub:copper_grates" -> "Copper Grates";
            case "sub:copper_golem_statues" -> "Copper Golem Statues";
            case "sub:lanterns" -> "Lanterns";
            case "sub:torches" -> "Torches";
            case "sub:sea_lantern" -> "Sea Lantern";
            case "sub:jack_o_lantern" -> "Jack o'Lantern";
            case "sub:end_rod" -> "End Rod";
            case "sub:glass_blocks" -> "Glass";
            case "sub:glass_panes" -> "Glass Panes";
            default -> titleCase(key.substring(key.indexOf(':') + 1));
        };
    }

    /**
     * Fixed display positions per root; unknown keys sort after the known ones.
     */
    private static int subgroupOrder(String rootKey, String key) {
        if (rootKey.equals("compound:copper")) {
            return switch (key) {
                case "sub:copper_blocks" -> 0;
                case "sub:copper_stairs" -> 1;
                case "sub:copper_slabs" -> 2;
                case "sub:copper_trapdoors" -> 3;
                case "sub:copper_doors" -> 4;
                case "sub:copper_grates" -> 5;
                case "sub:copper_golem_statues" -> 6;
                default -> 7;
            };
        }
        if (rootKey.equals("compound:lighting")) {
            return switch (key) {
                case "sub:lanterns" -> 0;
                case "sub:torches" -> 1;
                case "sub:sea_lantern" -> 2;
                case "sub:jack_o_lantern" -> 3;
                case "sub:end_rod" -> 4;
                default -> 5;
            };
        }
        return key.equals("sub:glass_blocks") ? 0 : 1;
    }

    /**
     * Decides an item's top-level group; rules run in order and the first match wins, and the key
     * prefix tells the group kind.
     */
    private static String groupKeyFor(ItemStack stack, CraftingTableTab tab) {
        Identifier identifier = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String id = identifier.getPath();

        // On the tools tab equipment is keyed by material and by armor versus tools, e.g.
        // "iron_helmet" gives "armor:iron" and "iron_pickaxe" gives "tools:iron"; items with no
        // material, such as "bow", fall through.
        if (tab == CraftingTableTab.TOOLS) {
            String material = equipmentMaterial(id);
            if (material != null) {
                return (isArmorId(id) ? "armor:" : "tools:") + material;
            }
        }

        // Lighting is checked before copper, so copper torches and lanterns join lighting, and
        // chains and bars are also checked before it, so copper chains and bars keep their own
        // families.
        if (tab == CraftingTableTab.BUILDING_BLOCKS) {
            if (isLightingId(id)) return "compound:lighting";
            if (stack.is(ConventionalItemTags.CHAINS) || id.equals("chain") || id.endsWith("_chain")) return "family:chain";
            if (stack.is(ConventionalItemTags.BARS) || id.equals("bars") || id.endsWith("_bars")) return "family:bars";
            // Any id containing "copper", including copper_block and raw_copper_block, is caught
            // here before the mineral-block rule can see it.
            if (id.contains("copper")) return "compound:copper";
            if (stack.is(ConventionalItemTags.GLASS_BLOCKS) || stack.is(ConventionalItemTags.GLASS_PANES) || isGlassId(id)) {
                return "compound:glass";
            }
        }

        if (tab == CraftingTableTab.REDSTONE && id.contains("copper_bulb")) {
            return "family:copper_bulb";
        }

        if (tab == CraftingTableTab.STORAGE && (stack.is(ConventionalItemTags.CHESTS) || id.equals("chest") || id.equals("trapped_chest") || id.equals("ender_chest"))) {
            return "family:chests";
        }

        // These three families apply on every tab, not just building blocks.
        if (id.equals("copper_chest") || id.endsWith("_copper_chest")) return "family:copper_chest";
        if (id.equals("chain") || id.endsWith("_chain")) return "family:chain";
        if (id.equals("bars") || id.endsWith("_bars")) return "family:bars";

        // Mineral storage blocks only form their own family on the building-blocks tab.
        if (tab == CraftingTableTab.BUILDING_BLOCKS && isMineralStorageBlock(stack)) {
            return "family:mineral_block";
        }

        for (String[] family : BLOCK_FAMILIES) {
            String suffix = family[0];
            // Matches the id itself or an underscore-joined suffix, e.g. "oak_fence_gate" gives
            // "family:fence_gate" because that entry precedes "fence".
            if (id.equals(suffix) || id.endsWith("_" + suffix)) {
                return "family:" + suffix;
            }
        }
        if (id.equals("rail") || id.endsWith("_rail")) return "family:rail";
        // No rule matched, so the item is its own group keyed by its full id, e.g.
        // "item:minecraft:stone".
        return "item:" + identifier;
    }

    private static boolean isLightingId(String id) {
        return id.endsWith("_lantern") || id.equals("lantern") || id.endsWith("_torch") || id.equals("torch") || id.equals("end_rod");
    }

    private static boolean isGlassId(String id) {
        return id.equals("glass") || id.equals("tinted_glass") || id.equals("glass_pane") || id.endsWith("_stained_glass") || id.endsWith("_stained_glass_pane");
    }

    // Solid mineral/metal storage blocks (iron block, diamond block, raw ore blocks, etc.)
    // that group under the "Mineral Blocks" family.
    private static final Set<String> MINERAL_BLOCK_IDS = Set.of(
        "amethyst_block", "coal_block", "copper_block", "diamond_block", "emerald_block",
        "gold_block", "iron_block", "lapis_block", "netherite_block", "quartz_block",
        "raw_copper_block", "raw_gold_block", "raw_iron_block", "redstone_block"
    );

    private static boolean isMineralStorageBlock(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // A curated allowlist, the c:storage_blocks convention tag minus its non-mineral
        // entries (bone meal, dried kelp, resin, slime, wheat), and any "block of X" style item.
        if (MINERAL_BLOCK_IDS.contains(id)) return true;
        boolean conventionStorage = stack.is(ConventionalItemTags.STORAGE_BLOCKS)
                                    && !stack.is(ConventionalItemTags.STORAGE_BLOCKS_BONE_MEAL)
                                    && !stack.is(ConventionalItemTags.STORAGE_BLOCKS_DRIED_KELP)
                                    && !stack.is(ConventionalItemTags.STORAGE_BLOCKS_RESIN)
                                    && !stack.is(ConventionalItemTags.STORAGE_BLOCKS_SLIME)
                                    && !stack.is(ConventionalItemTags.STORAGE_BLOCKS_WHEAT);
        if (conventionStorage) return true;
        if (id.startsWith("block_of_") || id.endsWith("_storage_block")) return true;
        // The last rule reads the display name, which follows the active language, so it only
        // matches where the localized name starts with "block of ".
        return id.endsWith("_block")
               && stack.getHoverName().getString().toLowerCase(Locale.ROOT).startsWith("block of ");
    }

    /**
     * Returns the material key for an equipment id, or null; the length test requires at least one
     * character before the suffix, so an id equal to "_sword" would not match.
     */
    private static String equipmentMaterial(String id) {
        for (String material : EQUIPMENT_MATERIALS) {
            if (id.startsWith(material + "_")) return material;
        }
        for (String suffix : EQUIPMENT_SUFFIXES) {
            String marker = "_" + suffix;
            if (id.endsWith(marker) && id.length() > marker.length()) {
                return id.substring(0, id.length() - marker.length());
            }
        }
        return null;
    }

    /**
     * Any of the four armor slot suffixes marks an id as armor, as opposed to tools, for grouping.
     */
    private static boolean isArmorId(String id) {
        return id.endsWith("_helmet") || id.endsWith("_chestplate") || id.endsWith("_leggings") || id.endsWith("_boots");
    }

    /**
     * Compound and special family keys have fixed titles, other family keys take their
     * BLOCK_FAMILIES label or a title-cased suffix, and single-item keys use the first variant's
     * name.
     */
    private static String groupTitle(String key, List<ItemStack> variants) {
        if (!key.startsWith("tools:") && !key.startsWith("armor:")) {
            if (key.equals("family:rail")) return "Rails";
            if (key.equals("family:mineral_block")) return "Mineral Blocks";
            if (key.equals("compound:copper")) return "Copper";
            if (key.equals("compound:lighting")) return "Lighting";
            if (key.equals("compound:glass")) return "Glass";
            if (key.equals("family:chests")) return "Chests";
            if (key.equals("family:copper_bulb")) return "Copper Bulbs";
            if (key.startsWith("family:")) {
                String familyKey = key.substring("family:".length());
                for (String[] family : BLOCK_FAMILIES) {
                    if (family[0].equals(familyKey)) return family[1];
                }
                return titleCase(familyKey);
            }
            return variants.isEmpty() ? "Recipes" : variants.get(0).getHoverName().getString();
        }
        boolean armor = key.startsWith("armor:");
        String material = key.substring(key.indexOf(':') + 1);
        // Adjective forms become noun forms before title-casing, so "tools:golden" gives "Gold
        // Tools" and "tools:wooden" gives "Wood Tools".
        if (material.equals("golden")) material = "gold";
        if (material.equals("wooden")) material = "wood";
        return titleCase(material) + (armor ? " Armor" : " Tools");
    }

    /**
     * Picks a preferred item path per group key and returns that variant if present, otherwise the
     * first sorted variant, e.g. "family:wool" prefers "white_wool", "family:stairs" prefers
     * "oak_stairs", and "family:lantern" looks for "oak_lantern" and so falls back to the first
     * variant.
     */
    private static ItemStack chooseRepresentative(String key, List<ItemStack> variants) {
        if (variants.isEmpty()) return ItemStack.EMPTY;
        String preferred = null;
        if (key.equals("compound:copper")) preferred = "copper_block";
        else if (key.equals("compound:lighting")) preferred = "lantern";
        else if (key.equals("compound:glass") || key.equals("sub:glass_blocks")) preferred = "glass";
        else if (key.equals("sub:glass_panes")) preferred = "glass_pane";
        else if (key.equals("sub:lanterns")) preferred = "lantern";
        else if (key.equals("sub:torches")) preferred = "torch";
        else if (key.equals("family:chests")) preferred = "chest";
        else if (key.startsWith("tools:")) preferred = key.substring("tools:".length()) + "_pickaxe";
        else if (key.startsWith("armor:")) preferred = key.substring("armor:".length()) + "_chestplate";
        else if (key.startsWith("family:")) {
            String family = key.substring("family:".length());
            preferred = switch (family) {
                case "rail" -> "rail";
                case "mineral_block" -> "diamond_block";
                case "copper_chest" -> "copper_chest";
                case "copper_bulb" -> "copper_bulb";
                case "chain" -> "chain";
                case "bars" -> "iron_bars";
                case "torch" -> "torch";
                case "shulker_box" -> "shulker_box";
                case "wool", "carpet", "terracotta", "concrete", "concrete_powder", "stained_glass", "stained_glass_pane", "bed", "candle", "banner" -> "white_" + family;
                default -> "oak_" + family;
            };
        }
        if (preferred != null) {
            for (ItemStack stack : variants) {
                if (BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals(preferred)) return stack;
            }
        }
        return variants.get(0);
    }

    /**
     * Splits on underscores and capitalises each word's first letter, leaving the rest as is, e.g.
     * "concrete_powder" gives "Concrete Powder"; empty pieces from doubled underscores are
     * skipped.
     */
    private static String titleCase(String value) {
        String[] words = value.split("_");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * Reads the set captured at the last rebuild, so craftability is at most one rebuild old.
     */
    private boolean isCraftable(ItemStack stack) {
        return stack != null && !stack.isEmpty() && craftableResultItems.contains(stack.getItem());
    }

    /**
     * available holds the results of every shaped or shapeless recipe in the book, craftable those
     * the current contents can make, and usesFilter those from recipes containing the filter item,
     * or all results when no filter is set.
     */
    private record RecipeAvailability(Set<Item> available, Set<Item> craftable, Set<Item> usesFilter) {
    }

    /**
     * Within a group: armor slot order, then material rank, then lower-cased name, then full id;
     * craftable-first prepends a rule putting craftable variants ahead.
     */
    private Comparator<ItemStack> recipeEntryComparator() {
        Comparator<ItemStack> comparator = Comparator.comparingInt(BuildingBlocksTabContent::armorSlotRank)
                                                     .thenComparingInt(BuildingBlocksTabContent::materialRankForStack)
                                                     .thenComparing(stack -> stack.getHoverName()
                                                                                  .getString()
                                                                                  .toLowerCase(Locale.ROOT))
                                                     .thenComparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())
                                                                                                   .toString());
        if (CraftingTableBrowserController.isCraftableFirst()) {
            comparator = Comparator.comparing((ItemStack stack) -> !isCraftable(stack)).thenComparing(comparator);
        }
        return comparator;
    }

    /**
     * Non-equipment groups all tie at the maximum rank and are ordered by the later comparators.
     */
    private static int materialRankForGroup(String key) {
        if (!key.startsWith("tools:") && !key.startsWith("armor:")) return Integer.MAX_VALUE;
        String material = key.substring(key.indexOf(':') + 1);
        return materialRank(material);
    }

    /**
     * Puts tools groups before armor groups and both before everything else.
     */
    private static int equipmentKindRank(String key) {
        if (key.startsWith("tools:")) return 0;
        if (key.startsWith("armor:")) return 1;
        return 2;
    }

    /**
     * Ranks by material words found in the item's own path, e.g. "iron_chestplate" gives 3 and
     * "oak_planks" gives 0.
     */
    private static int materialRankForStack(ItemStack stack) {
        return materialRank(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
    }

    /**
     * Helmet, chestplate, leggings, boots in order; every non-armor item ties at 4.
     */
    private static int armorSlotRank(ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (id.endsWith("_helmet")) return 0;
        if (id.endsWith("_chestplate")) return 1;
        if (id.endsWith("_leggings")) return 2;
        if (id.endsWith("_boots")) return 3;
        return 4;
    }

    /**
     * Works on both bare material keys and full item paths, by exact word, prefix or, for metals,
     * an infix such as "_copper_" in "waxed_exposed_copper_stairs"; leather and wood share rank 0,
     * chainmail and stone share 1, and unknown ids get the maximum.
     */
    private static int materialRank(String id) {
        if (id == null) return Integer.MAX_VALUE;
        if (id.equals("leather") || id.startsWith("leather_")) return 0;
        if (id.equals("wooden") || id.startsWith("wooden_") || id.startsWith("oak_") ||
            id.startsWith("spruce_") || id.startsWith("birch_") || id.startsWith("jungle_") ||
            id.startsWith("acacia_") || id.startsWith("dark_oak_") || id.startsWith("mangrove_") ||
            id.startsWith("cherry_") || id.startsWith("pale_oak_") || id.startsWith("bamboo_") ||
            id.startsWith("crimson_") || id.startsWith("warped_")) return 0;
        if (id.equals("chainmail") || id.startsWith("chainmail_")) return 1;
        if (id.equals("stone") || id.startsWith("stone_")) return 1;
        if (id.equals("copper") || id.startsWith("copper_") || id.contains("_copper_")) return 2;
        if (id.equals("iron") || id.startsWith("iron_") || id.contains("_iron_")) return 3;
        if (id.equals("golden") || id.equals("gold") || id.startsWith("golden_") || id.startsWith("gold_") || id.contains("_gold_")) return 4;
        if (id.equals("diamond") || id.startsWith("diamond_") || id.contains("_diamond_")) return 5;
        if (id.equals("netherite") || id.startsWith("netherite_") || id.contains("_netherite_")) return 6;
        return Integer.MAX_VALUE;
    }

    /**
     * Builds all three sets in one pass: the inventory and any recipe-book menu grid are counted
     * into a StackedItemContents, then every recipe entry in the player's recipe book is checked
     * against it and against the filter; with no client, player or level all three sets come back
     * empty.
     */
    private RecipeAvailability collectRecipeAvailability() {
        Set<Item> available = new HashSet<>();
        Set<Item> craftable = new HashSet<>();
        Set<Item> usesFilter = new HashSet<>();
        if (client == null || client.player == null || client.level == null) {
            return new RecipeAvailability(available, craftable, usesFilter);
        }

        try {
            StackedItemContents stackedContents = new StackedItemContents();
            // The inventory scan runs inside the recipe-placement name context.
            RecipePlacementNameContext.enter();
            try {
                client.player.getInventory().fillStackedContents(stackedContents);
                if (client.player.containerMenu instanceof RecipeBookMenu recipeMenu) {
                    // Items already sitting in a recipe-book menu's crafting slots count toward
                    // craftability too.
                    recipeMenu.fillCraftSlotsStackedContents(stackedContents);
                }
            } finally {
                RecipePlacementNameContext.exit();
            }
            ContextMap displayContext = SlotDisplayContext.fromLevel(client.level);
            ItemStack filter = CraftingTableBrowserController.getFilterStack();
            for (RecipeCollection collection : client.player.getRecipeBook().getCollections()) {
                for (RecipeDisplayEntry entry : collection.getRecipes()) {
                    // Only shaped and shapeless crafting displays count; entries with any other
                    // display type are skipped.
                    if (!(entry.display() instanceof ShapedCraftingRecipeDisplay)
                        && !(entry.display() instanceof ShapelessCraftingRecipeDisplay)) {
                        continue;
                    }

                    boolean canCraft = entry.canCraft(stackedContents);
                    // With no filter every entry matches, which is why usesFilter then equals
                    // available.
                    boolean matchesFilter = filter.isEmpty() || recipeUses(entry.display(), filter, displayContext);
                    // Every result item of the entry is recorded, so an entry with several results
                    // marks each of them.
                    for (ItemStack stack : entry.resultItems(displayContext)) {
                        if (stack == null || stack.isEmpty()) continue;
                        available.add(stack.getItem());
                        if (canCraft) craftable.add(stack.getItem());
                        if (matchesFilter) usesFilter.add(stack.getItem());
                    }
                }
            }
        } catch (Throwable ignored) {
            // Keep whatever was collected before the failure.
        }
        return new RecipeAvailability(available, craftable, usesFilter);
    }

    /**
     * True when any option of any ingredient slot is the filter's item; only the item is compared,
     * not the rest of the stack.
     */
    private static boolean recipeUses(Object display, ItemStack filter, ContextMap displayContext) {
        List<SlotDisplay> ingredients;
        if (display instanceof ShapedCraftingRecipeDisplay shaped) {
            ingredients = shaped.ingredients();
        } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
            ingredients = shapeless.ingredients();
        } else {
            return false;
        }

        for (SlotDisplay ingredient : ingredients) {
            for (ItemStack option : ingredient.resolveForStacks(displayContext)) {
                if (!option.isEmpty() && option.getItem() == filter.getItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the whole item registry, skipping air and items without an id, keeps those
     * belongsToTab admits, and sorts by lower-cased name then full id.
     */
    private static void buildOutputs(List<ItemStack> out, CraftingTableTab tab) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) continue;
            String path = id.getPath();

            if (!belongsToTab(item, path, tab)) continue;

            out.add(new ItemStack(item));
        }

        out.sort(Comparator.comparing((ItemStack stack) -> stack.getHoverName().getString().toLowerCase(Locale.ROOT))
                           .thenComparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
    }

    /**
     * Derives four overlapping categories from tags and id substrings, then the switch picks which
     * combination admits an item to the target tab, e.g. "oak_button" is redstone, so it is shut
     * out of building blocks and let into redstone.
     */
    private static boolean belongsToTab(Item item, String id, CraftingTableTab targetTab) {
        ItemStack probe = new ItemStack(item);
        // Substring matches anywhere in the path, so "redstone_block" and "redstone_torch" both
        // count as redstone.
        boolean redstone = containsAny(id, "redstone", "repeater", "comparator", "piston", "observer", "dispenser", "dropper", "lever", "button", "pressure_plate", "target", "tripwire", "rail", "daylight_detector", "sculk_sensor", "crafter", "tnt", "note_block", "lightning_rod", "copper_bulb");
        boolean chestStorage = probe.is(ConventionalItemTags.CHESTS) ||
                               id.equals("chest") ||
                               id.equals("trapped_chest") ||
                               id.equals("ender_chest") ||
                               id.equals("chest_minecart") ||
                               id.equals("copper_chest") ||
                               id.endsWith("_copper_chest");
        // Besides chests, barrels, shulker boxes, bundles and hoppers count by tag or substring,
        // so "hopper_minecart" is storage because it contains "hopper".
        boolean storage = chestStorage || probe.is(ConventionalItemTags.BARRELS) || probe.is(ConventionalItemTags.SHULKER_BOXES) ||
                          containsAny(id, "barrel", "shulker_box", "bundle", "hopper");
        boolean station = probe.is(ConventionalItemTags.VILLAGER_JOB_SITES) || probe.is(ConventionalItemTags.PLAYER_WORKSTATIONS_CRAFTING_TABLES) || probe.is(ConventionalItemTags.PLAYER_WORKSTATIONS_FURNACES) || containsAny(id, "crafting_table", "furnace", "stonecutter", "smithing_table", "loom", "cartography_table", "grindstone", "enchanting_table", "brewing_stand", "anvil", "cauldron", "campfire", "lectern");
        // Tagged tools and armor, any id containing an equipment suffix, or one of the named
        // standalone items.
        boolean tool = probe.is(ConventionalItemTags.TOOLS) || probe.is(ConventionalItemTags.ARMORS) || containsAny(id, "_sword", "_pickaxe", "_axe", "_shovel", "_hoe", "_helmet", "_chestplate", "_leggings", "_boots") || Set.of(
            "bow",
            "crossbow",
            "shield",
            "fishing_rod",
            "flint_and_steel",
            "shears",
            "brush",
            "mace",
            "trident",
            "elytra"
        ).contains(id);

        // The switch has no default, so as a switch expression it must cover every
        // CraftingTableTab constant; building blocks also requires a BlockItem, while TOOLS takes
        // every tool whatever its other categories.
        return switch (targetTab) {
            case BUILDING_BLOCKS -> (item instanceof BlockItem) && !redstone && !storage && !station;
            case TOOLS -> tool;
            case STORAGE -> storage;
            case CRAFTING_STATIONS -> station && !storage && !redstone;
            case REDSTONE -> redstone && !tool && !storage && !station;
        };
    }

    /** Bucket an item into the single default tab it should appear under. */
    public static CraftingTableTab tabFor(ItemStack stack) {
        // Empty or null stacks, and items without an id, default to building blocks.
        if (stack == null || stack.isEmpty()) return CraftingTableTab.BUILDING_BLOCKS;
        Item item = stack.getItem();
        Identifier identifier = BuiltInRegistries.ITEM.getKey(item);
        if (identifier == null) return CraftingTableTab.BUILDING_BLOCKS;
        String id = identifier.getPath();
        // The first tab that admits the item wins, so tools outrank storage, stations and
        // redstone, e.g. "shulker_box" resolves to storage before building blocks is tried.
        CraftingTableTab[] order = {
            CraftingTableTab.TOOLS,
            CraftingTableTab.STORAGE,
            CraftingTableTab.CRAFTING_STATIONS,
            CraftingTableTab.REDSTONE,
            CraftingTableTab.BUILDING_BLOCKS
        };
        for (CraftingTableTab candidate : order) {
            if (belongsToTab(item, id, candidate)) return candidate;
        }
        // Items no tab admits, such as a non-block item that is no tool, end up under building
        // blocks.
        return CraftingTableTab.BUILDING_BLOCKS;
    }

    /**
     * Plain substring test with no word boundaries, so "lever" would also match any longer id that
     * contains it.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) return true;
        }
        return false;
    }
}
