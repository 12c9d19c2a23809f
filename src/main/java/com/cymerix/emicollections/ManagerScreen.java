/*
 * Shows every collection held by CollectionStore in a scrollable list on the left and edits the
 * selected one on the right: name, colour, icon, order, active status, clipboard import/export and
 * deletion. The index sel is the shared state: init clamps it, select moves it, and most buttons
 * act on all().get(sel), so sel must be in range before selected() runs. Edits go straight into
 * the Collection objects and are persisted through CollectionStore.save, which runs before a
 * selection change, before opening the icon picker, on Enter and on close. render draws the list
 * and detail panel by hand from layout fields computed in init, and mouseClicked hit-tests those
 * same rectangles.
 */
package com.cymerix.emicollections;

import com.mojang.blaze3d.platform.InputConstants;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.serializer.EmiIngredientSerializer;
import dev.emi.emi.runtime.EmiDrawContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Create, rename, reorder, import/export and switch collections. */
public class ManagerScreen extends Screen {
	/**
	 * Height in pixels of one list row; rendering, click mapping, scrolling and ensureVisible all
	 * divide by it.
	 */
	private static final int ROW = 20;

	private final Screen parent;
	/**
	 * Index into CollectionStore.all() of the collection being edited; a negative value together
	 * with createNew asks init to create a fresh collection.
	 */
	private int sel;
	private final boolean createNew;
	private int listScroll;
	/**
	 * Armed by the first press of the delete button so that only a second press deletes; select
	 * clears it.
	 */
	private boolean confirmDelete;
	private Component status = Component.empty();
	private int statusColor = 0xA0A0A0;

	/**
	 * Computed in init and reused by render and the mouse handlers, so drawn regions and click
	 * regions line up.
	 */
	private int listX, listY, listW, listH;
	private int rx, rw;
	private EditBox nameBox;
	private Button deleteButton, switchButton;

	public ManagerScreen(Screen parent, int index, boolean createNew) {
		super(Component.translatable("emicollections.manager.title"));
		this.parent = parent;
		this.createNew = createNew;
		this.sel = index;
	}

	private List<CollectionStore.Collection> all() {
		return CollectionStore.all();
	}

	private CollectionStore.Collection selected() {
		// Relies on sel having been clamped into the list by init or select.
		return all().get(sel);
	}

	@Override
	protected void init() {
		// When opened to create a collection without an index, the new collection's index becomes
		// the selection.
		if (createNew && sel < 0) sel = CollectionStore.create(Component.translatable("emicollections.default_new").getString());
		// Clamp example: with 3 collections an index of 7 becomes 2 and an index of -1 becomes 0.
		sel = Math.max(0, Math.min(sel, all().size() - 1));

		// Layout example for width 400: listW = min(150, 180) = 150, rw = min(240, 220) = 220,
		// listX = max(10, (400 - 380) / 2) = 10, so rx = 170.
		listW = Math.min(150, width / 2 - 20);
		rw = Math.min(240, width - listW - 30);
		listX = Math.max(10, (width - (listW + 10 + rw)) / 2);
		listY = 28;
		listH = height - listY - 34;
		rx = listX + listW + 10;

		int half = (rw - 4) / 2;
		int y = listY + 10;

		// Name + icon source.
		nameBox = new EditBox(font, rx, y, rw, 18, Component.translatable("emicollections.manager.name"));
		nameBox.setMaxLength(48);
		nameBox.setValue(selected().name);
		// Renames live while typing; a blank or whitespace-only entry keeps the previous name.
		// Nothing is saved here, only on select, picker, Enter or close.
		nameBox.setResponder(v -> {
			String name = v.strip();
			if (!name.isEmpty()) selected().name = name;
		});
		addRenderableWidget(nameBox);
		y += 40;

		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.icon_choose"),
			b -> openPicker()).bounds(rx + 20, y, half - 10, 20).build());
		// Clearing the override lets the icon be derived automatically again.
		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.icon_auto"), b -> {
			selected().icon = null;
			selected().invalidate();
			CollectionStore.save();
		}).bounds(rx + 14 + half, y, half - 10, 20).build());
		y += 22;

		switchButton = addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.switch"),
			b -> {
				// sel is unchanged by the switch, so the status names the collection just made
				// active.
				CollectionStore.switchTo(sel);
				setStatus(Component.translatable("emicollections.manager.switched", selected().name), 0x7FE07F);
			}).bounds(rx, y, rw, 20).build());
		y += 22;

		// Reorder buttons side by side, aligned with the export pair below.
		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.up"), b -> {
			// After moving the collection one place, select follows it so the same collection
			// stays selected; the guard makes the button do nothing at the top.
			if (sel > 0) { CollectionStore.move(sel, -1); select(sel - 1); }
		}).bounds(rx, y, half, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.down"), b -> {
			if (sel < all().size() - 1) { CollectionStore.move(sel, 1); select(sel + 1); }
		}).bounds(rx + rw - half, y, half, 20).build());
		y += 22;

		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.export"), b -> {
			// Only the selected collection's index is exported, as text on the clipboard.
			minecraft.keyboardHandler.setClipboard(CollectionStore.export(List.of(sel)));
			setStatus(Component.translatable("emicollections.manager.exported", selected().name, selected().size()), 0x7FE07F);
		}).bounds(rx, y, half, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.export_all"), b -> {
			List<Integer> idx = new ArrayList<>();
			for (int i = 0; i < all().size(); i++) idx.add(i);
			minecraft.keyboardHandler.setClipboard(CollectionStore.export(idx));
			setStatus(Component.translatable("emicollections.manager.exported_all", all().size()), 0x7FE07F);
		}).bounds(rx + rw - half, y, half, 20).build());
		y += 22;

		addRenderableWidget(Button.builder(Component.translatable("emicollections.manager.import"), b -> {
			// A negative result means the clipboard text was rejected; otherwise it is the count
			// shown in the status, and the last entry in the list is selected.
			int n = CollectionStore.importText(minecraft.keyboardHandler.getClipboard());
			if (n < 0) setStatus(Component.translatable("emicollections.manager.import_invalid"), 0xFF7070);
			else {
				select(all().size() - 1);
				setStatus(Component.translatable("emicollections.manager.imported", n), 0x7FE07F);
			}
		}).bounds(rx, y, rw, 20).build());
		y += 22;

		// Two-step delete: the first click only arms confirmDelete and relabels the button, the
		// second removes the collection.
		deleteButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
			if (!confirmDelete) {
				confirmDelete = true;
				updateDeleteLabel();
				return;
			}
			String name = selected().name;
			CollectionStore.delete(sel);
			// Keeping the same index selects the collection that moved into its place, or the new
			// last one; deleting index 4 of 5 leaves 4 entries and sel 3.
			select(Math.min(sel, all().size() - 1));
			setStatus(Component.translatable("emicollections.manager.deleted", name), 0xFFB070);
		}).bounds(rx, y, rw, 20).build());
		updateDeleteLabel();

		addRenderableWidget(Button.builder(Component.literal("+ ").append(Component.translatable("emicollections.new")),
			b -> {
				// Selects the new collection and focuses the name box with its default name fully
				// highlighted, so typing replaces it.
				int i = CollectionStore.create(Component.translatable("emicollections.default_new").getString());
				select(i);
				setFocused(nameBox);
				nameBox.setFocused(true);
				nameBox.moveCursorToEnd(false);
				nameBox.setHighlightPos(0);
			}).bounds(listX, height - 28, listW, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
			.bounds(rx, height - 28, rw, 20).build());

		// Same focus-and-highlight as the new-collection button, so a freshly created collection
		// can be named straight away.
		if (createNew) {
			setInitialFocus(nameBox);
			nameBox.moveCursorToEnd(false);
			nameBox.setHighlightPos(0);
		}
		// Scrolls the list so the clamped selection is visible on first open.
		ensureVisible();
	}

	private void updateDeleteLabel() {
		// Guards against calls before init has created the button.
		if (deleteButton == null) return;
		Component label = confirmDelete
			? Component.translatable("emicollections.manager.delete_confirm").withStyle(ChatFormatting.RED)
			: Component.translatable(all().size() > 1 ? "emicollections.manager.delete" : "emicollections.manager.clear");
		deleteButton.setMessage(label);
	}

	private void select(int index) {
		CollectionStore.save(); // capture any in-progress text edit
		sel = Math.max(0, Math.min(index, all().size() - 1));
		confirmDelete = false;
		updateDeleteLabel();
		nameBox.setValue(selected().name);
		ensureVisible();
	}

	private void ensureVisible() {
		// Example: listH 180 gives 9 rows; with sel 12 and listScroll 0, listScroll becomes 12 - 9
		// + 1 = 4, then is capped at size - rows so the list never scrolls past its end.
		int rows = Math.max(1, listH / ROW);
		if (sel < listScroll) listScroll = sel;
		else if (sel >= listScroll + rows) listScroll = sel - rows + 1;
		listScroll = Math.max(0, Math.min(listScroll, Math.max(0, all().size() - rows)));
	}

	private void setStatus(Component text, int color) {
		status = text;
		statusColor = color;
	}

	private void setIconFromHand() {
		// Without a player the hand counts as empty and only a status message is shown.
		ItemStack held = minecraft.player != null ? minecraft.player.getMainHandItem() : ItemStack.EMPTY;
		if (held.isEmpty()) {
			setStatus(Component.translatable("emicollections.manager.icon_none"), 0xFF7070);
			return;
		}
		// The count is reduced to 1 so the stored icon does not carry the held stack size.
		selected().icon = EmiIngredientSerializer.getSerialized(EmiStack.of(held.copyWithCount(1)));
		selected().invalidate();
		CollectionStore.save();
		setStatus(Component.translatable("emicollections.manager.icon_set", held.getHoverName()), 0x7FE07F);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
		super.render(g, mouseX, mouseY, delta);
		EmiDrawContext ctx = EmiDrawContext.wrap(g);
		g.drawCenteredString(font, title, width / 2, 6, 0xFFFFFF);
		if (status != null) g.drawCenteredString(font, status, width / 2, 16, statusColor);

		// List panel.
		g.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0xFF5A5A78);
		g.fill(listX, listY, listX + listW, listY + listH, 0xC0101018);
		List<CollectionStore.Collection> all = all();
		int active = CollectionStore.activeIndex();
		int rows = Math.max(1, listH / ROW);
		// Clips rows to the panel; at most rows entries are drawn starting at listScroll.
		g.enableScissor(listX, listY, listX + listW, listY + listH);
		for (int r = 0; r < rows && r + listScroll < all.size(); r++) {
			int i = r + listScroll;
			CollectionStore.Collection c = all.get(i);
			int y = listY + r * ROW;
			boolean hov = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW;
			if (i == sel) g.fill(listX, y, listX + listW, y + ROW, 0x50FFFFFF);
			else if (hov) g.fill(listX, y, listX + listW, y + ROW, 0x25FFFFFF);
			// Colour swatch + item icon.
			g.fill(listX + 2, y + 2, listX + 5, y + ROW - 2, 0xFF000000 | c.color);
			EmiIngredient icon = c.getIcon();
			if (!icon.isEmpty()) ctx.drawStack(icon, listX + 8, y + 2);
			// Name; the active one is highlighted and marked.
			String count = String.valueOf(c.size());
			// Width budget: row minus icon area (30), count text and 6 padding, minus 8 more for
			// the star on the active row; with listW 150 and a count 12 px wide that is 102, or 94
			// when active.
			int maxName = listW - 30 - font.width(count) - 6 - (i == active ? 8 : 0);
			String name = c.name;
			// Truncates to leave room for the ellipsis so the result still fits maxName.
			if (font.width(name) > maxName) name = font.plainSubstrByWidth(name, maxName - font.width("…")) + "…";
			g.drawString(font, name, listX + 28, y + 6, i == active ? 0xFFFF80 : 0xFFFFFF);
			if (i == active) g.drawString(font, "★", listX + 28 + font.width(name) + 3, y + 6, 0xFFD040);
			g.drawString(font, count, listX + listW - 4 - font.width(count), y + 6, 0x808080);
		}
		g.disableScissor();

		// Right panel detail widgets.
		g.drawString(font, Component.translatable("emicollections.manager.name"), rx, 28, 0xA0A0A0);
		int sx = rx, sy = 62;
		// Swatches sit 14 px apart and stop before overflowing the panel; mouseClicked walks the
		// same grid, so both must change together.
		for (int color : CollectionStore.PALETTE) {
			boolean chosen = color == selected().color;
			g.fill(sx, sy, sx + 13, sy + 12, chosen ? 0xFFFFFFFF : 0xFF000000);
			g.fill(sx + 1, sy + 1, sx + 12, sy + 11, 0xFF000000 | color);
			sx += 14;
			if (sx + 13 > rx + rw) break;
		}
		// Current-icon preview: slot frame with the icon; click the frame to edit.
		EmiIngredient icon = selected().getIcon();
		g.fill(rx, 79, rx + 18, 97, 0xFF000000);
		g.fill(rx + 1, 80, rx + 17, 96, 0xFF2A2A3A);
		if (!icon.isEmpty()) ctx.drawStack(icon, rx + 1, 80);
		// Switching to the already active collection is disabled.
		switchButton.active = sel != active;
		g.drawString(font, Component.translatable("emicollections.manager.items", selected().size()), rx, 212, 0x808080);
	}

	private void openPicker() {
		CollectionStore.save(); // keep any queued name edit before leaving this screen
		minecraft.setScreen(new IconPickerScreen(this, selected()));
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Same 18x18 frame render draws at rx, 79.
		if (mx >= rx && mx < rx + 18 && my >= 79 && my < 97) {
			openPicker();
			return true;
		}
		if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
			// Row from y: with my = listY + 45 and listScroll 2, (45 / 20) + 2 = 4.
			int i = (int) ((my - listY) / ROW) + listScroll;
			if (i < all().size()) {
				select(i);
				// A left click on the same row within 350 ms makes it active; select has already
				// run, so the row is selected either way.
				if (button == 0 && lastClickRow == i && System.currentTimeMillis() - lastClickTime < 350) {
					CollectionStore.switchTo(i);
					setStatus(Component.translatable("emicollections.manager.switched", selected().name), 0x7FE07F);
				}
				lastClickRow = i;
				lastClickTime = System.currentTimeMillis();
			}
			return true;
		}
		int sx = rx;
		for (int color : CollectionStore.PALETTE) {
			// Checked before the hit test, matching where render stops drawing swatches.
			if (sx + 13 > rx + rw) break;
			if (mx >= sx && mx < sx + 13 && my >= 62 && my < 74) {
				selected().color = color;
				CollectionStore.save();
				return true;
			}
			sx += 14;
		}
		return super.mouseClicked(mx, my, button);
	}

	private int lastClickRow = -1;
	private long lastClickTime;

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
			int rows = Math.max(1, listH / ROW);
			// Moves one row per scroll event whatever its magnitude, clamped the same way as
			// ensureVisible.
			listScroll = Math.max(0, Math.min(listScroll - (int) Math.signum(scrollY), Math.max(0, all().size() - rows)));
			return true;
		}
		return super.mouseScrolled(mx, my, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Enter commits a rename in progress and releases the name box.
		if (nameBox.isFocused() && (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER)) {
			// Returning true keeps Enter from reaching the default screen handling.
			nameBox.setFocused(false);
			setFocused(null);
			CollectionStore.save();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public void onClose() {
		// Persists edits that were never committed with Enter.
		CollectionStore.save();
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Keeps the game running behind this screen.
		return false;
	}
}
