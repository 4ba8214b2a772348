package dev.nexus.evolution.fabric;

import net.minecraft.class_2960;

/** Shared constants and helpers for the NEXUS client entrypoint. */
public final class Nexus {

    /** The Fabric mod id. */
    public static final String MOD_ID = "nexus";

    private Nexus() {
    }

    /** Builds a namespaced identifier under the NEXUS mod id. */
    public static class_2960 id(String path) {
        // For example, id("main") gives namespace "nexus" and path "main".
        return class_2960.method_60655(MOD_ID, path);
    }
}
