/* Plain stand-in for Minecraft's SlotDisplay: not the real class. */
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        List<ItemStack> stacks = resolveForStacks(context);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.get(0);
    }

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return List.of();
        }
    }

    record ItemSlotDisplay(Item item) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return List.of(new ItemStack(item));
        }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            return List.of(stack.copy());
        }
    }

    /** Every registered item in the tag, in registry order. */
    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            // The context is ignored: this stub scans the built-in item registry, while the game
            // resolves the tag through the context's registries.
            return BuiltInRegistries.ITEM.stream().filter(item -> item.is(tag)).map(ItemStack::new).toList();
        }
    }
}
