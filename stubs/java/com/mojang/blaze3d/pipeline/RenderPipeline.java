/* Plain stand-in for Blaze3D's RenderPipeline: not the real class. It only carries a name. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
