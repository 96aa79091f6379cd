// Stand-in for Minecraft 1.20.1: a stack of items.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    /**
     * Count is fixed here, unlike Minecraft's stacks, which can grow and shrink.
     */
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }
}
