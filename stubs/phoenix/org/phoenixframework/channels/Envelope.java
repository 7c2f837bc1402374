/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * One message of the Phoenix channel protocol: {"topic", "event", "payload", "ref"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope {

    @JsonProperty
    private String topic;
    @JsonProperty
    private String event;
    @JsonProperty
    private JsonNode payload;
    @JsonProperty
    private String ref;

    Envelope() {
    }

    public Envelope(String topic, String event, JsonNode payload, String ref) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
    }

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }

    public JsonNode getPayload() {
        return payload;
    }

    /** The ref of the message, or of the push a "phx_reply" answers. */
    public String getRef() {
        return ref;
    }

    /** The "status" of a reply's payload ("ok", "error", ...), or null. */
    @JsonIgnore
    public String getResponseStatus() {
        JsonNode status = payload == null ? null : payload.get("status");
        return status == null ? null : status.asText();
    }

    @Override
    public String toString() {
        return "Envelope{topic='" + topic + "', event='" + event + "', payload=" + payload
                + ", ref='" + ref + "'}";
    }
}
