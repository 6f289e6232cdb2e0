package net.talveren.asdk.core.analytics.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/** A timed event: its name and the milliseconds from its start to each mark. */
public final class AnalyticsEvent {
    final String name;
    final long start = System.currentTimeMillis();
    final Map<String, Long> marks = new LinkedHashMap<String, Long>();

    AnalyticsEvent(String name) {
        this.name = name;
    }
}
