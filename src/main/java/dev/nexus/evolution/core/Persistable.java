package dev.nexus.evolution.core;

import dev.nexus.evolution.storage.Json;

/** Section of the persistence file owned by one subsystem. */
public interface Persistable {

    /** Stable section id; the ids define the on-disk layout. */
    String sectionId();

    /** Serializes the subsystem state. */
    Json.Node save();

    /** Restores subsystem state from a section previously produced by {@link #save()}. */
    void load(Json.Node section);
}
