package com.ni.eseries.aa.restapi;

import javax.ws.rs.core.StreamingOutput;

/**
 * An extension of {@link StreamingOutput} that allows a name to be specified along with the output
 * data.
 *
 */
public interface NamedStreamingOutput extends StreamingOutput {

    /**
     * Get the name of the stream output.
     *
     * @return this output's associated name
     */
    String getName();
}
