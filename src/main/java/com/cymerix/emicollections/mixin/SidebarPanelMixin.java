/*
 * Hooks EMI's sidebar panel to swap the favorites sidebar header for a collections header and to
 * draw a goals overlay after each panel render. Both hooks log any exception instead of letting it
 * escape the render call.
 */
package com.cymerix.emicollections.mixin;

import com.cymerix.emicollections.CollectionsUi;
import com.cymerix.emicollections.EmiCollections;
import com.cymerix.emicollections.Goals;

import dev.emi.emi.config.SidebarType;
import dev.emi.emi.runtime.EmiDrawContext;
import dev.emi.emi.screen.EmiScreenManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EmiScreenManager.SidebarPanel.class, remap = false)
public class SidebarPanelMixin {

	@Inject(method = "drawHeader", at = @At("HEAD"), cancellable = true)
	private void emicollections$drawHeader(EmiDrawContext context, int mouseX, int mouseY, float delta, int page, int totalPages, CallbackInfo ci) {
		// Replace the header only for the favorites sidebar; on failure fall back to the default header
		EmiScreenManager.SidebarPanel self = (EmiScreenManager.SidebarPanel) (Object) this;
		if (!self.header) return;
		if (self.space == null) return;
		if (self.getType() != SidebarType.FAVORITES) return;
		try {
			CollectionsUi.drawHeader(self, context, mouseX, mouseY, page, totalPages);
			// Cancelling only after a successful draw means a thrown exception skips the cancel,
			// so EMI's own header still runs.
			ci.cancel();
		} catch (Exception e) {
			EmiCollections.LOGGER.error("Failed to draw collection header", e);
		}
	}

	/**
	 * Injecting at TAIL draws the overlay over everything render produced, and with no type check
	 * it runs for every sidebar.
	 */
	@Inject(method = "render", at = @At("TAIL"))
	private void emicollections$renderGoals(EmiDrawContext context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		try {
			Goals.renderOverlay((EmiScreenManager.SidebarPanel) (Object) this, context);
		} catch (Exception e) {
			EmiCollections.LOGGER.error("Failed to draw goals", e);
		}
	}
}
