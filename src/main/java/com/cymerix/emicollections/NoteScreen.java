/*
 * Edits a text note keyed by an item's id. The constructor loads any existing note into draft,
 * init builds a multi-line box that mirrors every change into draft, and Save writes draft to
 * CollectionStore while Delete writes null; Cancel and Escape return to the parent without
 * storing. Because draft lives on the screen rather than the widget, rebuilding widgets in init
 * keeps unsaved text.
 */
package com.cymerix.emicollections;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Edit the note attached to one item. */
public class NoteScreen extends Screen {
	private final Screen parent;
	private final ItemStack stack;
	private final String itemId;
	private MultiLineEditBox box;
	private String draft;

	public NoteScreen(Screen parent, ItemStack stack) {
		super(Component.translatable("emicollections.note.title"));
		this.parent = parent;
		// A one-item copy so the header shows a single item regardless of the caller's stack.
		this.stack = stack.copyWithCount(1);
		this.itemId = EmiCollections.itemId(stack);
		String existing = CollectionStore.getNote(itemId);
		// A missing note opens as empty text.
		this.draft = existing == null ? "" : existing;
	}

	@Override
	protected void init() {
		// Example for 400x240: w = 260, x = 70, top = max(30, 50) = 50, so the box starts at 74
		// and buttons at 178; render repeats this arithmetic and must stay in step.
		int w = Math.min(260, width - 40);
		int x = (width - w) / 2;
		int top = Math.max(30, height / 2 - 70);

		box = new MultiLineEditBox(font, x, top + 24, w, 90,
			Component.translatable("emicollections.note.placeholder"), Component.translatable("emicollections.note"));
		box.setCharacterLimit(500);
		box.setValue(draft);
		box.setValueListener(v -> draft = v);
		addRenderableWidget(box);
		setInitialFocus(box);

		// Three equal buttons with 4 px gaps: (260 - 8) / 3 = 84.
		int bw = (w - 8) / 3;
		int by = top + 128;
		addRenderableWidget(Button.builder(Component.translatable("emicollections.note.save"), b -> {
			CollectionStore.setNote(itemId, draft);
			close();
		}).bounds(x, by, bw, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("emicollections.note.delete"), b -> {
			// Passing null removes the note instead of storing empty text.
			CollectionStore.setNote(itemId, null);
			close();
		}).bounds(x + bw + 4, by, bw, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> close())
			.bounds(x + 2 * (bw + 4), by, bw, 20).build());
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
		super.render(g, mouseX, mouseY, delta);
		int w = Math.min(260, width - 40);
		int x = (width - w) / 2;
		int top = Math.max(30, height / 2 - 70);
		g.renderItem(stack, x, top);
		g.drawString(font, stack.getHoverName(), x + 20, top + 4, 0xFFFFFF);
		g.drawString(font, Component.translatable("emicollections.note.hint"), x, top + 152, 0x808080);
	}

	private void close() {
		minecraft.setScreen(parent);
	}

	@Override
	public void onClose() {
		close();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
