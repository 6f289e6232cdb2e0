/*
 * Builds timed AnalyticsEvent objects named after an event type or page category, records each
 * mark as milliseconds since creation, and queues the marks in Analytics as a "pfm" event;
 * addEvent queues a separate "evt" event.
 */
package net.talveren.asdk.core.analytics.tracking;

import net.talveren.asdk.core.analytics.Analytics;
import net.talveren.asdk.core.analytics.event.AnalyticsEvents.Category;

/**
 * Times events (login, pages) and queues them in Analytics.
 */
public final class AnalyticsTracker {
    public AnalyticsEvent createEvent(AnalyticsEvents.EventType type) {
        // The name is the enum constant in lower case, e.g. LOGIN becomes "login".
        return new AnalyticsEvent(type.name().toLowerCase());
    }

    public AnalyticsEvent begin(AnalyticsEvents.EventType type) {
        return createEvent(type);
    }

    public AnalyticsEvent createPerformData(Category category) {
        return new AnalyticsEvent(category.name().toLowerCase());
    }

    public void mark(AnalyticsEvent event, String mark) {
        synchronized (event.marks) {
            event.marks.put(mark, System.currentTimeMillis() - event.start);
        }
    }

    public void send(AnalyticsEvent event) {
        synchronized (event.marks) {
            Analytics.logEvent("pfm", event.name, null, event.marks);
        }
    }

    /** Logs a page event from the page the data belongs to. */
    public void addEvent(AnalyticsEvent data, String name) {
        Analytics.logEvent("evt", name, data.name, null);
    }
}
