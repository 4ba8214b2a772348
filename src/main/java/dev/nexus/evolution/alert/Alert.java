package dev.nexus.evolution.alert;

import dev.nexus.evolution.i18n.Message;

/** One raised alert, shown on the HUD until {@code expiresAt}. Immutable. */
public record Alert(AlertType type, Message message, long raisedAt, long expiresAt, String dedupKey) {

    public boolean isExpired(long now) {
        return now >= expiresAt;
    }
}
