/*
 * Response bean that pairs one mirror group reference with the list of its remote connections,
 * exposed as an XML root element and a documented API model.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncMirrorRemoteConnection;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel(description="The connections this Amg has to the remote StorageSystem.")
@XmlRootElement
public class AsyncMirrorConnectionsResponse {

    private String amgRef;

    /**
     * The setter stores the list reference it is given without copying, so later changes by the
     * caller show through; the field is null until set.
     */
    private List<AsyncMirrorRemoteConnection> connections;
    
    public String getAmgRef() {
        return amgRef;
    }

    public void setAmgRef(String amgRef) {
        this.amgRef = amgRef;
    }


    
    public List<AsyncMirrorRemoteConnection> getConnections() {
        return connections;
    }

    public void setConnections(List<AsyncMirrorRemoteConnection> connections) {
        this.connections = connections;
    }

    

    
}
