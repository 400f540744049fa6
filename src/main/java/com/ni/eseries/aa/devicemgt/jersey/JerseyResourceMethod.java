package com.ni.eseries.aa.devicemgt.jersey;

import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * Describes one resource method: its HTTP method and media types. The setters keep the list
 * references they receive and make no copy.
 */
public class JerseyResourceMethod {
    /**
     * HTTP method (e.g. "GET", "POST", "PUT", etc.) identifying the HTTP method that triggers processing
     * of the request by this method.
     */
    private String httpMethod;

    /**
     * Media types of message bodies able to be consumed by the method.
     */
    private List<MediaType> consumedTypes;

    /**
     * Media types of message bodies able to be produced by the method.
     */
    private List<MediaType> producedTypes;

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(final String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public List<MediaType> getConsumedTypes() {
        return consumedTypes;
    }

    public void setConsumedTypes(final List<MediaType> consumedTypes) {
        this.consumedTypes = consumedTypes;
    }

    public List<MediaType> getProducedTypes() {
        return producedTypes;
    }

    public void setProducedTypes(final List<MediaType> producedTypes) {
        this.producedTypes = producedTypes;
    }
}
