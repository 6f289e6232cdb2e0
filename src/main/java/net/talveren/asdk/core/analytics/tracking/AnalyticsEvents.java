package net.talveren.asdk.core.analytics.tracking;

/** What a timed event measures; Type is another name for EventType. */
public final class AnalyticsEvents {
    private AnalyticsEvents() {}

    public enum EventType {
        LOGIN
    }

    public interface Type {
        EventType LOGIN = EventType.LOGIN;
    }
}
