// Stand-in for Minecraft's PoseStack: the stand-in renderer draws flat, so transforms are accepted and not applied.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }
}
