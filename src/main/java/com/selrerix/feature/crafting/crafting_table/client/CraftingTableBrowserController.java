/*
 * Runs a recipe browser panel that sits to the left of a crafting screen and takes the place of
 * the vanilla recipe book. Screen hooks drive it in order: onScreenInit, then render and the
 * mouse, scroll, key and character handlers, then onScreenRemoved. All state is static, so it
 * serves one screen at a time. Positions are recomputed on each click and each open frame, and the
 * hitboxes built from them serve both drawing and hit tests. Choosing a recipe first asks the
 * server to clear the grid; the acknowledgement then either places a craftable recipe or shows an
 * uncraftable one as a ghost recipe.
 */
package com.selrerix.feature.crafting.crafting_table.client;

import com.selrerix.SelreRix;
import com.selrerix.feature.crafting.crafting_table.RecipePlacementNameContext;
import com.selrerix.feature.crafting.crafting_table.client.tabs.BuildingBlocksTabContent;
import com.selrerix.feature.crafting.crafting_table.client.tabs.CraftingTableTabContent;
import com.selrerix.feature.crafting.crafting_table.client.ui.CraftingTableTab;
import com.selrerix.feature.crafting.crafting_table.client.ui.UiHitbox;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearAckPayload;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearRequestPayload;
import com.selrerix.feature.crafting.crafting_table.network.NamedRecipePlacementPayload;
import com.selrerix.feature.crafting.guidebook.client.RecipeGuidePreferences;
import com.selrerix.feature.crafting.guidebook.client.RecipeGuidebookController;
import com.selrerix.mixin.crafting.crafting_table.client.AbstractRecipeBookScreenAccessor;
import com.selrerix.mixin.crafting.crafting_table.client.RecipeBookComponentAccessor;
import com.selrerix.mixin.storage.client.HandledScreenAccessor;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import org.lwjgl.glfw.GLFW;

public final class CraftingTableBrowserController {

    private static final String LOG_TAG = "SelreRix/CraftingTableRecipeGuide";
    private static final Identifier TEX_RECIPE_BOOK =
            Identifier.fromNamespaceAndPath("minecraft", "textures/gui/recipe_book.png");
    private static final Identifier SPRITE_SLOT =
            Identifier.fromNamespaceAndPath("minecraft", "container/slot");
    private static final Identifier SPRITE_RB_TAB =
            Identifier.fromNamespaceAndPath("minecraft", "recipe_book/tab");
    private static final Identifier SPRITE_RB_TAB_SELECTED =
            Identifier.fromNamespaceAndPath("minecraft", "recipe_book/tab_selected");
    private static final Identifier SPRITE_RB_FILTER_DISABLED =
            Identifier.fromNamespaceAndPath("minecraft", "recipe_book/filter_disabled");
    private static final Identifier SPRITE_RB_FILTER_ENABLED =
            Identifier.fromNamespaceAndPath("minecraft", "recipe_book/filter_enabled");
    private static final Identifier SPRITE_WIDGET_TEXT_FIELD =
            Identifier.fromNamespaceAndPath("minecraft", "widget/text_field");
    private static final Identifier SPRITE_WIDGET_TEXT_FIELD_FOCUSED =
            Identifier.fromNamespaceAndPath("minecraft", "widget/text_field_highlighted");

    /**
     * A java.util.prefs node for this class, so the open state and the craftable-first choice are
     * stored for the operating-system user and survive restarts.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(CraftingTableBrowserController.class);
    private static final String PREF_KEY_OPEN = "crafting_table_recipe_guide_open";

    // Vanilla recipe_book.png region (top-left @ 0,0)
    private static final int PANEL_W = 147;
    private static final int PANEL_H = 166;

    private static final int GAP_BETWEEN_PANELS = 8;

    // Vanilla-accurate tab sizing from recipe_book/tab*.png
    private static final int TAB_W = 35;
    private static final int TAB_H = 27;
    /**
     * Negative, so the tab column starts 26 px left of the panel's left edge and the tabs stick
     * out beside it.
     */
    private static final int TAB_X_OFFSET = -26;
    /**
     * The selected tab is drawn 5 px further left than its resting hitbox. getInteractiveTabHitbox
     * widens its hit area by the same amount, so clicks match the drawn shape.
     */
    private static final int SELECTED_TAB_EXTRA_X = -5;
    private static final int SELECTED_TAB_Z = 300;

    // Vanilla header positions (inside recipe_book.png)
    private static final int SEARCH_BOX_Y_IN_PANEL = 13;
    private static final int SEARCH_BOX_H = 12;
    private static final int SEARCH_BOX_X_IN_PANEL = 26;
    private static final int SEARCH_TEXT_PAD_X = 4;
    private static final int SEARCH_TEXT_PAD_Y = 3;
    private static final int TOGGLE_W = 26;
    private static final int TOGGLE_H = 16;
    private static final int TOGGLE_PAD_LEFT = 4;
    private static final int PANEL_RIGHT_PAD = 9;

    /**
     * Where the carried item came from, judged from the slot under the mouse at the last click
     * made with an empty cursor.
     */
    private enum CursorSource { NONE, PLAYER_INV, OTHER }

    private static boolean open = false;

    private static int guiLeft, guiTop;
    private static int panelX, panelY;

    private static AbstractContainerScreen<?> activeScreen;

    private static int searchBoxAbsX;
    private static int searchBoxAbsY;
    private static int searchBoxW;
    private static UiHitbox searchBoxHitbox;

    private static UiHitbox bookButtonHitbox = null;

    private static CraftingTableTab selectedTab = CraftingTableTab.BUILDING_BLOCKS;

    private static boolean craftableFirst = false;
    private static ItemStack filterStack = ItemStack.EMPTY;

    /**
     * One entry per 3x3 input slot, in the order of getInputGridSlots. Entries stay null until the
     * first clearCustomGhostRecipe, so the renderer checks for null as well as empty.
     */
    private static final ItemStack[] customGhostInputs = new ItemStack[9];
    private static ItemStack customGhostResult = ItemStack.EMPTY;
    /**
     * Increments once per clear request, so each acknowledgement can be paired with its request.
     */
    private static int clearRequestSequence = 0;
    private static final PendingRecipePlacement<ItemStack> pendingPlacement = new PendingRecipePlacement<>();
    private static boolean networkingRegistered = false;

    private static CursorSource lastCursorSource = CursorSource.NONE;

    private static final Map<CraftingTableTab, UiHitbox> TAB_HITBOXES = new EnumMap<>(CraftingTableTab.class);

    private static UiHitbox toggleHitbox;
    private static UiHitbox filterSlotHitbox;

    private static EditBox searchField = null;
    private static boolean searchFocused = false;

    /**
     * When true, the next render only moves the screen and panel and draws nothing. It is set on
     * init and on each book toggle.
     */
    private static boolean pendingLayout = false;

    private static final Map<CraftingTableTab, CraftingTableTabContent> TAB_CONTENTS =
            new EnumMap<>(CraftingTableTab.class);

    private static final CraftingTableTabContent EMPTY_TAB_CONTENT = new CraftingTableTabContent() {
        @Override public void onOpen(Minecraft client) { }
        @Override public void onClose() { }
        @Override public void setBounds(int panelX, int panelY, int panelW, int panelH) { }
        @Override public void resetToMainView() { }
        @Override public void render(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) { }
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button, boolean craftAll) { return false; }
        @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }
        @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
        @Override public boolean charTyped(char chr, int modifiers) { return false; }
        @Override public int getPage() { return 0; }
        @Override public void setPage(int page) { }
        @Override public int getPageCount() { return 1; }
    };

    private CraftingTableBrowserController() { }

    public static boolean isOpen() {
        return open;
    }

    /**
     * The flag is set even when Fabric reports the receiver already present, so later calls do
     * nothing. The handler moves work onto the client thread with execute, so onGridClearAck runs
     * there and not on the network thread.
     */
    public static void registerNetworking() {
        if (networkingRegistered) return;
        boolean newlyRegistered = ClientPlayNetworking.registerGlobalReceiver(
                CraftingGridClearAckPayload.ID,
                (payload, context) -> context.client().execute(() -> onGridClearAck(payload))
        );
        networkingRegistered = true;
        if (!newlyRegistered) {
            SelreRix.LOGGER.warn("[{}] Clear acknowledgement receiver was already registered", LOG_TAG);
        }
    }


    /**
     * Resets per-screen state and restores the saved open flag. The panel position computed here
     * is provisional, because pendingLayout makes the first render re-centre everything. Tab
     * contents are created only if the map is empty, then opened and given bounds, and the vanilla
     * book is hidden at once.
     */
    public static void onScreenInit(AbstractContainerScreen<?> screen, int left, int top) {
        activeScreen = screen;

        guiLeft = left;
        guiTop = top;

        open = PREFS.getBoolean(PREF_KEY_OPEN, false);
        selectedTab = CraftingTableTab.BUILDING_BLOCKS;

        craftableFirst = RecipeGuidePreferences.loadCraftableFirst(PREFS);

        filterStack = ItemStack.EMPTY;
        lastCursorSource = CursorSource.NONE;

        searchFocused = false;

        pendingLayout = true;

        panelX = guiLeft - PANEL_W;
        panelY = guiTop;

        discoverBookButtonHitbox(screen);
        rebuildHitboxes();
        rebuildSearchField();

        initTabContents();
        onOpenTabContents();
        applyTabBounds();

        forceCloseVanillaRecipeBook(screen);

        SelreRix.LOGGER.info(
                "[{}][DEBUG] init open={} guiLeft/guiTop=({}, {}) panel=({}, {}) book={}",
                LOG_TAG,
                open,
                guiLeft,
                guiTop,
                panelX,
                panelY,
                (bookButtonHitbox == null) ? "null" :
                        "(" + bookButtonHitbox.x + "," + bookButtonHitbox.y + "," +
                                bookButtonHitbox.w + "," + bookButtonHitbox.h + ")"
        );
    }

    /**
     * Drops the screen reference, any pending placement, ghost state and all hitboxes. Each tab
     * content is closed, with failures swallowed so one bad tab cannot stop the rest, and the map
     * is emptied so the next screen gets fresh instances.
     */
    public static void onScreenRemoved() {
        activeScreen = null;
        clearCustomGhostRecipe();
        pendingPlacement.clear();

        for (CraftingTableTabContent c : TAB_CONTENTS.values()) {
            try { c.onClose(); } catch (Throwable ignored) { }
        }
        TAB_CONTENTS.clear();

        TAB_HITBOXES.clear();
        toggleHitbox = null;
        filterSlotHitbox = null;
        bookButtonHitbox = null;
        searchBoxHitbox = null;

        searchField = null;

        selectedTab = CraftingTableTab.BUILDING_BLOCKS;
        filterStack = ItemStack.EMPTY;
        lastCursorSource = CursorSource.NONE;

        searchFocused = false;
        pendingLayout = false;

        SelreRix.LOGGER.info("[{}][DEBUG] removed", LOG_TAG);
    }


    /**
     * Layout for the closed browser: the screen is centred on its own. With a 480-wide window and
     * a 176-wide background, guiLeft = (480-176)/2 = 152, and panelX = 5 is kept only so the
     * hitboxes stay defined.
     */
    private static void applyVanillaAnchors(AbstractContainerScreen<?> screen) {
        if (!(screen instanceof HandledScreenAccessor acc)) return;

        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        int bgW = acc.selrerix$getBackgroundWidth();
        int bgH = acc.selrerix$getBackgroundHeight();

        int desiredGuiLeft = (sw - bgW) / 2;
        int desiredGuiTop  = (sh - bgH) / 2;

        int oldX = acc.selrerix$getX();
        int oldY = acc.selrerix$getY();

        int dx = desiredGuiLeft - oldX;
        int dy = desiredGuiTop  - oldY;

        // The accessor setters move the background. Widgets hold absolute coordinates, so they are
        // shifted by the same delta right after.
        if (dx != 0) acc.selrerix$setX(desiredGuiLeft);
        if (dy != 0) acc.selrerix$setY(desiredGuiTop);

        if (dx != 0 || dy != 0) shiftScreenWidgets(screen, dx, dy);

        guiLeft = desiredGuiLeft;
        guiTop  = desiredGuiTop;

        panelX = guiLeft - PANEL_W;
        panelY = guiTop;

        discoverBookButtonHitbox(screen);
        rebuildHitboxes();
        rebuildSearchField();
        applyTabBounds();
    }

    /**
     * Layout for the open browser: the panel, the 8 px gap and the background are centred as one
     * block. With a window 480 wide and a background 176 wide, the block is 331 wide and starts at
     * 74. guiLeft becomes 74+155 = 229 and panelX becomes 229-8-147 = 74.
     */
    private static void applyOpenAnchors(AbstractContainerScreen<?> screen) {
        if (!(screen instanceof HandledScreenAccessor acc)) return;

        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        int bgW = acc.selrerix$getBackgroundWidth();
        int bgH = acc.selrerix$getBackgroundHeight();

        int combinedW = PANEL_W + GAP_BETWEEN_PANELS + bgW;

        int desiredGuiLeft = ((sw - combinedW) / 2) + PANEL_W + GAP_BETWEEN_PANELS;
        int desiredGuiTop  = (sh - bgH) / 2;

        int oldX = acc.selrerix$getX();
        int oldY = acc.selrerix$getY();

        int dx = desiredGuiLeft - oldX;
        int dy = desiredGuiTop  - oldY;

        if (dx != 0) acc.selrerix$setX(desiredGuiLeft);
        if (dy != 0) acc.selrerix$setY(desiredGuiTop);

        if (dx != 0 || dy != 0) shiftScreenWidgets(screen, dx, dy);

        guiLeft = desiredGuiLeft;
        guiTop  = desiredGuiTop;

        panelX = guiLeft - GAP_BETWEEN_PANELS - PANEL_W;
        panelY = guiTop;

        discoverBookButtonHitbox(screen);
        rebuildHitboxes();
        rebuildSearchField();

        applyTabBounds();
    }

    /**
     * Moves every AbstractWidget child by the delta. Other listeners are left alone because they
     * have no position setter.
     */
    private static void shiftScreenWidgets(AbstractContainerScreen<?> screen, int dx, int dy) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w) {
                w.setX(w.getX() + dx);
                w.setY(w.getY() + dy);
            }
        }
    }


    /**
     * Treats the recipe-book button as a widget 14 to 24 px on each side whose top-left lies
     * within -12..+80 px of guiLeft and guiTop. When several fit, the leftmost wins, then the
     * topmost. If none matches, a fixed 20x18 box at offset (5,4) is used. guiLeft and guiTop must
     * already hold the new values.
     */
    private static void discoverBookButtonHitbox(AbstractContainerScreen<?> screen) {
        bookButtonHitbox = null;

        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget w)) continue;

            int ww = w.getWidth();
            int wh = w.getHeight();

            // Size filter that skips larger widgets and tiny ones before the position test.
            if (ww < 14 || ww > 24 || wh < 14 || wh > 24) continue;

            int wx = w.getX();
            int wy = w.getY();

            if (wx < guiLeft - 12 || wx > guiLeft + 80) continue;
            if (wy < guiTop - 12  || wy > guiTop + 80)  continue;

            if (bookButtonHitbox == null
                    || wx < bookButtonHitbox.x
                    || (wx == bookButtonHitbox.x && wy < bookButtonHitbox.y)) {
                bookButtonHitbox = new UiHitbox(wx, wy, ww, wh);
            }
        }

        if (bookButtonHitbox == null) {
            bookButtonHitbox = new UiHitbox(guiLeft + 5, guiTop + 4, 20, 18);
        }
    }


    /**
     * Rebuilds every hitbox from panelX, panelY and the book button. The book button must be found
     * first, since the filter slot is placed relative to it.
     */
    private static void rebuildHitboxes() {
        TAB_HITBOXES.clear();

        int tx = panelX + TAB_X_OFFSET;
        int ty = panelY + 28;
        // Tabs stack downward 26 px apart from 28 px below the panel top. They are 27 px tall, so
        // neighbours overlap by 1 px, and the first tab in enum order wins that row in hit tests.
        for (CraftingTableTab tab : CraftingTableTab.values()) {
            TAB_HITBOXES.put(tab, new UiHitbox(tx, ty, TAB_W, TAB_H));
            ty += 26;
        }

        // The toggle sits flush with the right padding: panelX + (147-26) - 9 = panelX + 112, 2 px
        // above the search box top.
        int toggleAbsX = panelX + (PANEL_W - TOGGLE_W) - PANEL_RIGHT_PAD;
        int toggleAbsY = panelY + SEARCH_BOX_Y_IN_PANEL - 2;
        toggleHitbox = new UiHitbox(toggleAbsX, toggleAbsY, TOGGLE_W, TOGGLE_H);

        searchBoxAbsX = panelX + SEARCH_BOX_X_IN_PANEL;
        searchBoxAbsY = panelY + SEARCH_BOX_Y_IN_PANEL;

        // The search box stretches from panelX+26 to 4 px short of the toggle: (panelX+108) -
        // (panelX+26) = 82 px. It never drops below 60 px.
        int maxSearchRight = toggleAbsX - TOGGLE_PAD_LEFT;
        int desiredW = maxSearchRight - searchBoxAbsX;
        if (desiredW < 60) desiredW = 60;

        searchBoxW = desiredW;
        searchBoxHitbox = new UiHitbox(searchBoxAbsX, searchBoxAbsY, searchBoxW, SEARCH_BOX_H);

        if (bookButtonHitbox != null) {
            // The filter slot sits 19 px above the book button, clamped so it never rises above
            // guiTop+4.
            int slotX = bookButtonHitbox.x;
            int slotY = bookButtonHitbox.y - 19;

            int minY = guiTop + 4;
            if (slotY < minY) slotY = minY;

            filterSlotHitbox = new UiHitbox(slotX, slotY, 18, 18);
        } else {
            filterSlotHitbox = new UiHitbox(guiLeft + 5, guiTop + 22, 18, 18);
        }
    }


    /**
     * Falls back to a literal hint if the translation lookup throws.
     */
    private static String getSearchHint() {
        try {
            return Component.translatable("gui.recipebook.search_hint").getString();
        } catch (Throwable ignored) {
            return "Search...";
        }
    }

    /**
     * An empty field shows the hint as its suggestion text. Any typed text clears it, so the hint
     * never trails after real input.
     */
    private static void updateSearchSuggestion() {
        if (searchField == null) return;

        String t = searchField.getValue();
        boolean empty = (t == null || t.isEmpty());

        if (empty) searchField.setSuggestion(getSearchHint());
        else searchField.setSuggestion("");
    }

    /**
     * The text area is inset 4 px on each side and 3 px from the top of the box. With the default
     * 82 px box this gives a 74 px field at (panelX+30, panelY+16). The width never drops below
     * 10.
     */
    private static void rebuildSearchField() {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        int x = searchBoxAbsX + SEARCH_TEXT_PAD_X;
        int y = searchBoxAbsY + SEARCH_TEXT_PAD_Y;
        int textW = searchBoxW - (SEARCH_TEXT_PAD_X * 2);
        int textH = 6;

        if (textW < 10) textW = 10;

        // The field is kept while its place and width stay, so the per-frame layout keeps its caret.
        if (searchField != null && searchField.getX() == x && searchField.getY() == y && searchField.getWidth() == textW) {
            searchField.setFocused(searchFocused);
            return;
        }

        // A rebuilt field inherits the previous text and focus, so a moving layout does not lose
        // the query.
        String oldText = (searchField == null) ? "" : searchField.getValue();
        searchField = new EditBox(font, x, y, textW, textH, Component.literal(""));
        searchField.setBordered(false);
        searchField.setMaxLength(64);
        searchField.setEditable(true);
        searchField.setVisible(true);

        searchField.setValue(oldText);
        searchField.setFocused(searchFocused);

        updateSearchSuggestion();
    }


    /**
     * For the selected tab, returns a new box moved 5 px left and 5 px wider. For example, x=100,
     * w=35 becomes x=95, w=40, which covers the drawn tab and its resting right edge. Other tabs
     * get their stored box unchanged.
     */
    private static UiHitbox getInteractiveTabHitbox(CraftingTableTab tab) {
        UiHitbox hb = TAB_HITBOXES.get(tab);
        if (hb == null) return null;

        if (tab != selectedTab) return hb;

        int newX = hb.x + SELECTED_TAB_EXTRA_X;
        int newW = hb.w - SELECTED_TAB_EXTRA_X;

        return new UiHitbox(newX, hb.y, newW, hb.h);
    }


    public static void render(
            AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor ctx,
            int mouseX,
            int mouseY,
            float delta
    ) {
        // Done every frame, so the vanilla book cannot come back while either layout is active.
        forceCloseVanillaRecipeBook(screen);

        if (pendingLayout) {
            if (open) applyOpenAnchors(screen);
            else applyVanillaAnchors(screen);
            pendingLayout = false;
            // Skips drawing on the layout frame, because children were just moved and the hitboxes
            // rebuilt.
            return;
        }

        if (!open) return;
        // While open, the layout is recomputed every frame so it follows window resizes. The search
        // field is rebuilt, keeping its text and focus, only when that moves or resizes it.
        applyOpenAnchors(screen);

        // The ghost recipe goes on its own stratum above the screen contents. Vanilla ghost slots
        // are emptied first so only the browser's preview shows.
        ctx.nextStratum();
        if (screen instanceof AbstractRecipeBookScreen<?> recipeScreen) {
            clearNativeGhostSlots(recipeScreen);
        }
        renderCustomGhostRecipe(screen, ctx, mouseX, mouseY);

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Hover is checked with the interactive boxes, so the selected tab's extra width also
        // shows its tooltip.
        CraftingTableTab hoveredTab = null;
        for (CraftingTableTab tab : CraftingTableTab.values()) {
            UiHitbox tabHitbox = getInteractiveTabHitbox(tab);
            if (tabHitbox != null && tabHitbox.contains(mouseX, mouseY)) {
                hoveredTab = tab;
                break;
            }
        }

        // Unselected tabs are drawn before the panel texture so the panel overlaps their right
        // ends. Their icons are drawn later so they stay visible on top.
        for (CraftingTableTab tab : CraftingTableTab.values()) {
            if (tab == selectedTab) continue;
            UiHitbox hb = TAB_HITBOXES.get(tab);
            if (hb == null) continue;
            drawVanillaLikeTab(ctx, hb.x, hb.y, false);
        }

        // Copies the 147x166 region at (0,0) of the 256x256 recipe-book texture.
        ctx.blit(RenderPipelines.GUI_TEXTURED, TEX_RECIPE_BOOK, panelX, panelY, 0f, 0f, PANEL_W, PANEL_H, 256, 256);

        drawVanillaLikeSearchHeader(ctx);

        if (searchField != null) {
            searchField.extractRenderState(ctx, mouseX, mouseY, delta);
        }

        if (toggleHitbox != null) {
            drawVanillaLikeHeaderToggle(ctx, toggleHitbox.x, toggleHitbox.y, craftableFirst);
            if (toggleHitbox.contains(mouseX, mouseY)) {
                ctx.setTooltipForNextFrame(
                        font,
                        Component.literal(craftableFirst ? "Craftable First" : "Default Order"),
                        mouseX,
                        mouseY
                );
            }
        }

        if (filterSlotHitbox != null) {
            ctx.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_SLOT, filterSlotHitbox.x, filterSlotHitbox.y, 18, 18);

            if (!filterStack.isEmpty()) {
                ctx.item(filterStack, filterSlotHitbox.x + 1, filterSlotHitbox.y + 1);
                ctx.itemDecorations(font, filterStack, filterSlotHitbox.x + 1, filterSlotHitbox.y + 1);
            }

            if (filterSlotHitbox.contains(mouseX, mouseY)) {
                // The tooltip shows the filtered item's name and tells the player that an
                // empty-handed click clears it.
                Component tooltip = filterStack.isEmpty()
                        ? Component.literal("What can I craft with this? Place an inventory item here")
                        : Component.literal("Recipes using " + filterStack.getHoverName().getString() + " (empty-handed click to clear)");
                ctx.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            }
        }

        CraftingTableTabContent content = getContent(selectedTab);
        if (content != null) {
            content.render(ctx, mouseX, mouseY, delta);
        }

        for (CraftingTableTab tab : CraftingTableTab.values()) {
            if (tab == selectedTab) continue;
            UiHitbox hb = TAB_HITBOXES.get(tab);
            if (hb == null) continue;

            ItemStack icon = iconFor(tab);
            if (!icon.isEmpty()) {
                int ix = hb.x + 9;
                int iy = hb.y + 5;
                ctx.item(icon, ix, iy);
            }
        }

        // The selected tab is drawn on a new stratum after the panel and content, so it sits over
        // the panel edge. Its icon uses the same 5 px left shift as the tab.
        UiHitbox selHb = TAB_HITBOXES.get(selectedTab);
        if (selHb != null) {
            ctx.nextStratum();
            int sx = selHb.x + SELECTED_TAB_EXTRA_X;
            int sy = selHb.y;
            drawVanillaLikeTab(ctx, sx, sy, true);

            ItemStack selIcon = iconFor(selectedTab);
            if (!selIcon.isEmpty()) {
                int ix = (selHb.x + 9) + SELECTED_TAB_EXTRA_X;
                int iy = selHb.y + 5;
                ctx.item(selIcon, ix, iy);
            }
        }

        if (hoveredTab != null) {
            ctx.setTooltipForNextFrame(
                    font,
                    Component.literal(tooltipFor(hoveredTab)),
                    mouseX,
                    mouseY
            );
        }
    }


    /**
     * Order of tests: book button, search box, tabs, craftable toggle, filter slot, tab content,
     * then the panel and tab areas. The first hit wins. Returning true consumes the click so the
     * screen does not also handle it. Layout runs first so the hitboxes match the current window
     * size.
     */
    public static boolean onMouseClicked(
            AbstractContainerScreen<?> screen,
            Slot hoveredSlot,
            double mouseX,
            double mouseY,
            int button,
            boolean craftAll
    ) {
        if (open) applyOpenAnchors(screen);
        else applyVanillaAnchors(screen);

        // Must run before the filter-slot test, so a click that picks up an item records where it
        // came from.
        latchCursorSource(hoveredSlot);

        // The book button works whether or not the browser is open. The new state is saved right
        // away, and the screen re-centres on the next render through pendingLayout.
        if (bookButtonHitbox != null && bookButtonHitbox.contains(mouseX, mouseY)) {
            open = !open;
            PREFS.putBoolean(PREF_KEY_OPEN, open);

            if (open) {
                forceCloseVanillaRecipeBook(screen);
                getContent(selectedTab).resetToMainView();
            } else {
                forceCloseVanillaRecipeBook(screen);
                clearRecipePreview();
            }

            pendingLayout = true;

            SelreRix.LOGGER.info("[{}][DEBUG] book toggle open={}", LOG_TAG, open);
            RecipeGuidebookController.playClickSound();
            return true;
        }

        if (!open) return false;
        forceCloseVanillaRecipeBook(screen);

        // Any click outside the search box drops its focus, so keys go back to the tab content.
        boolean clickInSearch = (searchBoxHitbox != null) && searchBoxHitbox.contains(mouseX, mouseY);

        if (clickInSearch) {
            searchFocused = true;
            if (searchField != null) {
                searchField.setFocused(true);
                // The click is forwarded so the field can place its caret at the click position.
                searchField.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false);
                updateSearchSuggestion();
            }
            return true;
        } else {
            if (searchFocused) {
                searchFocused = false;
                if (searchField != null) {
                    searchField.setFocused(false);
                    updateSearchSuggestion();
                }
            }
        }

        // Switching tabs resets the new tab to its main view and clears any ghost preview. Bounds
        // are reapplied, though only positions are passed.
        for (CraftingTableTab tab : CraftingTableTab.values()) {
            UiHitbox hb = getInteractiveTabHitbox(tab);
            if (hb != null && hb.contains(mouseX, mouseY)) {
                selectedTab = tab;
                getContent(selectedTab).resetToMainView();
                clearRecipePreview();
                applyTabBounds();
                SelreRix.LOGGER.info("[{}][DEBUG] tab -> {}", LOG_TAG, selectedTab);
                RecipeGuidebookController.playClickSound();
                return true;
            }
        }

        if (toggleHitbox != null && toggleHitbox.contains(mouseX, mouseY)) {
            craftableFirst = !craftableFirst;
            RecipeGuidePreferences.saveCraftableFirst(PREFS, craftableFirst);

            SelreRix.LOGGER.info("[{}][DEBUG] toggle craftableFirst={}", LOG_TAG, craftableFirst);
            RecipeGuidebookController.playClickSound();
            return true;
        }

        // With an item carried from the player's inventory, one copy of that item becomes the
        // filter. An item from another container is refused but the click is still consumed.
        // Clicking the slot empty-handed clears the filter. All branches consume the click.
        if (filterSlotHitbox != null && filterSlotHitbox.contains(mouseX, mouseY)) {
            ItemStack cursor = screen.getMenu().getCarried();

            if (!cursor.isEmpty()) {
                // Example: clicking an inventory slot with an empty cursor latches PLAYER_INV. The
                // item is now carried, so the next click skips latching and the filter accepts it.
                if (lastCursorSource == CursorSource.PLAYER_INV) {
                    filterStack = cursor.copy();
                    // Count is forced to 1 because the slot stands for the item type, not an
                    // amount.
                    filterStack.setCount(1);

                    getContent(selectedTab).resetToMainView();
                    clearRecipePreview();
                    applyTabBounds();

                    SelreRix.LOGGER.info(
                            "[{}][DEBUG] ingredient lookup -> {} (tab={})",
                            LOG_TAG,
                            filterStack.getItem().toString(),
                            selectedTab
                    );
                    RecipeGuidebookController.playClickSound();
                } else {
                    SelreRix.LOGGER.info(
                            "[{}][DEBUG] filter rejected (cursorSource={})",
                            LOG_TAG,
                            lastCursorSource
                    );
                }
                return true;
            }

            if (!filterStack.isEmpty()) {
                filterStack = ItemStack.EMPTY;
                getContent(selectedTab).resetToMainView();
                SelreRix.LOGGER.info("[{}][DEBUG] filter cleared", LOG_TAG);
                RecipeGuidebookController.playClickSound();
                return true;
            }

            return true;
        }

        CraftingTableTabContent content = getContent(selectedTab);
        if (content != null) {
            if (content.mouseClicked(mouseX, mouseY, button, craftAll)) {
                RecipeGuidebookController.playClickSound();
                return true;
            }
        }

        // Clicks anywhere in the panel or on a tab are consumed even if nothing reacted, so they
        // never reach slots behind it. The bounds are half-open, like the scroll test.
        if (mouseX >= panelX && mouseX < panelX + PANEL_W
                && mouseY >= panelY && mouseY < panelY + PANEL_H) {
            return true;
        }

        for (CraftingTableTab tab : CraftingTableTab.values()) {
            UiHitbox hb = getInteractiveTabHitbox(tab);
            if (hb != null && hb.contains(mouseX, mouseY)) return true;
        }

        return false;
    }

    public static boolean onMouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        if (!open) return false;

        // Scrolls only count inside the 147x166 panel area, so scrolling over the crafting screen
        // goes to the screen.
        if (mouseX < panelX || mouseX >= panelX + PANEL_W || mouseY < panelY || mouseY >= panelY + PANEL_H) return false;

        CraftingTableTabContent content = getContent(selectedTab);
        if (content == null) return false;

        return content.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    public static boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!open) return false;

        // A focused search field gets keys first. Keys it does not handle stay with the browser, so a
        // typed letter or digit does not reach the screen's inventory, drop or hotbar keys; Escape
        // still reaches the screen.
        if (searchField != null && searchFocused) {
            boolean handled = searchField.keyPressed(new KeyEvent(keyCode, scanCode, modifiers));
            updateSearchSuggestion();
            if (handled || keyCode != GLFW.GLFW_KEY_ESCAPE) return true;
        }

        CraftingTableTabContent content = getContent(selectedTab);
        if (content == null) return false;

        return content.keyPressed(keyCode, scanCode, modifiers);
    }

    public static boolean onCharTyped(char chr, int modifiers) {
        if (!open) return false;

        // Characters the search field does not take fall through to the tab content, unlike keys,
        // which stop at a focused field.
        if (searchField != null && searchFocused) {
            boolean handled = searchField.charTyped(new CharacterEvent(chr));
            updateSearchSuggestion();
            if (handled) return true;
        }

        CraftingTableTabContent content = getContent(selectedTab);
        if (content == null) return false;

        return content.charTyped(chr, modifiers);
    }


    /**
     * Does nothing while the cursor holds an item, so the source stays the one recorded when the
     * item was picked up. With an empty cursor, a slot whose container is the player Inventory
     * gives PLAYER_INV, any other slot gives OTHER, and no slot gives NONE.
     */
    private static void latchCursorSource(Slot hoveredSlot) {
        if (activeScreen != null && !activeScreen.getMenu().getCarried().isEmpty()) return;

        if (hoveredSlot == null) {
            lastCursorSource = CursorSource.NONE;
            return;
        }

        if (hoveredSlot.container instanceof Inventory) {
            lastCursorSource = CursorSource.PLAYER_INV;
        } else {
            lastCursorSource = CursorSource.OTHER;
        }
    }


    /**
     * A new stack is made on each call. The switch covers every tab constant, so a new constant
     * would fail to compile here until it gets an icon.
     */
    private static ItemStack iconFor(CraftingTableTab tab) {
        return switch (tab) {
            case BUILDING_BLOCKS -> new ItemStack(Items.BRICKS);
            case TOOLS -> new ItemStack(Items.STONE_PICKAXE);
            case CRAFTING_STATIONS -> new ItemStack(Items.CRAFTING_TABLE);
            case STORAGE -> new ItemStack(Items.BARREL);
            case REDSTONE -> new ItemStack(Items.REPEATER);
        };
    }

    private static String tooltipFor(CraftingTableTab tab) {
        return switch (tab) {
            case BUILDING_BLOCKS -> "Building Blocks";
            case TOOLS -> "Tools";
            case CRAFTING_STATIONS -> "Crafting Stations";
            case STORAGE -> "Storage";
            case REDSTONE -> "Redstone";
        };
    }

    private static void drawVanillaLikeTab(
            GuiGraphicsExtractor ctx,
            int x,
            int y,
            boolean selected
    ) {
        Identifier sprite = selected ? SPRITE_RB_TAB_SELECTED : SPRITE_RB_TAB;
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, TAB_W, TAB_H);
    }

    private static void drawVanillaLikeSearchHeader(GuiGraphicsExtractor ctx) {
        Identifier bg = searchFocused ? SPRITE_WIDGET_TEXT_FIELD_FOCUSED : SPRITE_WIDGET_TEXT_FIELD;
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, bg, searchBoxAbsX, searchBoxAbsY, searchBoxW, SEARCH_BOX_H);
    }

    private static void drawVanillaLikeHeaderToggle(
            GuiGraphicsExtractor ctx,
            int x,
            int y,
            boolean on
    ) {
        Identifier sprite = on ? SPRITE_RB_FILTER_ENABLED : SPRITE_RB_FILTER_DISABLED;
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, TOGGLE_W, TOGGLE_H);
    }


    /**
     * Read by tab contents to filter their lists. It is empty when no field exists.
     */
    public static String getSearchText() {
        return (searchField == null) ? "" : searchField.getValue();
    }

    public static boolean isCraftableFirst() {
        return craftableFirst;
    }

    public static ItemStack getFilterStack() {
        return filterStack;
    }

    /**
     * Rejects null or empty outputs. Otherwise the placement is deferred until the server confirms
     * the grid is cleared, and true only means the clear request was sent.
     */
    public static boolean selectRecipe(ItemStack output, boolean craftAll) {
        if (output == null || output.isEmpty()) return false;

        return requestGridClear(output, craftAll);
    }

    /**
     * Runs after a confirmed clear. Counts what the player has, finds a matching crafting recipe,
     * then either places it or shows it as a ghost. Returns false if the world, player or recipe
     * screen is missing, or if no shaped or shapeless recipe yields an item with the same item and
     * components as the output.
     */
    private static boolean applyRecipeAfterClear(ItemStack output, boolean craftAll) {

        Minecraft mc = Minecraft.getInstance();

        if (output == null
                || output.isEmpty()
                || mc.player == null
                || mc.level == null
                || !(activeScreen instanceof AbstractRecipeBookScreen<?> recipeScreen)) {
            return false;
        }

        clearNativeGhostSlots(recipeScreen);
        clearCustomGhostRecipe();

        StackedItemContents contents = new StackedItemContents();

        // The inventory and craft-slot counts are collected between enter and exit. The finally
        // block ensures exit runs even if collection throws.
        RecipePlacementNameContext.enter();
        try {
            mc.player.getInventory().fillStackedContents(contents);

            if (mc.player.containerMenu instanceof RecipeBookMenu recipeMenu) {
                recipeMenu.fillCraftSlotsStackedContents(contents);
            }
        } finally {
            RecipePlacementNameContext.exit();
        }

        ContextMap displayContext = SlotDisplayContext.fromLevel(mc.level);

        RecipeDisplayEntry firstMatch = null;
        RecipeDisplayEntry craftableMatch = null;

        // Walks every known recipe collection. The first output match is kept as a fallback, and
        // the first match the counted items can craft stops both loops.
        for (RecipeCollection collection : mc.player.getRecipeBook().getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) {
                if (!(entry.display() instanceof ShapedCraftingRecipeDisplay)
                        && !(entry.display() instanceof ShapelessCraftingRecipeDisplay)) {
                    continue;
                }

                boolean outputMatches = entry.resultItems(displayContext).stream()
                        .anyMatch(result -> ItemStack.isSameItemSameComponents(result, output));
                if (!outputMatches) continue;

                if (firstMatch == null) {
                    firstMatch = entry;
                }

                if (entry.canCraft(contents)) {
                    craftableMatch = entry;
                    break;
                }
            }

            if (craftableMatch != null) {
                break;
            }
        }

        RecipeDisplayEntry selected = (craftableMatch != null) ? craftableMatch : firstMatch;
        if (selected == null) {
            return false;
        }

        // An uncraftable match becomes a ghost preview with no server traffic. A craftable match
        // sends the named-placement payload before the vanilla place-recipe request for the same
        // container. The method returns true even when gameMode is null and nothing is sent.
        if (craftableMatch == null) {
            setCustomGhostRecipe(selected.display(), displayContext);
        } else if (mc.gameMode != null) {
            ClientPlayNetworking.send(new NamedRecipePlacementPayload(mc.player.containerMenu.containerId));
            mc.gameMode.handlePlaceRecipe(mc.player.containerMenu.containerId, selected.id(), craftAll);
        }

        return true;
    }


    /**
     * Sends the same clear request with an empty output, so the acknowledgement clears the grid
     * and places nothing.
     */
    public static boolean clearCraftingGui() {
        return requestGridClear(ItemStack.EMPTY, false);
    }

    /**
     * Clears any preview, then sends a clear request if the server accepts the payload. If it does
     * not, the action is cancelled with a warning instead of being done without the clear.
     */
    private static boolean requestGridClear(ItemStack outputAfterClear, boolean craftAll) {

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !(activeScreen instanceof AbstractRecipeBookScreen<?>)) return false;

        clearRecipePreview();

        if (!ClientPlayNetworking.canSend(CraftingGridClearRequestPayload.ID)) {
            SelreRix.LOGGER.warn(
                    "[{}] Server does not support atomic crafting-grid clearing; recipe action cancelled",
                    LOG_TAG
            );
            return false;
        }

        // Ids stay positive: after Integer.MAX_VALUE the increment wraps to a negative value,
        // which resets the sequence to 1.
        int requestId = ++clearRequestSequence;
        if (requestId < 0) {
            clearRequestSequence = 1;
            requestId = 1;
        }

        int syncId = mc.player.containerMenu.containerId;
        // The output is copied so later changes to the caller's stack cannot change what is
        // placed.
        pendingPlacement.begin(
                syncId,
                requestId,
                outputAfterClear == null ? ItemStack.EMPTY : outputAfterClear.copy(),
                craftAll
        );
        ClientPlayNetworking.send(new CraftingGridClearRequestPayload(syncId, requestId));
        return true;
    }

    /**
     * An acknowledgement that does not consume a pending request is ignored. A cleared grid leads
     * to placement only if a recipe screen is still open on the same container id and an output
     * was requested. A failed clear only logs a warning.
     */
    private static void onGridClearAck(CraftingGridClearAckPayload payload) {
        PendingRecipePlacement.Request<ItemStack> request = pendingPlacement.consume(
                payload.syncId(),
                payload.requestId()
        );
        if (request == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ItemStack requestedOutput = request.output();
        if (payload.cleared()
                && mc.player != null
                && activeScreen instanceof AbstractRecipeBookScreen<?>
                && mc.player.containerMenu.containerId == payload.syncId()) {
            if (!requestedOutput.isEmpty()) {
                applyRecipeAfterClear(requestedOutput, request.craftAll());
            }
            return;
        }

        if (!payload.cleared()) {
            SelreRix.LOGGER.warn(
                    "[{}] Recipe action cancelled because every real grid item could not fit back in the inventory",
                    LOG_TAG
            );
        }
    }


    /**
     * Removes both the browser's ghost recipe and the vanilla ghost slots, when a recipe-book
     * screen is active.
     */
    public static void clearRecipePreview() {
        clearCustomGhostRecipe();

        if (activeScreen instanceof AbstractRecipeBookScreen<?> recipeScreen) {
            clearNativeGhostSlots(recipeScreen);
        }
    }

    private static void clearCustomGhostRecipe() {
        Arrays.fill(customGhostInputs, ItemStack.EMPTY);
        customGhostResult = ItemStack.EMPTY;
    }

    /**
     * Resolves each slot display to its first concrete stack for drawing. Shaped recipes go
     * through PlaceRecipeHelper into a 3x3 grid, and indices outside 0..8 are dropped. Shapeless
     * ingredients fill slots in list order, stopping at 9.
     */
    private static void setCustomGhostRecipe(
            RecipeDisplay display,
            ContextMap displayContext
    ) {
        clearCustomGhostRecipe();
        customGhostResult = display.result().resolveForFirstStack(displayContext);

        if (display instanceof ShapedCraftingRecipeDisplay shaped) {
            PlaceRecipeHelper.<SlotDisplay>placeRecipe(
                    3,
                    3,
                    shaped.width(),
                    shaped.height(),
                    shaped.ingredients(),
                    (ingredient, slotIndex, x, y) -> {
                        if (slotIndex >= 0 && slotIndex < customGhostInputs.length) {
                            customGhostInputs[slotIndex] = ingredient.resolveForFirstStack(displayContext);
                        }
                    }
            );
        } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
            int size = Math.min(customGhostInputs.length, shapeless.ingredients().size());
            for (int i = 0; i < size; i++) {
                customGhostInputs[i] = shapeless.ingredients().get(i).resolveForFirstStack(displayContext);
            }
        }
    }

    /**
     * Draws only on crafting menus and only into empty slots, so real items are never covered.
     * Slot coordinates are relative to the background, hence the guiLeft and guiTop offsets. The
     * result's hover area is 24x24 and starts 4 px up and left, matching its larger fill.
     */
    private static void renderCustomGhostRecipe(
            AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor ctx,
            int mouseX,
            int mouseY
    ) {
        if (!(screen.getMenu() instanceof AbstractCraftingMenu craftingMenu)) {
            return;
        }

        List<Slot> inputSlots = craftingMenu.getInputGridSlots();
        int count = Math.min(inputSlots.size(), customGhostInputs.length);
        for (int i = 0; i < count; i++) {
            ItemStack stack = customGhostInputs[i];
            if (stack == null || stack.isEmpty()) continue;

            Slot slot = inputSlots.get(i);
            if (slot.hasItem()) continue;

            int x = guiLeft + slot.x;
            int y = guiTop + slot.y;
            drawGhostItem(ctx, stack, x, y, false);
            renderGhostTooltip(ctx, stack, x, y, 16, 16, mouseX, mouseY);
        }

        if (!customGhostResult.isEmpty()) {
            Slot resultSlot = craftingMenu.getResultSlot();
            if (!resultSlot.hasItem()) {
                int x = guiLeft + resultSlot.x;
                int y = guiTop + resultSlot.y;
                drawGhostItem(ctx, customGhostResult, x, y, true);
                renderGhostTooltip(ctx, customGhostResult, x - 4, y - 4, 24, 24, mouseX, mouseY);
            }
        }
    }

    private static void renderGhostTooltip(
            GuiGraphicsExtractor ctx,
            ItemStack stack,
            int x,
            int y,
            int width,
            int height,
            int mouseX,
            int mouseY
    ) {
        // Half-open bounds: a 16 px slot at x=100 responds for mouse x from 100 to 115.
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        List<Component> tooltip = stack.getTooltipLines(
                Item.TooltipContext.EMPTY,
                mc.player,
                mc.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL
        );
        ctx.setTooltipForNextFrame(mc.font, tooltip, stack.getTooltipImage(), mouseX, mouseY);
    }

    /**
     * A tinted fill goes behind the item and a second tinted fill over it, so the ghost looks
     * different from a real stack. Only the result slot also draws the stack count and
     * decorations.
     */
    private static void drawGhostItem(GuiGraphicsExtractor ctx, ItemStack stack, int x, int y, boolean result) {
        if (result) {
            ctx.fill(x - 4, y - 4, x + 20, y + 20, 0x30FF0000);
        } else {
            ctx.fill(x, y, x + 16, y + 16, 0x30FF0000);
        }

        ctx.fakeItem(stack, x, y);

        ctx.fill(x, y, x + 16, y + 16, 0x30FFFFFF);

        if (result) {
            ctx.itemDecorations(Minecraft.getInstance().font, stack, x, y);
        }
    }

    /**
     * Clears the vanilla ghost-slot list through accessor casts. Any failure is swallowed, so
     * rendering goes on with the vanilla ghost left in place.
     */
    private static void clearNativeGhostSlots(AbstractRecipeBookScreen<?> screen) {
        try {
            RecipeBookComponent<?> recipeBookComponent = ((AbstractRecipeBookScreenAccessor) screen).selrerix$getRecipeBookComponent();
            ((RecipeBookComponentAccessor) recipeBookComponent).selrerix$getGhostSlots().clear();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fills the map only when it is empty, so a second init on the same screen keeps existing
     * contents and their state. Every tab uses the same content class, with the tab passed in to
     * pick its recipes.
     */
    private static void initTabContents() {
        if (!TAB_CONTENTS.isEmpty()) return;

        TAB_CONTENTS.put(CraftingTableTab.BUILDING_BLOCKS, new BuildingBlocksTabContent(CraftingTableTab.BUILDING_BLOCKS));
        TAB_CONTENTS.put(CraftingTableTab.TOOLS, new BuildingBlocksTabContent(CraftingTableTab.TOOLS));
        TAB_CONTENTS.put(CraftingTableTab.CRAFTING_STATIONS, new BuildingBlocksTabContent(CraftingTableTab.CRAFTING_STATIONS));
        TAB_CONTENTS.put(CraftingTableTab.STORAGE, new BuildingBlocksTabContent(CraftingTableTab.STORAGE));
        TAB_CONTENTS.put(CraftingTableTab.REDSTONE, new BuildingBlocksTabContent(CraftingTableTab.REDSTONE));
    }

    private static void onOpenTabContents() {
        Minecraft mc = Minecraft.getInstance();
        for (CraftingTableTabContent c : TAB_CONTENTS.values()) {
            try { c.onOpen(mc); } catch (Throwable ignored) { }
        }
    }

    /**
     * Every tab's content, not only the selected one, gets the current panel rectangle, so
     * switching tabs needs no extra layout step.
     */
    private static void applyTabBounds() {
        for (CraftingTableTabContent c : TAB_CONTENTS.values()) {
            try { c.setBounds(panelX, panelY, PANEL_W, PANEL_H); } catch (Throwable ignored) { }
        }
    }

    private static CraftingTableTabContent getContent(CraftingTableTab tab) {
        CraftingTableTabContent c = TAB_CONTENTS.get(tab);
        return (c != null) ? c : EMPTY_TAB_CONTENT;
    }

    /**
     * Takes any object and acts only on screens that expose the recipe-book accessor. Visibility
     * is set only when the component is currently visible.
     */
    private static void forceCloseVanillaRecipeBook(Object screen) {
        if (!(screen instanceof AbstractRecipeBookScreenAccessor screenAccessor)) {
            return;
        }

        RecipeBookComponent<?> recipeBookComponent = screenAccessor.selrerix$getRecipeBookComponent();
        if (!recipeBookComponent.isVisible()) {
            return;
        }
        ((RecipeBookComponentAccessor) recipeBookComponent).selrerix$setVisible(false);
    }
}
