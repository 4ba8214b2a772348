/* Stand-in for Minecraft's RenderTickCounter (host part; not the mod). */
package net.minecraft;

/** The frame timer handed to HUD renderers; the stand-in keeps no time in it. */
public final class class_9779 {

    class_9779() {
    }
}
