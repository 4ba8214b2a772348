/* Stand-in for Minecraft's StringVisitable (host part; not the mod). */
package net.minecraft;

/** Something that reads as a plain string. */
public interface class_5348 {

    String getString();
}
