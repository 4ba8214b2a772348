/* Stand-in for Minecraft's World (host part; not the mod). */
package net.minecraft;

/** A world; the stand-in's only world is the client's (class_638). */
public abstract class class_1937 {
}
