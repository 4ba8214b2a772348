package dev.nexus.evolution.event;

import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusLogger;
import dev.nexus.evolution.core.SubsystemGuard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The decoupled runtime event backbone.
 *
 * <p>Observers register as {@link EventListener}s. Each listener name is
 * wrapped in its own {@link SubsystemGuard}, so dispatch to every listener
 * runs through that guard.
 */
public final class EventBus {

    private final NexusLogger logger;
    /**
     * Insertion-ordered. One guard per name, shared by every registration under that name.
     */
    private final Map<String, SubsystemGuard> guards = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long dispatched;

    public EventBus(NexusLogger logger) {
        this.logger = logger;
    }

    /**
     * Registers a listener under a stable subsystem name. Throws
     * {@link IllegalArgumentException} if the name or the listener is null.
     */
    public void subscribe(String name, EventListener listener) {
        if (name == null || listener == null) {
            throw new IllegalArgumentException("listener name and listener are required");
        }
        SubsystemGuard guard = guards.computeIfAbsent(
                name, n -> new SubsystemGuard(n, LogCategory.ANALYTICS, logger));
        // No duplicate check: subscribing the same listener twice delivers each event twice.
        registrations.add(new Registration(name, listener, guard));
    }

    /**
     * Dispatches an event to every registered listener. Each call is run
     * through its listener's guard.
     */
    public void publish(GameEvent event) {
        if (event == null) {
            return;
        }
        // Counted before dispatch, even with no listeners; null events are not counted.
        dispatched++;

        // Listeners receive each event in subscription order.
        for (Registration registration : registrations) {
            registration.guard().run(() -> registration.listener().onEvent(event));
        }
    }

    public long dispatchedCount() {
        return dispatched;
    }

    public List<SubsystemGuard> guards() {
        return List.copyOf(guards.values());
    }

    public int listenerCount() {
        return registrations.size();
    }

    private record Registration(String name, EventListener listener, SubsystemGuard guard) {
    }
}
