/*
 * Describes a SAS link that starts at an ESM in a tray, runs through one of its SAS expanders, a
 * SAS port and a channel port, and ends at a far-side component. Each constructor fills that local
 * side and at most one far-side field: nothing, another SAS expander, or a controller.
 * attachedChannelPort is only ever set through its setter, attachedController also has a setter,
 * and attachedSasExpander can only be given at construction. getType always reports sas, so code
 * working through the EsmPortConnection interface can tell this class from the Fibre variant.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.SasExpander;
import devmgr.api.symbol.SasPort;
import devmgr.api.symbol.Tray;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Represents a SAS connection between a Tray/Esm and another storageDevice component")
public class EsmSasPortConnection implements EsmPortConnection {

    @ApiModelProperty("The tray that the connection originates from")
    private Tray tray;

    @ApiModelProperty("The esm that the connection originates from")
    private Esm esm;

    @ApiModelProperty("The SAS Expander on the Esm")
    private SasExpander sasExpander;

    @ApiModelProperty("The SAS Port associated with the sasExpander on the ESM")
    private SasPort sasPort;

    @ApiModelProperty("The Channel Port associated with the SAS Port and Expander on the ESM")
    private ChannelPort channelPort;

    @ApiModelProperty("The SAS Expander that that SAS Connection on the ESM connects to")
    private SasExpander attachedSasExpander;

    @ApiModelProperty("The ChannelPort that that SAS Connection on the ESM connects to")
    private ChannelPort attachedChannelPort;

    @ApiModelProperty("The Controller (if applicable) that that SAS Connection on the ESM connects to")
    private Controller attachedController;

    @SuppressWarnings("unused")
    private EsmSasPortConnection() {
        // For JAXB
    }

    /**
     * Sets only the local side; all three far-side fields stay null.
     */
    public EsmSasPortConnection(
            Tray tray,
            Esm esm,
            SasExpander sasExpander,
            SasPort sasPort,
            ChannelPort channelPort) {

        this.tray = tray;
        this.esm = esm;
        this.sasPort = sasPort;
        this.sasExpander = sasExpander;
        this.channelPort = channelPort;
    }

    /**
     * Used when the far end is another SAS expander; attachedController stays null.
     */
    public EsmSasPortConnection(
            Tray tray,
            Esm esm,
            SasExpander sasExpander,
            SasPort sasPort,
            ChannelPort channelPort,
            SasExpander attachedSasExpander) {

        this.tray = tray;
        this.esm = esm;
        this.sasPort = sasPort;
        this.sasExpander = sasExpander;
        this.channelPort = channelPort;
        this.attachedSasExpander = attachedSasExpander;
    }

    /**
     * Differs from the other six-argument constructor only by the type of its last parameter, so a
     * bare null literal there would not compile as the call is ambiguous; a typed variable is
     * needed. It reuses the five-argument constructor for the local side.
     */
    public EsmSasPortConnection(
            Tray tray,
            Esm esm,
            SasExpander sasExpander,
            SasPort sasPort,
            ChannelPort channelPort,
            Controller attachedController) {

        this(tray, esm, sasExpander, sasPort, channelPort);
        this.attachedController = attachedController;
    }

    public ChannelPort getChannelPort() {
        return channelPort;
    }

    public void setChannelPort(ChannelPort channelPort) {
        this.channelPort = channelPort;
    }

    /**
     * Null unless setAttachedChannelPort was called, since no constructor assigns it.
     */
    public ChannelPort getAttachedChannelPort() {
        return attachedChannelPort;
    }

    public void setAttachedChannelPort(ChannelPort attachedChannelPort) {
        this.attachedChannelPort = attachedChannelPort;
    }

    @Override
    public Tray getTray() {
        return tray;
    }

    @Override
    public Esm getEsm() {
        return esm;
    }

    public SasExpander getSasExpander() {
        return sasExpander;
    }

    public SasPort getSasPort() {
        return sasPort;
    }

    public SasExpander getAttachedSasExpander() {
        return attachedSasExpander;
    }

    /**
     * Null unless the controller constructor or setAttachedController supplied it.
     */
    @Override
    public Controller getAttachedController() {
        return attachedController;
    }

    public void setAttachedController(Controller attachedController) {
        this.attachedController = attachedController;
    }

    /**
     * Fixed value independent of the fields, so it holds even when no far-side component is
     * recorded.
     */
    @Override
    public EsmPortConnectionType getType() {
        return EsmPortConnectionType.sas;
    }
}
