// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public class BookViewScreen extends Screen {
    private final BookAccess book;

    public BookViewScreen(BookAccess book) {
        super(Component.translatable("book.view.title"));
        this.book = book;
    }

    public record BookAccess(List<Component> pages) {
        public int getPageCount() { return pages.size(); }

        public Component getPage(int index) { return index >= 0 && index < pages.size() ? pages.get(index) : Component.literal(""); }

        /** The written pages of a written book, unfiltered; null for anything else. */
        public static BookAccess fromItem(ItemStack stack) {
            WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            // Writable books give null here; Minecraft reads their pages too.
            return content == null ? null : new BookAccess(content.pages().stream().map(Filterable::raw).toList());
        }
    }
}
