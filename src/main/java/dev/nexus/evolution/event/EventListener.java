package dev.nexus.evolution.event;

/**
 * Observer of the runtime {@link GameEvent} stream. Listeners subscribe to
 * the {@link EventBus}.
 */
@FunctionalInterface
public interface EventListener {

    /** Receives one event. The call is run through the subscriber's
     *  {@link dev.nexus.evolution.core.SubsystemGuard}. */
    void onEvent(GameEvent event);
}
