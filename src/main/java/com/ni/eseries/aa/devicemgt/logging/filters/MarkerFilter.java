package com.ni.eseries.aa.devicemgt.logging.filters;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.AbstractMatcherFilter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * A marker filter.  Components deeper in the stack can add markers to log messages.  Appenders
 * can be configured with different behaviours depending on whether a marker is present or not.
 *
 */
public class MarkerFilter extends AbstractMatcherFilter<ILoggingEvent> {
    private String marker;

    /**
     * @return the marker
     */
    public String getMarker() {
        return marker;
    }

    /**
     * @param marker the marker to set
     */
    public void setMarker(String marker) {
        this.marker = marker;
    }
    @Override
    public FilterReply decide(ILoggingEvent event) {
        // Matches when the event's marker name equals the configured marker, or when neither has a
        // marker. An unset marker matches only unmarked events.
        if ((event.getMarker() != null && event.getMarker().getName().equals(getMarker())) ||
            (event.getMarker() == null && marker == null)) {
            return getOnMatch();
        } else {
            return getOnMismatch();
        }
    }
}
