/*
 * Presents one remote connection of an asynchronous mirror for the REST model. The local and
 * remote port names, switch port ids and port numbers are stored in their own fields. The
 * controller, local port reference, interface type and iSCSI or Fibre Channel connection details
 * are read and written through a wrapped ScsiRemoteConnection delegate and its
 * ScsiRemoteTargetConnections. Data therefore flows in either by building on the default delegate
 * through setters or by wrapping an existing delegate.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.FibreRemoteTargetConnections;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IscsiRemoteTargetConnections;
import devmgr.api.symbol.ScsiRemoteTargetConnections;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AsyncMirrorRemoteConnection {
    //TODO investigate extending ScsiRemoteConnection

    @ApiModelProperty( value = "The unique WWN of the local port. Only valid if the interface type is fc.")
    private String localPortName;
    @ApiModelProperty( value = "The unique WWN of the remote port. Only valid if the interface type is fc.")
    private String remotePortName;
    @ApiModelProperty( value = "The switch port identifier for the remote port. Only valid if the interface type is fc.")
    private String remotePortId;
    @ApiModelProperty( value = "The switch port identifier for the local port. Only valid if the interface type is fc.")
    private String localPortId;
    /**
     * Boxed so that null can mean the number was never set.
     */
    private Integer localPortNumber;
    private Integer remotePortNumber;
    private devmgr.api.symbol.ScsiRemoteConnection delegate; //NOTE not intending to use the delegate for anything other than transferring between SYMbol object to here, do not expose via getters!

    /**
     * Gives the new delegate an empty ScsiRemoteTargetConnections, so the interface-type and
     * connection-detail accessors work straight away instead of dereferencing null.
     */
    public AsyncMirrorRemoteConnection() {
        delegate = new devmgr.api.symbol.ScsiRemoteConnection();
        delegate.setRemoteTargetConnections(new ScsiRemoteTargetConnections());
    }


    public String getLocalPortName() {
        return localPortName;
    }

    public void setLocalPortName(String portName) {
        this.localPortName = portName;
    }

    public String getRemotePortName() {
        return remotePortName;
    }

    public void setRemotePortName(String remotePortName) {
        this.remotePortName = remotePortName;
    }

    public Integer getRemotePortNumber() {
        return remotePortNumber;
    }

    public void setRemotePortNumber(Integer remotePortNumber) {
        this.remotePortNumber = remotePortNumber;
    }

    public Integer getLocalPortNumber() {
        return localPortNumber;
    }

    public void setLocalPortNumber(Integer localPortNumber) {
        this.localPortNumber = localPortNumber;
    }


    public String getLocalPortId() {
        return localPortId;
    }

    public void setLocalPortId(String localPortId) {
        this.localPortId = localPortId;
    }

    public String getRemotePortId() {
        return remotePortId;
    }

    public void setRemotePortId(String remotePortId) {
        this.remotePortId = remotePortId;
    }


    /**
     * Reads through the delegate's current remote target connections and throws
     * NullPointerException if the delegate or that object is null.
     */
    public IOInterfaceType getIoInterfaceType() {
        return getRemoteTargetConnections().getIoInterfaceType();
    }

    public IscsiRemoteTargetConnections getIscsiConnectionDetail() {
        return getRemoteTargetConnections().getIscsiConnectionDetail();
    }

    public void setIscsiConnectionDetail(IscsiRemoteTargetConnections x) {
        getRemoteTargetConnections().setIscsiConnectionDetail(x);
    }



    public FibreRemoteTargetConnections getFibreConnectionDetail() {
        return getRemoteTargetConnections().getFibreConnectionDetail();
    }

    public void setIoInterfaceType(IOInterfaceType x) {
        getRemoteTargetConnections().setIoInterfaceType(x);
    }

    public void setFibreConnectionDetail(FibreRemoteTargetConnections x) {
        getRemoteTargetConnections().setFibreConnectionDetail(x);
    }

    public String getController() {
        return delegate.getController();
    }


    public void setController(String x) {
        delegate.setController(x);
    }



    /**
     * Swaps the whole connections object, so the interface type and iSCSI or Fibre details set
     * earlier are replaced by whatever the new object holds.
     */
    public void setRemoteTargetConnections(ScsiRemoteTargetConnections x) {
        delegate.setRemoteTargetConnections(x);
    }

    @ApiModelProperty( value = "Local initiator port for these connections.", required = true )
    public String getLocalPortRef() { //TODO will need to determine if supply port info or just port refs
        return delegate.getLocalPort();
    }


    public void setLocalPortRef(String x) {
        delegate.setLocalPort(x);
    }

    public ScsiRemoteTargetConnections getRemoteTargetConnections() {
        return delegate.getRemoteTargetConnections();
    }

    /**
     * Keeps the given delegate itself, so setters here write into that object. A null delegate
     * makes every delegate-backed accessor throw NullPointerException.
     */
    public AsyncMirrorRemoteConnection(devmgr.api.symbol.ScsiRemoteConnection delegate) {
        this.delegate = delegate;
    }





}
