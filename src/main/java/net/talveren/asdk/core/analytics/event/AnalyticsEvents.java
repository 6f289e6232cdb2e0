package net.talveren.asdk.core.analytics.event;

/** Where page events come from. */
public final class AnalyticsEvents {
    private AnalyticsEvents() {}

    public enum Category {
        PAYMENT_HISTORY
    }
}
