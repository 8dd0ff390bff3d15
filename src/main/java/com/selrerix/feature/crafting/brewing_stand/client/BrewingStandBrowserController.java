/*
 * Runs a brewing guide panel beside the brewing stand screen. On screen init it tries every
 * registered potion, in each of the three bottle forms, against every brewing ingredient, and
 * keeps the transitions the client's brewing rules accept. Each frame, render re-centres the
 * screen with the panel, shifts the stand's five slots right, rebuilds the filtered and sorted
 * entry list, and draws the panel, grid, tabs and ghost items. Clicks move from grouped potion
 * families to a per-family duration and form view. Choosing a craftable route sends a placement
 * request, and the server's acknowledgement either closes it or turns it into ghost items. All
 * state lives in static fields shared by the public hooks, so onScreenInit must run before render
 * and the click hooks, and onScreenRemoved puts the moved slots back.
 */
package com.selrerix.feature.crafting.brewing_stand.client;

import com.selrerix.SelreRix;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceAckPayload;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceRequestPayload;
import com.selrerix.feature.crafting.crafting_table.client.ui.UiHitbox;
import com.selrerix.feature.crafting.guidebook.client.RecipeGuidePreferences;
import com.selrerix.feature.crafting.guidebook.client.RecipeGuidebookController;
import com.selrerix.mixin.crafting.brewing_stand.client.SlotPositionAccessor;
import com.selrerix.mixin.storage.client.HandledScreenAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static state, so the guide follows whichever BrewingStandScreen was last passed to
 * onScreenInit; no second guide can be active at once.
 */
public final class BrewingStandBrowserController {
	private static final String LOG_TAG = "SelreRix/BrewingStandRecipeGuide";
	/**
	 * A java.util.prefs user node keyed by this class's package, which keeps the open flag and the
	 * craftable-first choice between sessions.
	 */
	private static final Preferences PREFS = Preferences.userNodeForPackage(BrewingStandBrowserController.class);
	private static final String PREF_KEY_OPEN = "brewing_stand_recipe_guide_open";

	private static final Identifier TEX_RECIPE_BOOK = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");
	private static final Identifier TEX_BREWING_STAND = Identifier.withDefaultNamespace("textures/gui/container/brewing_stand.png");

	private static final Identifier SPRITE_BOOK = Identifier.withDefaultNamespace("recipe_book/button");
	private static final Identifier SPRITE_BOOK_HOVER = Identifier.withDefaultNamespace("recipe_book/button_highlighted");
	private static final Identifier SPRITE_TAB = Identifier.withDefaultNamespace("recipe_book/tab");
	private static final Identifier SPRITE_TAB_SELECTED = Identifier.withDefaultNamespace("recipe_book/tab_selected");
	private static final Identifier SPRITE_FILTER_OFF = Identifier.withDefaultNamespace("recipe_book/filter_disabled");
	private static final Identifier SPRITE_FILTER_ON = Identifier.withDefaultNamespace("recipe_book/filter_enabled");
	private static final Identifier SPRITE_TEXT = Identifier.withDefaultNamespace("widget/text_field");
	private static final Identifier SPRITE_TEXT_FOCUSED = Identifier.withDefaultNamespace("widget/text_field_highlighted");
	private static final Identifier SPRITE_BACK = Identifier.withDefaultNamespace("recipe_book/page_backward");
	private static final Identifier SPRITE_BACK_HOVER = Identifier.withDefaultNamespace("recipe_book/page_backward_highlighted");
	private static final Identifier SPRITE_FORWARD = Identifier.withDefaultNamespace("recipe_book/page_forward");
	private static final Identifier SPRITE_FORWARD_HOVER = Identifier.withDefaultNamespace("recipe_book/page_forward_highlighted");
	private static final Identifier SPRITE_SLOT = Identifier.withDefaultNamespace("container/slot");
	private static final Identifier SPRITE_FUEL_LENGTH = Identifier.withDefaultNamespace("container/brewing_stand/fuel_length");
	private static final Identifier SPRITE_BREW_PROGRESS = Identifier.withDefaultNamespace("container/brewing_stand/brew_progress");
	private static final Identifier SPRITE_BUBBLES = Identifier.withDefaultNamespace("container/brewing_stand/bubbles");

	/**
	 * The panel size is the region blitted from the top-left corner of the recipe book texture.
	 * The grid cells, search box and arrows are placed relative to panelX and panelY.
	 */
	private static final int PANEL_W = 147;
	private static final int PANEL_H = 166;
	private static final int PANEL_GAP = 8;
	private static final int BREWING_RIGHT_NUDGE = 0;
	private static final int TAB_W = 35;
	private static final int TAB_H = 27;
	/**
	 * Cells are 20 px wide on a 21 px pitch, which leaves a 1 px gap that hoveredGridIndex treats
	 * as a miss.
	 */
	private static final int SLOT_SIZE = 20;
	private static final int SLOT_PITCH = 21;
	private static final int GRID_COLS = 6;
	private static final int GRID_ROWS = 5;
	/**
	 * Thirty cells per page. Paging arithmetic in renderGrid, pageCount and the click handler all
	 * uses this value.
	 */
	private static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;
	private static final int GRID_X = 13;
	private static final int GRID_Y = 31;
	/**
	 * Each grouped cell shows one of its variants and moves to the next every 1.5 s, counted from
	 * groupPreviewStartedAt.
	 */
	private static final long GROUP_PREVIEW_INTERVAL_MS = 1500L;

	/**
	 * While the panel is open, the apparatus picture and slots 0 to 4 are moved this many pixels
	 * right. The copied texture region starts at (7, 13) and is 119 by 65 px.
	 */
	private static final int APPARATUS_SHIFT_X = 18;
	private static final int APPARATUS_SOURCE_X = 7;
	private static final int APPARATUS_SOURCE_Y = 13;
	private static final int APPARATUS_SOURCE_W = 119;
	private static final int APPARATUS_SOURCE_H = 65;
	/**
	 * Bubble heights are indexed by (brewingTicks / 2) % 7, so the animation repeats every 14
	 * ticks.
	 */
	private static final int[] BUBBLE_LENGTHS = {29, 24, 20, 16, 11, 6, 0};

	/**
	 * Three shades for each state form the bevel of a recipe cell: green when a route can be
	 * brewed now, red when it cannot.
	 */
	private static final int CRAFTABLE = 0xFF228A44;
	private static final int CRAFTABLE_SHADOW = 0xFF1B5030;
	private static final int CRAFTABLE_HIGHLIGHT = 0xFF4FC276;
	private static final int UNCRAFTABLE = 0xFF8A2222;
	private static final int UNCRAFTABLE_SHADOW = 0xFF501B1B;
	private static final int UNCRAFTABLE_HIGHLIGHT = 0xFFC24F4F;

	private static boolean open;
	/**
	 * When set, the next render call only applies the layout and then returns without drawing.
	 * This gives the screen one frame to settle after init or after the guide is toggled.
	 */
	private static boolean pendingLayout;
	private static boolean craftableFirst;
	private static boolean searchFocused;
	private static boolean networkingRegistered;

	private static ViewLevel viewLevel = ViewLevel.POTIONS;
	private static BrewCategory selectedCategory = BrewCategory.ABILITY;
	/**
	 * Family key of the entry opened in DURATION_FORMS. It is null in the POTIONS view and is
	 * compared against potionFamilyKey of each recipe output.
	 */
	private static String selectedPotionKey;

	private static AbstractContainerScreen<?> activeScreen;
	/**
	 * Top-left corner of the brewing stand background after applyLayout. All hitboxes, ghosts and
	 * the shifted apparatus are drawn relative to it.
	 */
	private static int guiLeft;
	private static int guiTop;
	private static int panelX;
	private static int panelY;
	private static int page;

	private static EditBox searchField;
	private static UiHitbox searchHitbox;
	private static UiHitbox toggleHitbox;
	private static UiHitbox bookHitbox;
	private static UiHitbox filterHitbox;

	/**
	 * A single-count copy of the ingredient placed in the lookup slot. EMPTY means no ingredient
	 * filter is applied.
	 */
	private static ItemStack filterStack = ItemStack.EMPTY;

	private static BrewingStandMenu apparatusMenu;
	/**
	 * Vanilla x positions of slots 0 to 4 of apparatusMenu, captured once per menu. Every shift is
	 * computed from these values and restoreApparatusSlots writes them back.
	 */
	private static int[] apparatusBaseX;

	/**
	 * The full transition catalog, filled by buildRecipeCatalog. visible is rebuilt from it on
	 * every frame and before every click.
	 */
	private static final List<BrewRecipe> recipes = new ArrayList<>();
	private static final List<BrowserEntry> visible = new ArrayList<>();
	/**
	 * The route drawn as ghost items in the empty stand slots. When alternatives holds more than
	 * one route, updateGhostRotation cycles through them.
	 */
	private static BrewRecipe ghostRecipe;
	private static List<BrewRecipe> ghostAlternatives = List.of();
	private static int ghostAlternativeIndex;
	private static long nextGhostRotationAt;
	private static int requestSequence;
	/**
	 * Id of the placement request still awaiting an acknowledgement, or -1 when none is pending.
	 * Only an acknowledgement that carries this id is acted on.
	 */
	private static int pendingRequestId = -1;
	private static BrewRecipe pendingRecipe;
	private static long groupPreviewStartedAt;

	private BrewingStandBrowserController() {
	}

	/**
	 * Also false after onScreenRemoved, because activeScreen is nulled there even though open
	 * keeps its persisted value.
	 */
	public static boolean isOpen() {
		return open && activeScreen instanceof BrewingStandScreen;
	}

	/**
	 * The flag makes repeated calls register the receiver only once. The acknowledgement is handed
	 * to the client's execute so onPlaceAck runs on the client thread, alongside render and the
	 * input hooks.
	 */
	public static void registerNetworking() {
		if (networkingRegistered) {
			return;
		}
		networkingRegistered = true;
		ClientPlayNetworking.registerGlobalReceiver(BrewingGuidePlaceAckPayload.ID, (payload, context) ->
			context.client().execute(() -> onPlaceAck(payload)));
	}

	/**
	 * Resets all per-screen state, reads both persisted preferences, and rebuilds the catalog for
	 * the current level. The geometry built here still uses panelX and panelY from the previous
	 * screen; the first render call replaces it through applyLayout.
	 */
	public static void onScreenInit(AbstractContainerScreen<?> screen, int left, int top) {
		activeScreen = screen;
		guiLeft = left;
		guiTop = top;
		open = PREFS.getBoolean(PREF_KEY_OPEN, false);
		pendingLayout = true;
		craftableFirst = RecipeGuidePreferences.loadCraftableFirst(PREFS);
		searchFocused = false;
		viewLevel = ViewLevel.POTIONS;
		selectedCategory = BrewCategory.ABILITY;
		selectedPotionKey = null;
		page = 0;
		ghostRecipe = null;
		ghostAlternatives = List.of();
		ghostAlternativeIndex = 0;
		nextGhostRotationAt = 0L;
		pendingRequestId = -1;
		pendingRecipe = null;
		filterStack = ItemStack.EMPTY;
		resetGroupPreviewRotation();
		// buildRecipeCatalog only appends, and it returns early when there is no level, so the
		// list is cleared first to avoid keeping a stale catalog.
		recipes.clear();
		buildRecipeCatalog();
		rebuildGeometry();
		SelreRix.LOGGER.info("[{}] Loaded {} brewing transitions", LOG_TAG, recipes.size());
	}

	public static void onScreenRemoved() {
		// Slot x positions are changed on the menu's own Slot objects, so they are written back
		// before the screen reference is dropped. open and craftableFirst are left alone because
		// onScreenInit rereads them from PREFS.
		restoreApparatusSlots();
		activeScreen = null;
		recipes.clear();
		visible.clear();
		ghostRecipe = null;
		pendingRecipe = null;
		pendingRequestId = -1;
		selectedPotionKey = null;
		viewLevel = ViewLevel.POTIONS;
		selectedCategory = BrewCategory.ABILITY;
		ghostAlternatives = List.of();
		ghostAlternativeIndex = 0;
		nextGhostRotationAt = 0L;
		// Nulling the field makes the next rebuildGeometry create a fresh box with empty text
		// instead of carrying the old query over.
		searchField = null;
		searchHitbox = null;
		toggleHitbox = null;
		bookHitbox = null;
		filterHitbox = null;
		filterStack = ItemStack.EMPTY;
		searchFocused = false;
		pendingLayout = false;
		groupPreviewStartedAt = 0L;
	}

	/**
	 * Costs 3 × potions × ingredients hasMix checks. A transition is kept only when mix returns a
	 * non-empty stack that differs from the input in item or components.
	 */
	private static void buildRecipeCatalog() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		var brewing = mc.level.potionBrewing();
		var potionRegistry = mc.level.registryAccess().lookupOrThrow(Registries.POTION);
		// Every registered item becomes a one-count stack and is kept only if the brewing rules
		// accept it as an ingredient, so the inner loop never tries ordinary items.
		List<ItemStack> ingredients = BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(brewing::isIngredient).toList();
		Item[] containers = new Item[] {Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION};
		Set<String> seen = new HashSet<>();
		// Try every potion in every container form against every known ingredient
		for (Item container : containers) {
			// wrapAsHolder turns the registry value back into a holder, so createItemStack can
			// build a bottle of this potion in the current container form.
			for (var entry : potionRegistry.entrySet()) {
				Holder<net.minecraft.world.item.alchemy.Potion> holder = potionRegistry.wrapAsHolder(entry.getValue());
				ItemStack input = net.minecraft.world.item.alchemy.PotionContents.createItemStack(container, holder);
				for (ItemStack ingredient : ingredients) {
					if (!brewing.hasMix(input, ingredient)) {
						continue;
					}
					// mix takes the ingredient first and the potion second, the reverse of the
					// order passed to hasMix just above.
					ItemStack output = brewing.mix(ingredient, input);
					if (output.isEmpty() || ItemStack.isSameItemSameComponents(input, output)) {
						continue;
					}
					// The key joins input, ingredient item id and output as
					// "input>ingredient>output". The seen set keeps only the first recipe for each
					// key.
					String key = fingerprint(input) + ">" + BuiltInRegistries.ITEM.getKey(ingredient.getItem()) + ">" + fingerprint(output);
					if (seen.add(key)) {
						recipes.add(new BrewRecipe(input.copy(), one(ingredient), output.copy()));
					}
				}
			}
		}
	}

	/**
	 * Joins the item id with the base potion's registry id, for example "minecraft:potion/" plus
	 * the potion id, or "/empty" when there is none. Other components are ignored, so two stacks
	 * of the same bottle and base potion share a fingerprint.
	 */
	private static String fingerprint(ItemStack stack) {
		var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
		String potion = contents.potion().flatMap(Holder::unwrapKey).map(key -> key.identifier().toString()).orElse("empty");
		return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "/" + potion;
	}

	/**
	 * Returns a copy with count 1, or EMPTY for null or empty input. Used wherever a stack is
	 * stored or sent so that counts never leak into comparisons or payloads.
	 */
	private static ItemStack one(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack copy = stack.copy();
		copy.setCount(1);
		return copy;
	}

	/**
	 * Centres the background, or the background plus panel, in the scaled window, then moves every
	 * AbstractWidget child by the same delta. Example: width 427, bgW 176 and the panel shown give
	 * combined 331 and desiredX (427 − 331) / 2 + 155 = 203, so panelX is 48. With the panel
	 * hidden, desiredX is 125. Because this runs every frame and on clicks, the delta is zero
	 * except when something changed.
	 */
	private static void applyLayout(AbstractContainerScreen<?> screen, boolean withPanel) {
		if (!(screen instanceof HandledScreenAccessor acc)) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		int bgW = acc.selrerix$getBackgroundWidth();
		int bgH = acc.selrerix$getBackgroundHeight();
		int combined = withPanel ? PANEL_W + PANEL_GAP + bgW : bgW;
		int desiredX = (mc.getWindow().getGuiScaledWidth() - combined) / 2 + (withPanel ? PANEL_W + PANEL_GAP : 0);
		int desiredY = (mc.getWindow().getGuiScaledHeight() - bgH) / 2;
		int dx = desiredX - acc.selrerix$getX();
		int dy = desiredY - acc.selrerix$getY();
		acc.selrerix$setX(desiredX);
		acc.selrerix$setY(desiredY);
		if (dx != 0 || dy != 0) {
			for (var child : screen.children()) {
				if (child instanceof net.minecraft.client.gui.components.AbstractWidget widget) {
					widget.setX(widget.getX() + dx);
					widget.setY(widget.getY() + dy);
				}
			}
		}
		guiLeft = desiredX;
		guiTop = desiredY;
		// When the panel is hidden it sits just left of the background without the gap. Its
		// hitboxes are still rebuilt, but only the book button is drawn or clicked while closed.
		panelX = withPanel ? guiLeft - PANEL_GAP - PANEL_W : guiLeft - PANEL_W;
		panelY = guiTop;
		ensureApparatusSlotLayout(screen, withPanel);
		rebuildGeometry();
	}

	/**
	 * The first time a menu is seen, any previously shifted menu is restored and the vanilla x of
	 * slots 0 to 4 is recorded. Every call then sets x from those base values, so calling it every
	 * frame never adds the shift twice.
	 */
	private static void ensureApparatusSlotLayout(AbstractContainerScreen<?> screen, boolean shifted) {
		if (!(screen.getMenu() instanceof BrewingStandMenu menu)) {
			return;
		}
		if (apparatusMenu != menu) {
			restoreApparatusSlots();
			apparatusMenu = menu;
			apparatusBaseX = new int[5];
			for (int i = 0; i < apparatusBaseX.length; i++) {
				apparatusBaseX[i] = menu.getSlot(i).x;
			}
		}
		int offset = shifted ? APPARATUS_SHIFT_X : 0;
		for (int i = 0; i < apparatusBaseX.length; i++) {
			((SlotPositionAccessor) menu.getSlot(i)).selrerix$setX(apparatusBaseX[i] + offset);
		}
	}

	/**
	 * Leaves the fields null even when nothing was shifted, so a later ensureApparatusSlotLayout
	 * always captures fresh base positions.
	 */
	private static void restoreApparatusSlots() {
		if (apparatusMenu != null && apparatusBaseX != null) {
			for (int i = 0; i < apparatusBaseX.length; i++) {
				((SlotPositionAccessor) apparatusMenu.getSlot(i)).selrerix$setX(apparatusBaseX[i]);
			}
		}
		apparatusMenu = null;
		apparatusBaseX = null;
	}

	/**
	 * Positions a brewing stand screen for the persisted open state; other screens are left
	 * untouched.
	 */
	public static void prepareLayout(AbstractContainerScreen<?> screen) {
		if (screen instanceof BrewingStandScreen) {
			applyLayout(screen, open);
		}
	}

	/**
	 * Moves the layout to its panel-open position, covers the vanilla apparatus area widened by
	 * the shift with the background grey, and blits the same texture region 18 px to the right.
	 * The fuel bar, brew arrow and bubbles are then drawn at the shifted position, because the
	 * vanilla ones would be hidden under the fill.
	 */
	public static void renderShiftedApparatus(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics) {
		if (!isOpen() || !(screen.getMenu() instanceof BrewingStandMenu menu)) {
			return;
		}
		applyLayout(screen, true);
		// Paint over the vanilla apparatus area, then redraw it shifted to the right
		int clearLeft = guiLeft + APPARATUS_SOURCE_X;
		int clearTop = guiTop + APPARATUS_SOURCE_Y;
		int clearRight = guiLeft + APPARATUS_SOURCE_X + APPARATUS_SOURCE_W + APPARATUS_SHIFT_X;
		int clearBottom = guiTop + APPARATUS_SOURCE_Y + APPARATUS_SOURCE_H;
		graphics.fill(clearLeft, clearTop, clearRight, clearBottom, 0xFFC6C6C6);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BREWING_STAND,
			guiLeft + APPARATUS_SOURCE_X + APPARATUS_SHIFT_X, guiTop + APPARATUS_SOURCE_Y,
			APPARATUS_SOURCE_X, APPARATUS_SOURCE_Y, APPARATUS_SOURCE_W, APPARATUS_SOURCE_H, 256, 256);

		// Rounds fuel up to an 18 px bar. For example, fuel 10 gives (180 + 19) / 20 = 9 px, fuel
		// 1 gives 1 px, and fuel 20 or more gives the full 18.
		int fuelLength = Math.clamp((18 * menu.getFuel() + 19) / 20, 0, 18);
		if (fuelLength > 0) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_FUEL_LENGTH, 18, 4, 0, 0,
				guiLeft + 60 + APPARATUS_SHIFT_X, guiTop + 44, fuelLength, 4);
		}
		int brewingTicks = menu.getBrewingTicks();
		// With no brew in progress there is neither an arrow nor bubbles to draw, so the method
		// stops after the fuel bar.
		if (brewingTicks <= 0) {
			return;
		}
		// The arrow grows as ticks count down from 400. For example, 400 ticks gives 0 px and 200
		// ticks gives 14 px.
		int progressHeight = (int) (28.0F * (1.0F - brewingTicks / 400.0F));
		if (progressHeight > 0) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_BREW_PROGRESS, 9, 28, 0, 0,
				guiLeft + 97 + APPARATUS_SHIFT_X, guiTop + 16, 9, progressHeight);
		}
		// At 5 ticks the index is 2, which gives 20 px. The sprite is cut from v = 9 and drawn
		// from guiTop + 23, so the bubbles rise upward from y 43.
		int bubbleHeight = BUBBLE_LENGTHS[(brewingTicks / 2) % BUBBLE_LENGTHS.length];
		if (bubbleHeight > 0) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_BUBBLES, 12, 29, 0, 29 - bubbleHeight,
				guiLeft + 63 + APPARATUS_SHIFT_X, guiTop + 43 - bubbleHeight, 12, bubbleHeight);
		}
	}

	/**
	 * Gives the laid-out origin while the guide is open, so the background is drawn where the
	 * shifted apparatus and slots expect it.
	 */
	public static int shiftedBackgroundLeft(int vanillaLeft) {
		return isOpen() ? guiLeft : vanillaLeft;
	}

	public static int shiftedBackgroundTop(int vanillaTop) {
		return isOpen() ? guiTop : vanillaTop;
	}

	private static void rebuildGeometry() {
		// The book button and the ingredient lookup slot sit on the brewing stand background
		// itself, at its left edge, and not on the panel.
		bookHitbox = new UiHitbox(guiLeft + 5, guiTop + 50, SLOT_SIZE, 18);
		filterHitbox = new UiHitbox(guiLeft + 5, guiTop + 31, 18, 18);
		int toggleX = panelX + PANEL_W - 35;
		toggleHitbox = new UiHitbox(toggleX, panelY + 11, 26, 16);
		int searchX = panelX + 26;
		int searchY = panelY + 13;
		// The width never drops below 60 px, whatever the panel position.
		int searchW = Math.max(60, toggleX - 4 - searchX);
		searchHitbox = new UiHitbox(searchX, searchY, searchW, 12);
		// The edit box is recreated only when a layout moves it, carrying over its text, so the
		// per-frame layout keeps its caret. With these offsets searchW is 112 - 4 - 26 = 82, so the
		// box is 74 wide.
		if (searchField == null || searchField.getX() != searchX + 4 || searchField.getY() != searchY + 3) {
			String old = searchField == null ? "" : searchField.getValue();
			// The box has no border and an 8 px inset inside the search hitbox, a height of 6 and
			// at most 64 characters. Its width is never less than 10.
			searchField = new EditBox(Minecraft.getInstance().font, searchX + 4, searchY + 3, Math.max(10, searchW - 8), 6, Component.empty());
			searchField.setBordered(false);
			searchField.setMaxLength(64);
			searchField.setValue(old);
		}
		// A newly created box starts unfocused, so the remembered focus is applied after every
		// rebuild.
		searchField.setFocused(searchFocused);
		updateSearchHint();
	}

	private static void updateSearchHint() {
		if (searchField == null) {
			return;
		}
		// The vanilla recipe book search hint shows only while the field is empty. Callers refresh
		// it after each edit or click.
		searchField.setSuggestion(searchField.getValue().isEmpty() ? Component.translatable("gui.recipebook.search_hint").getString() : "");
	}

	/**
	 * Frame order: apply the layout, draw the book button (also while closed), then the lookup
	 * slot, ghosts, panel, search box, sort toggle, grid and tabs. Each nextStratum starts a layer
	 * above what was drawn before, so the panel and tabs overlap the ghost items.
	 */
	public static void render(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (!(screen instanceof BrewingStandScreen)) {
			return;
		}
		// During the frame that follows init or a toggle, the layout is applied but nothing is
		// drawn.
		if (pendingLayout) {
			applyLayout(screen, open);
			pendingLayout = false;
			return;
		}
		applyLayout(screen, open);
		graphics.nextStratum();
		boolean bookHover = bookHitbox != null && bookHitbox.contains(mouseX, mouseY);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, bookHover ? SPRITE_BOOK_HOVER : SPRITE_BOOK, bookHitbox.x, bookHitbox.y, bookHitbox.w, bookHitbox.h);
		if (bookHover) {
			graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal("Brewing Guide"), mouseX, mouseY);
		}
		if (!open) {
			return;
		}
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_SLOT, filterHitbox.x, filterHitbox.y, filterHitbox.w, filterHitbox.h);
		if (!filterStack.isEmpty()) {
			graphics.item(filterStack, filterHitbox.x + 1, filterHitbox.y + 1);
			graphics.itemDecorations(Minecraft.getInstance().font, filterStack, filterHitbox.x + 1, filterHitbox.y + 1);
		}
		if (filterHitbox.contains(mouseX, mouseY)) {
			ItemStack carried = screen.getMenu().getCarried();
			Component tooltip;
			// A carried item that is not an ingredient gets the rejection text even when a filter
			// is already set. Otherwise the tooltip prompts for an ingredient or names the current
			// one.
			if (!carried.isEmpty() && !isValidBrewingIngredient(carried)) {
				tooltip = Component.literal("Only brewing ingredients can be placed here");
			} else if (filterStack.isEmpty()) {
				tooltip = Component.literal("What can I brew with this? Place a brewing ingredient here");
			} else {
				tooltip = Component.literal("Brewing routes using " + filterStack.getHoverName().getString()
					+ " (empty-handed click to clear)");
			}
			graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
		}
		// Ghosts are drawn into the stand slots before the panel, using slot positions that
		// applyLayout already shifted this frame.
		updateGhostRotation();
		renderGhosts(screen, graphics, mouseX, mouseY);

		// Rebuilt every frame, so search text, the filter and inventory changes show at once. The
		// rebuild also clamps page.
		rebuildVisible();
		graphics.nextStratum();
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEX_RECIPE_BOOK, panelX, panelY, 0.0F, 0.0F, PANEL_W, PANEL_H, 256, 256);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, searchFocused ? SPRITE_TEXT_FOCUSED : SPRITE_TEXT, searchHitbox.x, searchHitbox.y, searchHitbox.w, searchHitbox.h);
		searchField.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, craftableFirst ? SPRITE_FILTER_ON : SPRITE_FILTER_OFF,
			toggleHitbox.x, toggleHitbox.y, toggleHitbox.w, toggleHitbox.h);
		if (toggleHitbox.contains(mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(craftableFirst ? "Craftable First" : "Default Order"), mouseX, mouseY);
		}
		renderGrid(graphics, mouseX, mouseY);
		graphics.nextStratum();
		// Tabs are drawn in the last layer so they overlap the left edge of the panel.
		for (BrewCategory category : BrewCategory.values()) {
			UiHitbox tab = categoryTabHitbox(category);
			boolean selected = category == selectedCategory;
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, selected ? SPRITE_TAB_SELECTED : SPRITE_TAB, tab.x, tab.y, tab.w, tab.h);
			graphics.item(categoryIcon(category), tab.x + 9, tab.y + 5);
			if (tab.contains(mouseX, mouseY)) {
				graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(categoryTitle(category)), mouseX, mouseY);
			}
		}
	}

	/**
	 * Tabs start 31 px left of the panel and are 40 px wide, so they reach 9 px into it. They are
	 * stacked 26 px apart by ordinal; HEALING, for example, sits at panelY + 80.
	 */
	private static UiHitbox categoryTabHitbox(BrewCategory category) {
		return new UiHitbox(panelX - TAB_W + 4, panelY + 28 + category.ordinal() * 26, TAB_W + 5, TAB_H);
	}

	private static ItemStack categoryIcon(BrewCategory category) {
		return new ItemStack(switch (category) {
			case ABILITY -> Items.SUGAR;
			case HARMING -> Items.SPIDER_EYE;
			case HEALING -> Items.GLISTERING_MELON_SLICE;
		});
	}

	private static String categoryTitle(BrewCategory category) {
		return switch (category) {
			case ABILITY -> "Ability Potions";
			case HARMING -> "Harming Potions";
			case HEALING -> "Healing Potions";
		};
	}

	/**
	 * Applies the ingredient filter, then a case-insensitive substring search over the output,
	 * ingredient and input names. In POTIONS the results are grouped by potion family within the
	 * selected tab. In DURATION_FORMS only the selected family is kept, grouped by output
	 * fingerprint, which gives one entry per distinct output potion and bottle form.
	 */
	private static void rebuildVisible() {
		visible.clear();
		String query = searchField == null ? "" : searchField.getValue().trim().toLowerCase(Locale.ROOT);
		List<BrewRecipe> matching = recipes.stream()
			.filter(recipe -> filterStack.isEmpty() || recipeUses(recipe, filterStack))
			.filter(recipe -> query.isEmpty()
				|| recipe.output().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
				|| recipe.ingredient().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
				|| recipe.input().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query))
			.toList();

		if (viewLevel == ViewLevel.POTIONS) {
			// LinkedHashMap keeps groups in catalog order. That order is then overridden by the
			// sort below, which ends with the key as a tie-break.
			Map<String, List<BrewRecipe>> grouped = new LinkedHashMap<>();
			for (BrewRecipe recipe : matching) {
				String family = potionFamilyKey(recipe.output());
				if (categoryFor(recipe.output()) != selectedCategory) {
					continue;
				}
				grouped.computeIfAbsent(family, ignored -> new ArrayList<>()).add(recipe);
			}
			for (Map.Entry<String, List<BrewRecipe>> entry : grouped.entrySet()) {
				List<BrewRecipe> variants = List.copyOf(entry.getValue());
				// The icon and title come from the representative, while the entry keeps every
				// grouped route.
				BrewRecipe representative = preferredRepresentative(variants);
				visible.add(new BrowserEntry(entry.getKey(), representative.output().getHoverName().getString(), one(representative.output()), variants));
			}
		} else {
			Map<String, List<BrewRecipe>> grouped = new LinkedHashMap<>();
			for (BrewRecipe recipe : matching) {
				if (!potionFamilyKey(recipe.output()).equals(selectedPotionKey)) {
					continue;
				}
				grouped.computeIfAbsent(fingerprint(recipe.output()), ignored -> new ArrayList<>()).add(recipe);
			}
			for (Map.Entry<String, List<BrewRecipe>> entry : grouped.entrySet()) {
				List<BrewRecipe> variants = List.copyOf(entry.getValue());
				BrewRecipe representative = preferredRepresentative(variants);
				visible.add(new BrowserEntry(entry.getKey(), representative.output().getHoverName().getString(), one(representative.output()), variants));
			}
		}

		Comparator<BrowserEntry> comparator = Comparator.comparingInt(BrewingStandBrowserController::entryOrder)
			.thenComparing(entry -> entry.title().toLowerCase(Locale.ROOT))
			.thenComparing(BrowserEntry::key);
		// Puts craftable entries first: false sorts before true, and !isCraftable is false for
		// them. The normal order then applies within each half.
		if (craftableFirst) {
			comparator = Comparator.comparing((BrowserEntry entry) -> !isCraftable(entry))
				.thenComparing(comparator);
		}
		visible.sort(comparator);
		// Keeps page inside the new page count. For example, 31 entries give 2 pages, so page is
		// at most 1; an empty list still leaves page 0.
		page = Math.max(0, Math.min(page, pageCount() - 1));
	}

	/**
	 * Only the route's ingredient is compared with the filter, never its input potion.
	 */
	private static boolean recipeUses(BrewRecipe recipe, ItemStack filter) {
		return sameBrewingItem(recipe.ingredient(), filter);
	}

	/**
	 * Every potion bottle is the same item whatever it contains, so potion items must also match
	 * components. Any other item matches on the item alone.
	 */
	private static boolean sameBrewingItem(ItemStack recipeStack, ItemStack filter) {
		if (recipeStack.getItem() != filter.getItem()) {
			return false;
		}
		if (filter.getItem() != Items.POTION && filter.getItem() != Items.SPLASH_POTION && filter.getItem() != Items.LINGERING_POTION) {
			return true;
		}
		return ItemStack.isSameItemSameComponents(recipeStack, filter);
	}

	/**
	 * Gives the base potion's registry id, or "minecraft:empty" when the stack has no base potion.
	 */
	private static String potionKey(ItemStack stack) {
		var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
		return contents.potion().flatMap(Holder::unwrapKey).map(key -> key.identifier().toString()).orElse("minecraft:empty");
	}

	/**
	 * Gives the family shared by all strengths and durations of one potion. If the base potion has
	 * effects, the key is "effects:" followed by their distinct sorted ids joined with "+", so a
	 * potion and its long_ and strong_ versions share a key. Effect-less potions fall back to the
	 * id with a leading long_ and then strong_ removed from the path.
	 */
	private static String potionFamilyKey(ItemStack stack) {
		List<MobEffectInstance> effects = potionEffects(stack);
		if (!effects.isEmpty()) {
			String effectKey = effects.stream()
				.map(effect -> BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).toString())
				.distinct()
				.sorted()
				.reduce((left, right) -> left + "+" + right)
				.orElse("none");
			return "effects:" + effectKey;
		}
		String key = potionKey(stack);
		int separator = key.indexOf(':');
		String namespace = separator >= 0 ? key.substring(0, separator + 1) : "";
		String path = separator >= 0 ? key.substring(separator + 1) : key;
		if (path.startsWith("long_")) {
			path = path.substring("long_".length());
		}
		if (path.startsWith("strong_")) {
			path = path.substring("strong_".length());
		}
		return namespace + path;
	}

	/**
	 * The id path is checked for long_, _long or "extended" first. Otherwise the longest effect
	 * duration is compared with the shortest duration among catalog outputs of the same family and
	 * level. For example, outputs at 3600 and 9600 ticks make the 9600 one long. If no other
	 * output matches, the shortest is its own duration and the result is false.
	 */
	private static boolean isLongDuration(ItemStack stack) {
		String key = potionKey(stack);
		int separator = key.indexOf(':');
		String path = separator >= 0 ? key.substring(separator + 1) : key;
		if (path.startsWith("long_") || path.endsWith("_long") || path.contains("extended")) {
			return true;
		}
		List<MobEffectInstance> effects = potionEffects(stack);
		if (effects.isEmpty()) {
			return false;
		}
		// Longer than the shortest known variant of the same family and level
		int currentDuration = effects.stream().mapToInt(MobEffectInstance::getDuration).max().orElse(0);
		int currentLevel = potionEffectLevel(stack);
		String family = potionFamilyKey(stack);
		// Scans the whole catalog on each call. The sort comparators and durationRows call this
		// per entry, every frame.
		int shortestDuration = recipes.stream()
			.map(BrewRecipe::output)
			.filter(output -> potionFamilyKey(output).equals(family))
			.filter(output -> potionEffectLevel(output) == currentLevel)
			.flatMap(output -> potionEffects(output).stream())
			.mapToInt(MobEffectInstance::getDuration)
			.min()
			.orElse(currentDuration);
		return currentDuration > shortestDuration;
	}

	/**
	 * Amplifier 0 is level I, so any effect with amplifier above 0 counts as strong, as do strong_
	 * or _strong ids.
	 */
	private static boolean isStrong(ItemStack stack) {
		String key = potionKey(stack);
		int separator = key.indexOf(':');
		String path = separator >= 0 ? key.substring(separator + 1) : key;
		return path.startsWith("strong_") || path.endsWith("_strong") || potionEffectLevel(stack) > 0;
	}

	private static int potionEffectLevel(ItemStack stack) {
		return potionEffects(stack).stream().mapToInt(MobEffectInstance::getAmplifier).max().orElse(0);
	}

	/**
	 * Reads only the base potion's effects; custom effects in the potion contents are not
	 * included.
	 */
	private static List<MobEffectInstance> potionEffects(ItemStack stack) {
		var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
		return contents.potion().map(holder -> holder.value().getEffects()).orElse(List.of());
	}

	/**
	 * The path is cut after the first colon. For an effect-based key this still contains the
	 * namespaced effect ids, and the healing words are searched for there. Otherwise a potion with
	 * only harmful effects goes to HARMING, and mixed or effect-less potions go to ABILITY.
	 */
	private static BrewCategory categoryFor(ItemStack stack) {
		String familyKey = potionFamilyKey(stack);
		String path = familyKey.substring(familyKey.indexOf(':') + 1);
		if (path.contains("healing") || path.contains("regeneration") || path.contains("health")) {
			return BrewCategory.HEALING;
		}
		List<MobEffectInstance> effects = potionEffects(stack);
		boolean harmful = effects.stream().anyMatch(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL);
		boolean beneficial = effects.stream().anyMatch(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL);
		if (harmful && !beneficial) {
			return BrewCategory.HARMING;
		}
		return BrewCategory.ABILITY;
	}

	/**
	 * Prefers a regular bottle that is not long, then a splash bottle, then a lingering one.
	 * Groups are built by adding at least one recipe each, so the fallback get(0) always has an
	 * element.
	 */
	private static BrewRecipe preferredRepresentative(List<BrewRecipe> variants) {
		for (Item form : new Item[] {Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION}) {
			for (BrewRecipe recipe : variants) {
				if (recipe.output().getItem() == form && !isLongDuration(recipe.output())) {
					return recipe;
				}
			}
		}
		return variants.get(0);
	}

	private static String formTitle(Item item) {
		if (item == Items.POTION) {
			return "Regular";
		}
		if (item == Items.SPLASH_POTION) {
			return "Splash";
		}
		if (item == Items.LINGERING_POTION) {
			return "Lingering";
		}
		return new ItemStack(item).getHoverName().getString();
	}

	/**
	 * Gives a sort rank only in DURATION_FORMS: +20 for long, +10 for strong, plus 0 to 3 for the
	 * bottle form. For example, a long splash entry ranks 21 and a strong lingering entry ranks
	 * 12.
	 */
	private static int entryOrder(BrowserEntry entry) {
		if (viewLevel != ViewLevel.DURATION_FORMS) {
			return 0;
		}
		int duration = isLongDuration(entry.icon()) ? 20 : 0;
		int strength = isStrong(entry.icon()) ? 10 : 0;
		Item item = entry.icon().getItem();
		if (item == Items.POTION) {
			return duration + strength;
		}
		if (item == Items.SPLASH_POTION) {
			return duration + strength + 1;
		}
		if (item == Items.LINGERING_POTION) {
			return duration + strength + 2;
		}
		return duration + strength + 3;
	}

	/**
	 * An entry counts as craftable as soon as any one of its routes can be brewed now.
	 */
	private static boolean isCraftable(BrowserEntry entry) {
		return entry.recipes().stream().anyMatch(BrewingStandBrowserController::isCraftable);
	}

	/**
	 * Cell i goes to column i % 6 and row i / 6 on a 21 px pitch. For example, i = 7 is drawn at
	 * (panelX + 34, panelY + 52). The forms view has its own fixed-row layout and is handed off.
	 */
	private static void renderGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (viewLevel == ViewLevel.DURATION_FORMS) {
			renderDurationForms(graphics, mouseX, mouseY);
			return;
		}
		int start = page * PAGE_SIZE;
		int hovered = hoveredGridIndex(mouseX, mouseY);
		for (int i = 0; i < PAGE_SIZE; i++) {
			int index = start + i;
			if (index >= visible.size()) {
				break;
			}
			int x = panelX + GRID_X + (i % GRID_COLS) * SLOT_PITCH;
			int y = panelY + GRID_Y + (i / GRID_COLS) * SLOT_PITCH;
			BrowserEntry entry = visible.get(index);
			drawRecipeCell(graphics, x, y, isCraftable(entry));
			// The cell shows the rotating variant, and the tooltip uses that same stack, with its
			// first line replaced by the group title and a variant count added.
			ItemStack previewIcon = rotatingGroupPreview(entry);
			graphics.item(previewIcon, x + 2, y + 2);
			if (entry.recipes().size() > 1 || viewLevel == ViewLevel.POTIONS) {
				graphics.text(Minecraft.getInstance().font, Component.literal("+"), x + 13, y + 1, 0xFFD4EEFF, true);
			}
		}
		if (hovered >= 0) {
			int index = start + hovered;
			if (index < visible.size()) {
				BrowserEntry entry = visible.get(index);
				ItemStack previewIcon = rotatingGroupPreview(entry);
				List<Component> tooltip = new ArrayList<>(previewIcon.getTooltipLines(
					Item.TooltipContext.EMPTY,
					Minecraft.getInstance().player,
					Minecraft.getInstance().options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.ADVANCED : net.minecraft.world.item.TooltipFlag.NORMAL));
				tooltip.set(0, Component.literal(entry.title()));
				tooltip.add(Component.literal(entry.recipes().size() + " brewing variants - click to expand"));
				graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip, previewIcon.getTooltipImage(), mouseX, mouseY);
			}
		}
		int arrowY = panelY + PANEL_H - 29;
		// In the potion view the back arrow appears only from the second page on, and the forward
		// arrow only while more pages follow.
		if (viewLevel != ViewLevel.POTIONS || page > 0) {
			boolean hover = hit(mouseX, mouseY, panelX + 10, arrowY, 12, 17);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? SPRITE_BACK_HOVER : SPRITE_BACK, panelX + 10, arrowY, 12, 17);
		}
		if (page < pageCount() - 1) {
			int x = panelX + PANEL_W - 22;
			boolean hover = hit(mouseX, mouseY, x, arrowY, 12, 17);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? SPRITE_FORWARD_HOVER : SPRITE_FORWARD, x, arrowY, 12, 17);
		}
	}

	private static void renderDurationForms(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var font = Minecraft.getInstance().font;
		DurationRows rows = durationRows();
		graphics.text(font, Component.literal("Short Duration"), panelX + GRID_X, panelY + 31, 0xFFE7E7E7, false);
		renderDurationRow(graphics, rows.shortLevelOne(), rows.shortLevelOneY(), rows.showLevelLabels(), "I");
		if (!rows.shortLevelTwo().isEmpty()) {
			renderDurationRow(graphics, rows.shortLevelTwo(), rows.shortLevelTwoY(), true, "II");
		}
		if (rows.hasLongDuration()) {
			graphics.fill(panelX + 10, rows.dividerY(), panelX + PANEL_W - 10, rows.dividerY() + 2, UNCRAFTABLE_SHADOW);
			graphics.fill(panelX + 11, rows.dividerY(), panelX + PANEL_W - 11, rows.dividerY() + 1, UNCRAFTABLE_HIGHLIGHT);
			graphics.text(font, Component.literal("Long Duration"), panelX + GRID_X, rows.longHeadingY(), 0xFFE7E7E7, false);
			renderDurationRow(graphics, rows.longLevelOne(), rows.longLevelOneY(), rows.showLongLevelLabels(), "I");
			if (!rows.longLevelTwo().isEmpty()) {
				renderDurationRow(graphics, rows.longLevelTwo(), rows.longLevelTwoY(), true, "II");
			}
		}
		BrowserEntry hovered = durationEntryAt(mouseX, mouseY, rows);
		if (hovered != null) {
			BrewRecipe recipe = hovered.recipes().get(0);
			List<Component> tooltip = new ArrayList<>(hovered.icon().getTooltipLines(
				Item.TooltipContext.EMPTY,
				Minecraft.getInstance().player,
				Minecraft.getInstance().options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.ADVANCED : net.minecraft.world.item.TooltipFlag.NORMAL));
			tooltip.set(0, Component.literal(hovered.title()));
			tooltip.add(Component.literal(formTitle(hovered.icon().getItem())));
			tooltip.add(Component.literal(hovered.recipes().size() + " route(s) - click to place"));
			tooltip.add(Component.literal("From: " + recipe.input().getHoverName().getString()));
			tooltip.add(Component.literal("Ingredient: " + recipe.ingredient().getHoverName().getString()));
			graphics.setTooltipForNextFrame(font, tooltip, hovered.icon().getTooltipImage(), mouseX, mouseY);
		}
		int arrowY = panelY + PANEL_H - 29;
		boolean hover = hit(mouseX, mouseY, panelX + 10, arrowY, 12, 17);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? SPRITE_BACK_HOVER : SPRITE_BACK, panelX + 10, arrowY, 12, 17);
	}

	/**
	 * When a level label is shown, it is drawn at panelX + 12 and the cells move 10 px right to
	 * make room for it.
	 */
	private static void renderDurationRow(GuiGraphicsExtractor graphics, List<BrowserEntry> entries, int y, boolean showLevelLabel, String levelLabel) {
		int gridX = durationGridX(showLevelLabel);
		if (showLevelLabel && !entries.isEmpty()) {
			graphics.text(Minecraft.getInstance().font, Component.literal(levelLabel), panelX + 12, y + 6, 0xFFBDBDBD, false);
		}
		for (int i = 0; i < entries.size(); i++) {
			int x = panelX + gridX + i * SLOT_PITCH;
			BrowserEntry entry = entries.get(i);
			drawRecipeCell(graphics, x, y, isCraftable(entry));
			graphics.item(entry.icon(), x + 2, y + 2);
		}
	}

	/**
	 * Rows are tested in the same order and with the same label flags used when drawing, so hits
	 * line up with the cells. An empty row yields null.
	 */
	private static BrowserEntry durationEntryAt(double mouseX, double mouseY, DurationRows rows) {
		BrowserEntry entry = durationEntryAtRow(mouseX, mouseY, rows.shortLevelOne(), rows.shortLevelOneY(), rows.showLevelLabels());
		if (entry == null) {
			entry = durationEntryAtRow(mouseX, mouseY, rows.shortLevelTwo(), rows.shortLevelTwoY(), true);
		}
		if (entry == null) {
			entry = durationEntryAtRow(mouseX, mouseY, rows.longLevelOne(), rows.longLevelOneY(), rows.showLongLevelLabels());
		}
		if (entry == null) {
			entry = durationEntryAtRow(mouseX, mouseY, rows.longLevelTwo(), rows.longLevelTwoY(), true);
		}
		return entry;
	}

	private static BrowserEntry durationEntryAtRow(double mouseX, double mouseY, List<BrowserEntry> entries, int y, boolean showLevelLabel) {
		int gridX = durationGridX(showLevelLabel);
		for (int i = 0; i < entries.size(); i++) {
			int x = panelX + gridX + i * SLOT_PITCH;
			if (hit(mouseX, mouseY, x, y, SLOT_SIZE, SLOT_SIZE)) {
				return entries.get(i);
			}
		}
		return null;
	}

	private static int durationGridX(boolean showLevelLabel) {
		return showLevelLabel ? GRID_X + 10 : GRID_X;
	}

	/**
	 * visible is already sorted, so each row takes the first three matching entries. With two
	 * short rows the Y values are panelY + 42, 63, 87 (divider), 94 (heading), 105 and 126. With
	 * one short row the divider moves to 66, and the long rows to 84 and 105.
	 */
	private static DurationRows durationRows() {
		List<BrowserEntry> shortOne = visible.stream()
			.filter(entry -> !isLongDuration(entry.icon()) && !isStrong(entry.icon()))
			.limit(3)
			.toList();
		List<BrowserEntry> shortTwo = visible.stream()
			.filter(entry -> !isLongDuration(entry.icon()) && isStrong(entry.icon()))
			.limit(3)
			.toList();
		List<BrowserEntry> longOne = visible.stream()
			.filter(entry -> isLongDuration(entry.icon()) && !isStrong(entry.icon()))
			.limit(3)
			.toList();
		List<BrowserEntry> longTwo = visible.stream()
			.filter(entry -> isLongDuration(entry.icon()) && isStrong(entry.icon()))
			.limit(3)
			.toList();
		// Level labels for short or long rows are shown only when the level II row of that
		// duration has entries.
		boolean showShortLabels = !shortTwo.isEmpty();
		boolean showLongLabels = !longTwo.isEmpty();
		int shortOneY = panelY + 42;
		int shortTwoY = shortOneY + SLOT_PITCH;
		int shortRows = shortTwo.isEmpty() ? 1 : 2;
		int dividerY = shortOneY + shortRows * SLOT_PITCH + 3;
		int longHeadingY = dividerY + 7;
		int longOneY = longHeadingY + 11;
		int longTwoY = longOneY + SLOT_PITCH;
		return new DurationRows(shortOne, shortTwo, longOne, longTwo, showShortLabels, showLongLabels,
			shortOneY, shortTwoY, dividerY, longHeadingY, longOneY, longTwoY);
	}

	/**
	 * Paints a bevelled 20 px cell: a black outer edge, a coloured border, an inner shadow, a grey
	 * 16 px interior where the item goes, and highlight strips along the inner bottom and right.
	 */
	private static void drawRecipeCell(GuiGraphicsExtractor graphics, int x, int y, boolean craftable) {
		int medium = craftable ? CRAFTABLE : UNCRAFTABLE;
		int shadow = craftable ? CRAFTABLE_SHADOW : UNCRAFTABLE_SHADOW;
		int highlight = craftable ? CRAFTABLE_HIGHLIGHT : UNCRAFTABLE_HIGHLIGHT;
		graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF000000);
		graphics.fill(x, y, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, medium);
		graphics.fill(x + 1, y + 1, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, shadow);
		graphics.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFF6A6A6A);
		graphics.fill(x + 2, y + SLOT_SIZE - 3, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, highlight);
		graphics.fill(x + SLOT_SIZE - 3, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 3, highlight);
	}

	private static void resetGroupPreviewRotation() {
		groupPreviewStartedAt = System.currentTimeMillis();
	}

	/**
	 * Removes duplicate outputs by fingerprint, sorts them with the same rank as entryOrder, and
	 * picks one by elapsed time. For example, with four variants and 4000 ms elapsed, 4000 / 1500
	 * = 2, so the third is shown. A zero start time means the clock was stopped, and it is
	 * restarted on first use.
	 */
	private static ItemStack rotatingGroupPreview(BrowserEntry entry) {
		Map<String, ItemStack> unique = new LinkedHashMap<>();
		for (BrewRecipe recipe : entry.recipes()) {
			ItemStack output = one(recipe.output());
			unique.putIfAbsent(fingerprint(output), output);
		}
		List<ItemStack> variants = new ArrayList<>(unique.values());
		variants.sort(Comparator.comparingInt(BrewingStandBrowserController::potionVariantOrder)
			.thenComparing(stack -> stack.getHoverName().getString().toLowerCase(Locale.ROOT))
			.thenComparing(BrewingStandBrowserController::fingerprint));
		if (variants.isEmpty()) {
			return entry.icon();
		}
		if (groupPreviewStartedAt <= 0L) {
			resetGroupPreviewRotation();
		}
		long elapsed = Math.max(0L, System.currentTimeMillis() - groupPreviewStartedAt);
		int index = (int) ((elapsed / GROUP_PREVIEW_INTERVAL_MS) % variants.size());
		return variants.get(index);
	}

	private static int potionVariantOrder(ItemStack stack) {
		int duration = isLongDuration(stack) ? 20 : 0;
		int strength = isStrong(stack) ? 10 : 0;
		Item item = stack.getItem();
		if (item == Items.POTION) return duration + strength;
		if (item == Items.SPLASH_POTION) return duration + strength + 1;
		if (item == Items.LINGERING_POTION) return duration + strength + 2;
		return duration + strength + 3;
	}

	/**
	 * Needs at least one matching input bottle and one ingredient, counted across the inventory
	 * and slots 0 to 3. Fuel is available if the stand has charge left or blaze powder is in the
	 * inventory or fuel slot. Matching uses item and components, so a bottle of the wrong potion
	 * does not count.
	 */
	private static boolean isCraftable(BrewRecipe recipe) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || activeScreen == null || !(activeScreen.getMenu() instanceof BrewingStandMenu menu)) {
			return false;
		}
		int inputCount = countInInventory(mc.player.getInventory(), recipe.input());
		for (int i = 0; i < 3; i++) {
			if (ItemStack.isSameItemSameComponents(menu.getSlot(i).getItem(), recipe.input())) {
				inputCount++;
			}
		}
		int ingredientCount = countInInventory(mc.player.getInventory(), recipe.ingredient());
		if (ItemStack.isSameItemSameComponents(menu.getSlot(3).getItem(), recipe.ingredient())) {
			ingredientCount++;
		}
		int fuelCount = countInInventory(mc.player.getInventory(), new ItemStack(Items.BLAZE_POWDER));
		if (menu.getSlot(4).getItem().is(Items.BLAZE_POWDER)) {
			fuelCount += menu.getSlot(4).getItem().getCount();
		}
		return inputCount > 0 && ingredientCount > 0 && (menu.getFuel() > 0 || fuelCount > 0);
	}

	private static int countInInventory(net.minecraft.world.entity.player.Inventory inventory, ItemStack wanted) {
		int count = 0;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (ItemStack.isSameItemSameComponents(stack, wanted)) {
				count += stack.getCount();
			}
		}
		return count;
	}

	/**
	 * A route that cannot be brewed is shown as a ghost and drops any pending request. Otherwise
	 * ghosts are cleared and a request is sent only if the server accepts this payload type. Each
	 * send replaces pendingRequestId, so an acknowledgement for an earlier request is ignored.
	 */
	private static void select(BrewRecipe recipe) {
		if (!isCraftable(recipe)) {
			setGhostAlternatives(List.of(recipe));
			pendingRecipe = null;
			pendingRequestId = -1;
			return;
		}
		clearGhostSelection();
		if (!ClientPlayNetworking.canSend(BrewingGuidePlaceRequestPayload.ID) || activeScreen == null) {
			return;
		}
		int requestId = ++requestSequence;
		// The counter wraps back to 1 after overflowing, so request ids stay positive and never
		// collide with the -1 that means none pending.
		if (requestId < 0) {
			requestSequence = 1;
			requestId = 1;
		}
		pendingRequestId = requestId;
		pendingRecipe = recipe;
		ClientPlayNetworking.send(new BrewingGuidePlaceRequestPayload(
			activeScreen.getMenu().containerId,
			requestId,
			one(recipe.input()),
			one(recipe.ingredient()),
			one(recipe.output())));
	}

	/**
	 * Ignores acknowledgements whose id is not the pending one or whose container is not the open
	 * menu. A refused placement turns the requested route into ghosts so the player sees what is
	 * missing.
	 */
	private static void onPlaceAck(BrewingGuidePlaceAckPayload payload) {
		if (payload.requestId() != pendingRequestId || activeScreen == null || payload.syncId() != activeScreen.getMenu().containerId) {
			return;
		}
		BrewRecipe requested = pendingRecipe;
		pendingRequestId = -1;
		pendingRecipe = null;
		if (!payload.placed() && requested != null) {
			setGhostAlternatives(List.of(requested));
		}
	}

	/**
	 * Sends the first route that can be brewed. If none can, every route is offered as a rotating
	 * ghost.
	 */
	private static void selectRoutes(List<BrewRecipe> routes) {
		if (routes == null || routes.isEmpty()) {
			clearGhostSelection();
			return;
		}
		for (BrewRecipe route : routes) {
			if (isCraftable(route)) {
				select(route);
				return;
			}
		}
		setGhostAlternatives(routes);
	}

	/**
	 * Shows the first route at once; the next one appears 1.5 s later.
	 */
	private static void setGhostAlternatives(List<BrewRecipe> routes) {
		ghostAlternatives = routes == null ? List.of() : List.copyOf(routes);
		ghostAlternativeIndex = 0;
		ghostRecipe = ghostAlternatives.isEmpty() ? null : ghostAlternatives.get(0);
		nextGhostRotationAt = System.currentTimeMillis() + 1500L;
	}

	private static void clearGhostSelection() {
		ghostRecipe = null;
		ghostAlternatives = List.of();
		ghostAlternativeIndex = 0;
		nextGhostRotationAt = 0L;
	}

	/**
	 * Moves one step per 1.5 s and wraps around. For example, with three routes the index goes 0,
	 * 1, 2, 0. A single route never rotates.
	 */
	private static void updateGhostRotation() {
		if (ghostAlternatives.size() <= 1 || System.currentTimeMillis() < nextGhostRotationAt) {
			return;
		}
		ghostAlternativeIndex = (ghostAlternativeIndex + 1) % ghostAlternatives.size();
		ghostRecipe = ghostAlternatives.get(ghostAlternativeIndex);
		nextGhostRotationAt = System.currentTimeMillis() + 1500L;
	}

	/**
	 * Only slot 1, the middle bottle, gets a ghost input. The ingredient ghost goes into slot 3.
	 * The blaze powder ghost appears only when the stand has no fuel charge and an empty fuel
	 * slot. Occupied slots are left as they are.
	 */
	private static void renderGhosts(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (ghostRecipe == null || !(screen.getMenu() instanceof BrewingStandMenu menu)) {
			return;
		}
		graphics.nextStratum();
		Slot bottle = menu.getSlot(1);
		if (!bottle.hasItem()) {
			drawGhost(graphics, ghostRecipe.input(), guiLeft + bottle.x, guiTop + bottle.y);
			renderGhostTooltip(graphics, ghostRecipe.input(), guiLeft + bottle.x, guiTop + bottle.y, mouseX, mouseY);
		}
		Slot ingredient = menu.getSlot(3);
		if (!ingredient.hasItem()) {
			drawGhost(graphics, ghostRecipe.ingredient(), guiLeft + ingredient.x, guiTop + ingredient.y);
			renderGhostTooltip(graphics, ghostRecipe.ingredient(), guiLeft + ingredient.x, guiTop + ingredient.y, mouseX, mouseY);
		}
		Slot fuel = menu.getSlot(4);
		if (menu.getFuel() <= 0 && !fuel.hasItem()) {
			ItemStack blazePowder = new ItemStack(Items.BLAZE_POWDER);
			drawGhost(graphics, blazePowder, guiLeft + fuel.x, guiTop + fuel.y);
			renderGhostTooltip(graphics, blazePowder, guiLeft + fuel.x, guiTop + fuel.y, mouseX, mouseY);
		}
	}

	/**
	 * The hit area is the 16 px item square, not the whole slot.
	 */
	private static void renderGhostTooltip(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int mouseX, int mouseY) {
		if (!hit(mouseX, mouseY, x, y, 16, 16)) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		var tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player,
			mc.options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.ADVANCED : net.minecraft.world.item.TooltipFlag.NORMAL);
		graphics.setTooltipForNextFrame(mc.font, tooltip, stack.getTooltipImage(), mouseX, mouseY);
	}

	/**
	 * A faint red wash under the item and a faint white wash over it set ghosts apart from real
	 * items.
	 */
	private static void drawGhost(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
		graphics.fill(x, y, x + 16, y + 16, 0x30FF0000);
		graphics.fakeItem(stack, x, y);
		graphics.fill(x, y, x + 16, y + 16, 0x30FFFFFF);
	}

	/**
	 * Checks run in a fixed order, and the first match consumes the click: the book button (active
	 * even while closed), lookup slot, search box, tabs, sort toggle, forms-view cells, grid
	 * cells, arrows, then any other point inside the panel. The layout is applied first so
	 * hitboxes match the current positions.
	 */
	public static boolean onMouseClicked(AbstractContainerScreen<?> screen, Slot hoveredSlot, double mouseX, double mouseY, int button) {
		if (!(screen instanceof BrewingStandScreen)) {
			return false;
		}
		applyLayout(screen, open);
		if (bookHitbox != null && bookHitbox.contains(mouseX, mouseY)) {
			// The new state is saved at once and pendingLayout is set, so the next frame moves the
			// screen before drawing the panel.
			open = !open;
			PREFS.putBoolean(PREF_KEY_OPEN, open);
			clearGhostSelection();
			if (open) {
				resetToPotionGroups();
			} else {
				groupPreviewStartedAt = 0L;
			}
			pendingLayout = true;
			RecipeGuidebookController.playClickSound();
			return true;
		}
		if (!open) {
			return false;
		}
		if (filterHitbox != null && filterHitbox.contains(mouseX, mouseY)) {
			// A carried ingredient becomes a one-count filter and the view returns to groups. A
			// carried non-ingredient is only logged. An empty-handed click clears any filter. In
			// all three cases the click is consumed, so it never reaches the menu.
			ItemStack cursor = screen.getMenu().getCarried();
			if (!cursor.isEmpty()) {
				if (isValidBrewingIngredient(cursor)) {
					filterStack = cursor.copy();
					filterStack.setCount(1);
					resetToPotionGroups();
					SelreRix.LOGGER.info("[{}] Brewing ingredient lookup -> {}", LOG_TAG, filterStack.getHoverName().getString());
					RecipeGuidebookController.playClickSound();
				} else {
					SelreRix.LOGGER.info("[{}] Brewing ingredient lookup rejected non-ingredient {}", LOG_TAG, cursor.getHoverName().getString());
				}
				return true;
			}
			if (!filterStack.isEmpty()) {
				filterStack = ItemStack.EMPTY;
				resetToPotionGroups();
				RecipeGuidebookController.playClickSound();
			}
			return true;
		}
		// The click is passed on to the edit box so it can place the caret. Any click outside the
		// box drops focus, and handling then continues to the checks below.
		if (searchHitbox.contains(mouseX, mouseY)) {
			searchFocused = true;
			searchField.setFocused(true);
			searchField.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, new net.minecraft.client.input.MouseButtonInfo(button, 0)), false);
			updateSearchHint();
			return true;
		}
		if (searchFocused) {
			searchFocused = false;
			searchField.setFocused(false);
		}
		for (BrewCategory category : BrewCategory.values()) {
			if (categoryTabHitbox(category).contains(mouseX, mouseY)) {
				selectedCategory = category;
				resetToPotionGroups();
				RecipeGuidebookController.playClickSound();
				return true;
			}
		}
		if (toggleHitbox.contains(mouseX, mouseY)) {
			// Flipping the order sends the list back to page 0, since the entries on the current
			// page change.
			craftableFirst = !craftableFirst;
			RecipeGuidePreferences.saveCraftableFirst(PREFS, craftableFirst);
			page = 0;
			RecipeGuidebookController.playClickSound();
			return true;
		}
		// The list is rebuilt so the index arithmetic below uses the same entries that were drawn.
		rebuildVisible();
		if (viewLevel == ViewLevel.DURATION_FORMS) {
			BrowserEntry durationEntry = durationEntryAt(mouseX, mouseY, durationRows());
			if (durationEntry != null) {
				selectRoutes(durationEntry.recipes());
				RecipeGuidebookController.playClickSound();
				return true;
			}
		}
		// A miss gives -1, so the local >= 0 check stops a negative index from selecting a cell.
		// Grid clicks open entries only in the potion view.
		int local = hoveredGridIndex(mouseX, mouseY);
		int index = page * PAGE_SIZE + local;
		if (viewLevel == ViewLevel.POTIONS && local >= 0 && index < visible.size()) {
			openEntry(visible.get(index));
			RecipeGuidebookController.playClickSound();
			return true;
		}
		int arrowY = panelY + PANEL_H - 29;
		if (viewLevel != ViewLevel.POTIONS || page > 0) {
			if (hit(mouseX, mouseY, panelX + 10, arrowY, 12, 17)) {
				// The back arrow goes back one page when it can. On the first page of the forms
				// view it returns to the grouped potions.
				if (page > 0) {
					page--;
				} else {
					resetToPotionGroups();
				}
				RecipeGuidebookController.playClickSound();
				return true;
			}
		}
		int forwardX = panelX + PANEL_W - 22;
		if (page < pageCount() - 1 && hit(mouseX, mouseY, forwardX, arrowY, 12, 17)) {
			page++;
			RecipeGuidebookController.playClickSound();
			return true;
		}
		// Other clicks inside the panel rectangle are consumed, so the screen underneath does not
		// handle them.
		return mouseX >= panelX && mouseX < panelX + PANEL_W && mouseY >= panelY && mouseY < panelY + PANEL_H;
	}

	private static boolean isValidBrewingIngredient(ItemStack stack) {
		Minecraft mc = Minecraft.getInstance();
		return !stack.isEmpty() && mc.level != null && mc.level.potionBrewing().isIngredient(stack);
	}

	/**
	 * Also clears ghosts and restarts the group preview clock, so every grouped cell starts from
	 * its first variant again.
	 */
	private static void resetToPotionGroups() {
		viewLevel = ViewLevel.POTIONS;
		selectedPotionKey = null;
		page = 0;
		resetGroupPreviewRotation();
		clearGhostSelection();
	}

	/**
	 * Opening a group switches to the forms view for its family and places the first craftable
	 * variant straight away; if none can be brewed, no ghosts are shown.
	 */
	private static void openEntry(BrowserEntry entry) {
		if (viewLevel == ViewLevel.POTIONS) {
			selectedPotionKey = entry.key();
			viewLevel = ViewLevel.DURATION_FORMS;
			page = 0;
			selectFirstCraftable(entry.recipes());
			return;
		}
		selectRoutes(entry.recipes());
	}

	/**
	 * Unlike selectRoutes, this leaves no ghost when no variant can be brewed.
	 */
	private static void selectFirstCraftable(List<BrewRecipe> variants) {
		for (BrewRecipe recipe : variants) {
			if (isCraftable(recipe)) {
				select(recipe);
				return;
			}
		}
		clearGhostSelection();
	}

	/**
	 * Only scrolls inside the panel. A positive vertical value moves back a page. At the first or
	 * last page it returns false so the scroll passes on.
	 */
	public static boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		if (!isOpen() || mouseX < panelX || mouseX >= panelX + PANEL_W || mouseY < panelY || mouseY >= panelY + PANEL_H) {
			return false;
		}
		if (vertical > 0.0 && page > 0) {
			page--;
			return true;
		}
		if (vertical < 0.0 && page < pageCount() - 1) {
			page++;
			return true;
		}
		return false;
	}

	public static boolean onKeyPressed(int key, int scanCode, int modifiers) {
		if (!isOpen() || !searchFocused || searchField == null) {
			return false;
		}
		// A key the field handles counts as an edit and sends the list back to the first page.
		boolean handled = searchField.keyPressed(new net.minecraft.client.input.KeyEvent(key, scanCode, modifiers));
		updateSearchHint();
		if (handled) {
			page = 0;
		}
		// A key the field does not handle stays with the guide, so a typed letter or digit does not
		// reach the screen's inventory, drop or hotbar keys; Escape still reaches the screen.
		return handled || key != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;
	}

	/**
	 * Unlike onKeyPressed, a character the field does not take is returned unhandled.
	 */
	public static boolean onCharTyped(char character, int modifiers) {
		if (!isOpen() || !searchFocused || searchField == null) {
			return false;
		}
		boolean handled = searchField.charTyped(new net.minecraft.client.input.CharacterEvent(character));
		updateSearchHint();
		if (handled) {
			page = 0;
		}
		return handled;
	}

	/**
	 * For example, relX 45 and relY 22 give column 2 and row 1; the remainders 3 and 1 are inside
	 * a cell, so the index is 8. relX 20 leaves remainder 20, which lands in the gap.
	 */
	private static int hoveredGridIndex(double mouseX, double mouseY) {
		int relX = (int) mouseX - (panelX + GRID_X);
		int relY = (int) mouseY - (panelY + GRID_Y);
		// Negative offsets are rejected before dividing, because integer division truncates toward
		// zero and would map relX −5 to column 0.
		if (relX < 0 || relY < 0) {
			return -1;
		}
		int col = relX / SLOT_PITCH;
		int row = relY / SLOT_PITCH;
		if (col < 0 || col >= GRID_COLS || row < 0 || row >= GRID_ROWS) {
			return -1;
		}
		// Ignore the gap between cells
		if (relX % SLOT_PITCH >= SLOT_SIZE || relY % SLOT_PITCH >= SLOT_SIZE) {
			return -1;
		}
		return row * GRID_COLS + col;
	}

	private static int pageCount() {
		// Ceiling division with at least one page. For example, 30 entries give 1 page and 31 give
		// 2.
		return Math.max(1, (visible.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private static boolean hit(double mx, double my, int x, int y, int w, int h) {
		// The rectangle is half-open: the right and bottom edges fall outside.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	/**
	 * Ordinal order sets both the tab order and each tab's vertical position.
	 */
	private enum BrewCategory {
		ABILITY,
		HARMING,
		HEALING
	}

	private enum ViewLevel {
		POTIONS,
		DURATION_FORMS
	}

	/**
	 * Input bottle, one-count ingredient, and the bottle the stand produces from them.
	 */
	private record BrewRecipe(ItemStack input, ItemStack ingredient, ItemStack output) {
	}

	/**
	 * key is the family key in the potion view or the output fingerprint in the forms view. icon
	 * is a one-count copy of the representative output.
	 */
	private record BrowserEntry(String key, String title, ItemStack icon, List<BrewRecipe> recipes) {
	}

	/**
	 * All Y values are absolute screen coordinates worked out by durationRows from panelY.
	 */
	private record DurationRows(List<BrowserEntry> shortLevelOne, List<BrowserEntry> shortLevelTwo,
								List<BrowserEntry> longLevelOne, List<BrowserEntry> longLevelTwo,
								boolean showLevelLabels, boolean showLongLevelLabels,
								int shortLevelOneY, int shortLevelTwoY, int dividerY, int longHeadingY,
								int longLevelOneY, int longLevelTwoY) {
		/**
		 * True when either long row has entries; the divider and long heading are drawn only then.
		 */
		boolean hasLongDuration() {
			return !longLevelOne.isEmpty() || !longLevelTwo.isEmpty();
		}
	}
}
