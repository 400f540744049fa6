/*
 * An unchecked exception that holds a failed Response and the URI it came from, so a caller can
 * inspect or relay the original reply.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import java.net.URI;

import javax.ws.rs.core.Response;

public class ForwardingException extends RuntimeException {

    private final Response response;
    private final URI target;

    public ForwardingException(URI target, Response response) {
        // The response and the target must both be non-null, because they are dereferenced here.
        super("Received a failure status of " + response.getStatus() + " from " + target.toString() + ".");
        this.target = target;
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public URI getTarget() {
        return target;
    }
}
