package dev.nexus.evolution.recommend;

import dev.nexus.evolution.i18n.Message;

/** A single suggested action with a short reason. */
public record Recommendation(Message title, Message reason, int priority) {
}
