/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

/**
 * The events of the Phoenix channel protocol, by their names on the wire.
 */
public enum ChannelEvent {
    CLOSE("phx_close"),
    ERROR("phx_error"),
    JOIN("phx_join"),
    REPLY("phx_reply"),
    LEAVE("phx_leave");

    private final String phxEvent;

    ChannelEvent(String phxEvent) {
        this.phxEvent = phxEvent;
    }

    public String getPhxEvent() {
        return phxEvent;
    }

    /** The event of this name on the wire, or null for an application event. */
    public static ChannelEvent getEvent(String phxEvent) {
        for (ChannelEvent event : values()) {
            if (event.phxEvent.equals(phxEvent)) {
                return event;
            }
        }
        return null;
    }
}
