package dev.nexus.evolution.storage;

/** Decides when the dirty state is due to be written again. */
public final class SaveScheduler {

    private boolean dirty;
    private long lastSave;
    private long saveCount;

    public void markDirty() {
        dirty = true;
    }

    /** True when there are unsaved changes and the interval since the last save has passed. */
    public boolean isDue(long now, long intervalMillis) {
        return dirty && now - lastSave >= intervalMillis;
    }

    public void onSaved(long now) {
        dirty = false;
        lastSave = now;
        saveCount++;
    }

    public long saveCount() {
        return saveCount;
    }

    public boolean isDirty() {
        return dirty;
    }
}
