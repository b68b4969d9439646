/* Stand-in of the Paper 1.21.1 API (only what vTarla and the stand-in server use); not the real server. */
package org.bukkit.inventory;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    /** A copy, as in Paper: changes show only after setItemMeta. Air has no meta. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new Meta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    @Override public ItemStack clone() { ItemStack copy = new ItemStack(type, amount); copy.setItemMeta(meta); return copy; }

    /** The stand-in's item meta: a name and lore lines. */
    private static final class Meta implements ItemMeta {
        private Component name;
        private List<Component> lore;
        @Override public Component displayName() { return name; }
        @Override public void displayName(Component displayName) { name = displayName; }
        @Override public List<Component> lore() { return lore; }
        @Override public void lore(List<? extends Component> lines) { lore = lines == null ? null : List.copyOf(lines); }
        @Override public ItemMeta clone() { Meta copy = new Meta(); copy.name = name; copy.lore = lore; return copy; }
    }
}
