/*
 * Client screen for the companion's container menu, drawn as a scaled panel with eight navigation
 * tabs, a column of action buttons per section and a paged skin gallery. Every state shown is read
 * from the menu's synced integer values and the linked entity, and updateButtons re-applies
 * visibility, active state and labels on init, on each tick and after any local navigation. Action
 * buttons send their index to the server through the menu button-click path. Skin buttons send a
 * Skin packet instead. The whole UI is scaled down to fit small windows, so render and all mouse
 * handlers convert screen coordinates into the unscaled layout space.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraStatus;
import com.obsavik.narracompanion.menu.NarraMenu;
import com.obsavik.narracompanion.network.NarraCommands;
import com.obsavik.narracompanion.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class NarraScreen extends AbstractContainerScreen<NarraMenu> {
    private static final int INK = 0xFFEEE9F7, MUTED = 0xFFB5AAC7, ACCENT = 0xFFB797E8;
    /**
     * Button indices shown in each section, in row order. The row index is the section number.
     * Section 1 is empty because that section shows the inventory slots instead.
     */
    private static final int[][] ACTIONS = {
            {0, 1, 2, 6, 9, 10, 11}, {}, {3, 4, 5, 7, 8, 14, 16, 17},
            {12, 15, 18, 21, 22, 27, 38, 39}, {13, 19, 20, 32, 33, 34, 35}, {23, 24, 25, 26},
            {28, 29, 30, 31, 36}
    };
    /**
     * Choice indices equal the action ids sent to the server, so the array length must cover every
     * id used in ACTIONS and updateButtons. Navigation index 7 opens the skin gallery rather than
     * a section.
     */
    private final FlatButton[] choices = new FlatButton[41], navigation = new FlatButton[8];
    /**
     * Slot 0 is the default skin, and slot i (i > 0) maps to skinFiles.get(i - 1), so this array
     * is one longer than skinFiles.
     */
    private FlatButton[] skinChoices;
    private List<String> skinFiles = List.of();
    /**
     * Preview entities cached per skin slot, created lazily while the gallery is drawn.
     */
    private NarraEntity[] skinPreviews;
    private int section, skinPage;
    private static final int SKINS_PER_PAGE = 5;
    private FlatButton skinPrevious, skinNext;
    private boolean skinsOpen;
    private float uiScale = 1F;
    private FlatButton skinBack;

    public NarraScreen(NarraMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 360;
        imageHeight = 258;
    }

    private FlatButton button(Component text, int x, int y, int w, int h, Button.OnPress press) {
        // Offsets are relative to the panel's top-left corner, so this must run after super.init
        // has set leftPos and topPos.
        return addRenderableWidget(new FlatButton(text, leftPos + x, topPos + y, w, h, press));
    }

    @Override
    protected void init() {
        super.init();
        // Skin names are reloaded on every init, and the skin arrays are resized to match. The
        // previews are therefore rebuilt from scratch after a resize or reopen.
        NarraUserSkins.reload();
        skinFiles = NarraUserSkins.names();
        skinChoices = new FlatButton[skinFiles.size() + 1];
        skinPreviews = new NarraEntity[skinChoices.length];
        // Shrinks the whole UI to fit the window but never enlarges it. For a 300x258 window the
        // scale is min(1, 300/360, 258/258) ≈ 0.833.
        uiScale = Math.min(1F, Math.min((float) width / imageWidth, (float) height / imageHeight));
        for (int i = 0; i < navigation.length; i++) {
            int target = i;
            navigation[i] = button(Component.translatable("narra.ui.tab." + i), 12, 52 + i * 23, 86, 20, b -> {
                if (target == 7) openSkinGallery();
                else selectSection(target);
            });
        }
        for (int i = 0; i < choices.length; i++) {
            int action = i;
            // Label keys: ids below 6 use command keys, id 6 uses the camp key, and all higher ids
            // use extra keys with their own id.
            choices[i] = button(Component.translatable(i < 6 ? "narra.command." + i : i == 6 ? "narra.camp" : "narra.extra." + i),
                    114, 72, 232, 19, b -> {
                        // Action 37 is handled locally. Every other id goes to the server menu as
                        // a button click, which needs a game mode on the client.
                        if (action == 37) openSkinGallery();
                        else if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action);
                    });
            if (i >= 18) choices[i].setTooltip(Tooltip.create(Component.translatable("narra.tip." + i)));
        }
        skinBack = button(Component.translatable("narra.skins.back"), 128, 228, 104, 20, b -> {
            skinsOpen = false;
            updateButtons();
        });
        skinPrevious = button(Component.translatable("narra.skins.previous"), 12, 228, 100, 20, b -> {
            skinPage = Math.max(0, skinPage - 1);
            updateButtons();
        });
        skinNext = button(Component.translatable("narra.skins.next"), 248, 228, 100, 20, b -> {
            // The last page index is (slots - 1) / 5. With 7 skin files there are 8 slots, so the
            // last page is 1.
            skinPage = Math.min((skinChoices.length - 1) / SKINS_PER_PAGE, skinPage + 1);
            updateButtons();
        });
        for (int i = 0; i < skinChoices.length; i++) {
            int skin = i;
            skinChoices[i] = button(Component.translatable("narra.skins.apply"), 13 + (i % SKINS_PER_PAGE) * 68, 196, 58, 20, b -> {
                // The default slot sends an empty skin name. Other slots send the file name from
                // skinFiles.
                if (minecraft.gameMode != null) PacketDistributor.sendToServer(new NarraCommands.Skin(
                        menu.narra.getId(), skin == 0 ? "" : skinFiles.get(skin - 1)), new CustomPacketPayload[0]);
            });
        }
        updateButtons();
    }

    void selectSection(int target) {
        // Clamped to 0..6, so a target of 7 or above lands on the last section. Selecting any
        // section also leaves the gallery.
        section = Math.clamp(target, 0, ACTIONS.length - 1);
        skinsOpen = false;
        updateButtons();
    }

    void openSkinGallery() {
        // Opens on the page holding the current skin. For example, slot 7 gives page 7 / 5 = 1.
        skinPage = selectedSkin() / SKINS_PER_PAGE;
        skinsOpen = true;
        updateButtons();
    }

    private int selectedSkin() {
        // indexOf returns -1 for a name not in the list, which becomes slot 0 after the +1. An
        // unknown skin therefore shows as the default. A skin that is the second file yields slot
        // 2.
        return menu.narra == null ? 0 : skinFiles.indexOf(menu.narra.getCustomSkin()) + 1;
    }

    int skinPage() { return skinPage; }
    boolean skinGalleryOpen() { return skinsOpen; }
    void appearancePage() { selectSection(3); }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtons();
    }

    private void updateButtons() {
        // skinBack is assigned near the end of init, so this skips calls made before the widgets
        // exist.
        if (skinBack == null) return;
        // Inventory slots are shown only in section 1 while the gallery is closed. renderBg and
        // render read this same flag.
        menu.inventoryVisible = !skinsOpen && section == 1;
        for (int i = 0; i < navigation.length; i++) {
            navigation[i].visible = !skinsOpen;
            navigation[i].selected = i == section;
        }
        // Each choice is reset first: hidden, unselected, and active only while menu value 5 is
        // zero. The lines below then override individual entries.
        for (FlatButton choice : choices) {
            choice.visible = false;
            choice.active = menu.value(5) == 0;
            choice.selected = false;
        }
        if (!skinsOpen) {
            // Rows are stacked 21 pixels apart from y 72. The eighth row therefore sits at 72 + 7
            // * 21 = 219.
            for (int row = 0; row < ACTIONS[section].length; row++) {
                FlatButton choice = choices[ACTIONS[section][row]];
                choice.visible = true;
                choice.setY(topPos + 72 + row * 21);
            }
        }

        // Ids 0–2 form one exclusive group compared with value 0, and ids 3–5 a second group
        // compared with value 1 minus 3. For example, value 1 = 2 marks id 5. The current choice
        // is highlighted and disabled, so it cannot be re-sent.
        for (int i = 0; i < 6; i++) {
            boolean current = i < 3 ? menu.value(0) == i : menu.value(1) == i - 3;
            choices[i].selected = current;
            choices[i].active = !current && menu.value(5) == 0;
        }
        message(40, "narra.allay.skin." + menu.value(41));
        message(39, menu.value(40) == 1 ? "narra.flower.on" : "narra.flower.off");
        message(6, menu.value(6) == 1 ? "narra.camp.on" : "narra.camp.off");
        message(7, "narra.style." + menu.value(7));
        message(8, "narra.allay." + menu.value(8));
        choices[10].active = menu.value(10) == 1 && menu.value(0) != 3 && menu.value(5) == 0;
        message(12, menu.value(12) == 1 ? "narra.autofood.on" : "narra.autofood.off");
        message(13, "narra.pickup." + menu.value(13));
        message(14, "narra.range", menu.value(14));
        message(15, menu.value(15) == 1 ? "narra.dialogues.on" : "narra.dialogues.off");
        message(16, "narra.target.button", NarraKeys.MARK.getTranslatedKeyMessage());
        message(17, "narra.stop.button", NarraKeys.STOP.getTranslatedKeyMessage());
        message(18, menu.value(17) == 1 ? "narra.armor.on" : "narra.armor.off");
        message(19, menu.value(18) == 1 ? "narra.chest.relink" : "narra.chest.link");
        choices[20].active = menu.value(18) == 1 && menu.value(5) == 0;
        message(21, menu.value(19) == 1 ? "narra.offer.on" : "narra.offer.off");
        message(22, menu.value(20) == 1 ? "narra.warning.on" : "narra.warning.off");
        message(23, "narra.friend.select");
        message(24, (menu.value(21) & 1) != 0 ? "narra.friend.heal.on" : "narra.friend.heal.off");
        message(25, (menu.value(21) & 2) != 0 ? "narra.friend.command.on" : "narra.friend.command.off");
        boolean selected = menu.narra != null && !menu.narra.services.selectedName().equals("-");
        // These three buttons need an entity whose selected name is not the "-" placeholder.
        choices[26].active = choices[25].active = choices[24].active = selected && menu.value(5) == 0;
        choices[27].active = menu.value(23) == 0 && menu.value(5) == 0;
        message(28, menu.value(24) == 1 ? "narra.mining.on" : "narra.mining.off");
        message(29, menu.value(25) == 1 ? "narra.guide.auto.on" : "narra.guide.auto.off");
        choices[30].active = menu.value(26) == 1 && menu.value(35) == 1 && menu.value(27) == 0 && menu.value(5) == 0;
        choices[31].active = menu.value(27) == 1 && menu.value(5) == 0;
        message(32, "narra.deposit." + menu.value(28));
        message(33, menu.value(29) == 1 ? "narra.foodkeep.on" : "narra.foodkeep.off");
        message(34, "narra.keep.button", menu.value(30));
        message(38, menu.value(37) == 1 ? "narra.torch.on" : "narra.torch.off");
        skinBack.visible = skinsOpen;
        skinPrevious.visible = skinNext.visible = skinsOpen;
        // Paging bounds mirror the clamps in the previous and next handlers, so the buttons grey
        // out exactly where a click would change nothing.
        skinPrevious.active = skinPage > 0;
        skinNext.active = skinPage < (skinChoices.length - 1) / SKINS_PER_PAGE;
        for (int i = 0; i < skinChoices.length; i++) {
            // Only the five slots of the current page are visible, and the current skin's slot is
            // highlighted, disabled and relabelled.
            skinChoices[i].visible = skinsOpen && i / SKINS_PER_PAGE == skinPage;
            skinChoices[i].selected = selectedSkin() == i;
            skinChoices[i].active = selectedSkin() != i && menu.value(5) == 0;
            skinChoices[i].setMessage(Component.translatable(selectedSkin() == i ? "narra.ui.skin.selected" : "narra.skins.apply"));
        }
    }

    private void message(int action, String key, Object... args) {
        // Rewrites the label of a choice from a translation key, with optional format arguments.
        choices[action].setMessage(Component.translatable(key, args));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderTransparentBackground(g);
        // Converts the real mouse position into layout space once, so hover checks, tooltips and
        // widget rendering all agree with the scaled drawing.
        int x = (int) localX(mouseX), y = (int) localY(mouseY);
        g.pose().pushPose();
        // Scales about the window centre. Translating to the centre, scaling, then translating
        // back keeps the centred panel centred.
        g.pose().translate(width / 2F, height / 2F, 0F);
        g.pose().scale(uiScale, uiScale, 1F);
        g.pose().translate(-width / 2F, -height / 2F, 0F);
        renderBg(g, partial, x, y);
        super.render(g, x, y, partial);
        renderTooltip(g, x, y);
        // This hover box covers the activity line drawn at y 30. The line can be truncated, so the
        // full text and its detail are shown as a tooltip.
        if (!skinsOpen && x >= leftPos + 114 && x < leftPos + 346 && y >= topPos + 29 && y < topPos + 40) {
            g.renderComponentTooltip(font, List.of(activity(), activityDetail()), x, y);
        }
        // Slots 27–31 are the five gear slots. When one is empty and hovered, its index minus 27
        // picks a hint key from 0 to 4.
        if (menu.inventoryVisible && hoveredSlot != null && !hoveredSlot.hasItem()
                && hoveredSlot.index >= 27 && hoveredSlot.index < 32) {
            g.renderTooltip(font, Component.translatable("narra.gear." + (hoveredSlot.index - 27)), x, y);
        }
        g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int x, int y, float partial) {}

    /**
     * Inverse of the pose transform. With width 300 and scale 0.833, a mouse x of 0 maps to (0 -
     * 150) / 0.833 + 150 = -30.
     */
    private double localX(double x) { return (x - width / 2D) / uiScale + width / 2D; }
    private double localY(double y) { return (y - height / 2D) / uiScale + height / 2D; }
    /**
     * The 0.01 slack absorbs float rounding when the scale exactly fills the window.
     */
    boolean fitsViewport() { return imageWidth * uiScale <= width + 0.01F && imageHeight * uiScale <= height + 0.01F; }

    @Override public boolean mouseClicked(double x, double y, int b) { return super.mouseClicked(localX(x), localY(y), b); }
    @Override public boolean mouseReleased(double x, double y, int b) { return super.mouseReleased(localX(x), localY(y), b); }
    @Override public boolean mouseDragged(double x, double y, int b, double dx, double dy) {
        // Drag deltas are divided by the scale without the centre offset, because they are
        // distances rather than positions.
        return super.mouseDragged(localX(x), localY(y), b, dx / uiScale, dy / uiScale);
    }
    @Override public boolean mouseScrolled(double x, double y, double dx, double dy) {
        return super.mouseScrolled(localX(x), localY(y), dx, dy);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g, leftPos, topPos, imageWidth, imageHeight, 0xFF17131F, 0xFF4D3D62);
        g.fillGradient(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 40, 0xFF352744, 0xFF231B2D);
        g.fill(leftPos + 12, topPos + 39, leftPos + imageWidth - 12, topPos + 40, 0xFF59436E);
        // The gallery replaces the section panel and slot frames entirely.
        if (skinsOpen) {
            renderSkinGallery(g, mouseX, mouseY);
            return;
        }
        panel(g, leftPos + 106, topPos + 48, 244, 204, 0xFF211B2A, 0xFF3D304E);
        if (menu.inventoryVisible) {
            for (Slot slot : menu.slots) {
                panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF30273C, 0xFF675474);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 12, 12, INK, false);
        if (skinsOpen) {
            g.drawCenteredString(font, Component.translatable("narra.skins.hint"), imageWidth / 2, 28, MUTED);
            return;
        }
        g.drawString(font, Component.translatable("narra.health", menu.value(3), menu.value(4)), 114, 10, INK, false);
        g.drawString(font, Component.translatable("narra.friendship", menu.value(2)), 247, 10, MUTED, false);
        g.fill(114, 23, 346, 26, 0xFF17131F);
        // The bar fills 232 pixels times health over max health, clamped to 0..1. Health 10 of 20
        // fills 116 pixels. Using max(1, ...) avoids dividing by zero when max health reads 0.
        g.fill(114, 23, 114 + (int) (232F * Math.clamp((float) menu.value(3) / Math.max(1, menu.value(4)), 0F, 1F)), 26, ACCENT);
        String activity = activity().getString();
        // Text wider than the 232-pixel column is cut to 220 pixels, which leaves room for the
        // ellipsis.
        if (font.width(activity) > 232) activity = font.plainSubstrByWidth(activity, 220) + "...";
        g.drawString(font, activity, 114, 30, ACCENT, false);
        g.drawString(font, Component.translatable("narra.ui.tab." + section), 114, 56, INK, false);
        if (section == 0) {
            List<FormattedCharSequence> lines = font.split(activityDetail(), 228);
            // At most two wrapped lines of detail fit above the rescue line at y 244.
            for (int i = 0; i < Math.min(2, lines.size()); i++) g.drawString(font, lines.get(i), 114, 224 + i * 9, MUTED, false);
            g.drawString(font, rescueStatus(), 114, 244,
                    menu.value(11) == 0 && menu.value(39) == 0 ? 0xFF9BD5AD : MUTED, false);
        } else if (section == 1) {
            g.drawString(font, playerInventoryTitle, 118, 162, MUTED, false);
            g.drawCenteredString(font, Component.translatable("narra.ui.gear"), 326, 61, MUTED);
            for (int i = 0; i < 5; i++) {
                // Gear slots 27–31 line up with the five hint labels drawn 23 pixels apart. A hint
                // is shown only while its slot is empty.
                if (!menu.slots.get(27 + i).hasItem())
                    g.drawCenteredString(font, Component.translatable("narra.ui.gear." + i), 326, 81 + i * 23, 0xFF887596);
            }
        } else if (section == 5 && menu.narra != null) {
            g.drawWordWrap(font, Component.translatable("narra.friend.selected",
                    menu.narra.services.selectedName(), menu.value(22)), 114, 164, 224, MUTED);
        } else if (section == 6) {
            for (int i = 0; i < 4; i++)
                g.drawString(font, Component.translatable("narra.stats." + i, menu.value(31 + i)), 114, 181 + i * 11, MUTED, false);
            if (menu.narra != null) g.drawWordWrap(font, Component.translatable("narra.guide.point",
                    menu.narra.getEntityData().get(NarraEntity.DEATH_LABEL)), 114, 229, 228, MUTED);
        }
    }

    private NarraStatus activityState() {
        NarraStatus[] states = NarraStatus.values();
        // Clamping keeps an out-of-range synced value from indexing past the enum constants.
        return states[Math.clamp(menu.value(38), 0, states.length - 1)];
    }

    Component activity() {
        return Component.translatable(activityState().key());
    }

    Component activityDetail() {
        return Component.translatable(activityState().key() + ".detail");
    }

    Component rescueStatus() {
        // A positive cooldown takes precedence. Otherwise a zero value 39 means ready, and any
        // other value selects a matching block reason key.
        if (menu.value(11) > 0) return Component.translatable("narra.rescue.cooldown", menu.value(11));
        return Component.translatable(menu.value(39) == 0 ? "narra.rescue.ready" : "narra.rescue.block." + menu.value(39));
    }

    private void renderSkinGallery(GuiGraphics g, int mouseX, int mouseY) {
        // Iterates only the current page's slots. The final page stops at the slot count, so it
        // may hold fewer than five.
        for (int skin = skinPage * SKINS_PER_PAGE; skin < Math.min(skinChoices.length, (skinPage + 1) * SKINS_PER_PAGE); skin++) {
            // Slot positions repeat every page, 68 pixels apart, matching the apply buttons placed
            // in init.
            int x = leftPos + 10 + (skin % SKINS_PER_PAGE) * 68;
            panel(g, x, topPos + 50, 64, 172, 0xFF261E32, selectedSkin() == skin ? ACCENT : 0xFF4A3A5A);
            List<FormattedCharSequence> name = font.split(skin == 0
                    ? Component.translatable("narra.skin.name.0")
                    : Component.literal(skinFiles.get(skin - 1).replace(".png", "")), 58);
            for (int line = 0; line < Math.min(2, name.size()); line++)
                g.drawCenteredString(font, name.get(line), x + 32, topPos + 59 + line * 10, INK);
            if (minecraft.level != null) {
                NarraEntity preview = skinPreviews[skin];
                // A cached preview is rebuilt when it is missing or belongs to a different level
                // object than the client's current one.
                if (preview == null || preview.level() != minecraft.level) {
                    preview = ModEntities.NARRA.get().create(minecraft.level);
                    skinPreviews[skin] = preview;
                    if (preview != null) {
                        preview.setCustomSkin(skin == 0 ? "" : skinFiles.get(skin - 1));
                        preview.setNoAi(true);
                        preview.setCampEnabled(false);
                        // Preview entities have AI off, camp disabled and sword state 0, so each
                        // shows only its skin.
                        preview.getEntityData().set(NarraEntity.SWORD_STATE, 0);
                    }
                }
                if (preview != null) {
                    // Driving tickCount from game time keeps the preview animating, since these
                    // entities are never ticked by the world.
                    preview.tickCount = (int) minecraft.level.getGameTime();
                    InventoryScreen.renderEntityInInventoryFollowsMouse(g, x + 2, topPos + 83, x + 62,
                            topPos + 188, 30, 0.18F, mouseX, mouseY, preview);
                }
            }
        }
    }

    private static void panel(GuiGraphics g, int x, int y, int w, int h, int background, int border) {
        // Two overlapping border rectangles each leave out the four corner pixels, which gives the
        // frame clipped corners. The inner fill then covers all but the one-pixel border.
        g.fill(x + 1, y, x + w - 1, y + h, border);
        g.fill(x, y + 1, x + w, y + h - 1, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, background);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape in the gallery returns to the sections instead of closing the screen.
        if (skinsOpen && key == GLFW.GLFW_KEY_ESCAPE) {
            skinsOpen = false;
            updateButtons();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /** Flat panel-styled button with a side marker when selected. */
    private static final class FlatButton extends Button {
        boolean selected;

        FlatButton(Component text, int x, int y, int w, int h, OnPress press) {
            super(x, y, w, h, text, press, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean hover = isHoveredOrFocused();
            // Selection beats hover in the colour choice, and hover only counts on active buttons.
            panel(g, getX(), getY(), width, height,
                    selected ? 0xFF4A345E : hover && active ? 0xFF443450 : 0xFF2D2437,
                    selected ? ACCENT : hover && active ? 0xFF9274AC : 0xFF51415F);
            // A 2-pixel accent bar inset 3 pixels from top and bottom marks the selected button.
            if (selected) g.fill(getX() + 1, getY() + 3, getX() + 3, getY() + height - 3, ACCENT);
            Font font = Minecraft.getInstance().font;
            String label = getMessage().getString();
            // Labels wider than the button minus 12 pixels are cut to the width minus 20, then
            // given an ellipsis.
            if (font.width(label) > width - 12) label = font.plainSubstrByWidth(label, width - 20) + "...";
            g.drawCenteredString(font, label, getX() + width / 2, getY() + (height - 8) / 2,
                    active || selected ? INK : 0xFF887B98);
        }
    }
}
