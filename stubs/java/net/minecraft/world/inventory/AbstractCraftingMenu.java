/* Plain stand-in for Minecraft's AbstractCraftingMenu: not the real class. Slot 0 is the result, the
   grid follows. On the server the result follows the grid through the recipe manager. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;

public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    private final int width;
    private final int height;
    protected final SimpleContainer craftSlots;
    protected final SimpleContainer resultSlots = new SimpleContainer(1);
    protected final Player owner;

    protected AbstractCraftingMenu(int containerId, int width, int height, Player owner) {
        super(containerId);
        this.width = width;
        this.height = height;
        this.owner = owner;
        this.craftSlots = new SimpleContainer(width * height);
        this.craftSlots.setListener(this::updateResult);
    }

    protected void addResultSlot(int x, int y) {
        addSlot(new ResultSlot(resultSlots, x, y));
    }

    protected void addCraftingGridSlots(int x, int y) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                addSlot(new Slot(craftSlots, col + row * width, x + col * 18, y + row * 18));
            }
        }
    }

    public int getGridWidth() {
        return width;
    }

    public int getGridHeight() {
        return height;
    }

    public List<Slot> getInputGridSlots() {
        return slots.subList(1, 1 + width * height);
    }

    public Slot getResultSlot() {
        return slots.get(0);
    }

    @Override
    public void fillCraftSlotsStackedContents(StackedItemContents contents) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            contents.accountSimpleStack(craftSlots.getItem(i));
        }
    }

    private void updateResult() {
        if (owner instanceof ServerPlayer player) {
            List<ItemStack> grid = new ArrayList<>();
            for (int i = 0; i < craftSlots.getContainerSize(); i++) grid.add(craftSlots.getItem(i));
            resultSlots.setItem(0, player.level().getRecipeManager().craft(width, height, grid));
        }
    }

    /**
     * Checks the recipe against the inventory and grid, returns the grid to the inventory, then
     * moves one item per ingredient (as many sets as possible with useMaxItems) into the grid.
     */
    @Override
    public boolean handlePlacement(boolean useMaxItems, RecipeDisplayEntry recipe, ServerPlayer player) {
        Inventory inventory = player.getInventory();
        StackedItemContents contents = new StackedItemContents();
        inventory.fillStackedContents(contents);
        fillCraftSlotsStackedContents(contents);
        List<Set<Item>> requirements = recipe.craftingRequirements();
        if (!contents.canCraft(requirements, 1)) return false;
        int times = 1;
        while (useMaxItems && times < 64 && contents.canCraft(requirements, times + 1)) times++;

        for (Slot slot : getInputGridSlots()) {
            ItemStack stack = slot.getItem().copy();
            inventory.placeItemBackInInventory(stack, false);
            slot.set(stack);
        }
        int sets = times;
        List<Set<Item>> cells = recipe.display().ingredients().stream()
                .map(ingredient -> Set.copyOf(ingredient.resolveForStacks(null).stream().map(ItemStack::getItem).toList()))
                .toList();
        if (recipe.display() instanceof ShapedCraftingRecipeDisplay shaped) {
            PlaceRecipeHelper.placeRecipe(width, height, shaped.width(), shaped.height(), cells,
                    (options, slot, x, y) -> moveToGrid(inventory, options, slot, sets));
        } else {
            for (int i = 0; i < Math.min(cells.size(), width * height); i++) moveToGrid(inventory, cells.get(i), i, sets);
        }
        return true;
    }

    private void moveToGrid(Inventory inventory, Set<Item> options, int gridIndex, int count) {
        if (options.isEmpty()) return;
        Slot target = getInputGridSlots().get(gridIndex);
        for (int n = 0; n < count; n++) {
            int from = inventory.findSlotMatchingCraftingIngredient(options, target.getItem());
            if (from < 0) return;
            ItemStack taken = inventory.removeItem(from, 1);
            if (target.hasItem()) {
                target.getItem().grow(1);
                target.setChanged();
            } else {
                target.set(taken);
            }
        }
    }

    /** Taking the result uses up one item from every filled grid cell. */
    private class ResultSlot extends Slot {
        ResultSlot(SimpleContainer container, int x, int y) {
            super(container, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack remove(int count) {
            return super.remove(getItem().getCount());
        }

        @Override
        public void onTake(Player player, ItemStack taken) {
            // Each filled cell just loses one item here; the game also leaves the recipe's
            // remainders, such as the empty bucket from a milk bucket, in the grid.
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
            }
            updateResult();
        }
    }
}
