/*
 * Describes a Fibre Channel link from an ESM in a tray to a channel port and, if known, the
 * controller behind it. It implements the shared EsmPortConnection interface and always reports
 * its type as fibre, which lets callers tell it apart from the SAS variant without checking the
 * class. Three public constructors cover tray and ESM alone, tray and ESM with a channel port, and
 * those plus an attached controller; the port and controller can also be set afterwards.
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
@ApiModel(description = "Represents a Fibre connection between a Tray/Esm and another storageDevice component")
public class EsmFibrePortConnection implements EsmPortConnection {

    @ApiModelProperty("The tray that the connection originates from")
    private Tray tray;

    @ApiModelProperty("The esm that the connection originates from")
    private Esm esm;

    @ApiModelProperty(value = "The port that the Esm is connected to.", notes = "yyyy")
    private ChannelPort channelPort;

    @ApiModelProperty("The controller (if applicable) that the Esm is connected to")
    private Controller attachedController;

    @SuppressWarnings("unused")
    private EsmFibrePortConnection() {
        // For JAXB
    }

    public EsmFibrePortConnection(Tray tray, Esm esm, ChannelPort channelPort) {
        this.tray = tray;
        this.esm = esm;
        this.channelPort = channelPort;
    }

    /**
     * Leaves channelPort and attachedController null; setChannelPort can supply the port later.
     */
    public EsmFibrePortConnection(Tray tray, Esm esm) {
        this.tray = tray;
        this.esm = esm;
    }

    /**
     * Delegates to the three-argument constructor for tray, ESM and channel port, then records the
     * controller.
     */
    public EsmFibrePortConnection(
            Tray tray,
            Esm esm,
            SasExpander sasExpander,
            SasPort sasPort,
            ChannelPort channelPort,
            Controller attachedController) {

        this(tray, esm, channelPort);
        this.attachedController = attachedController;
    }

    /**
     * Fixed answer independent of the fields, so it holds even for a connection with no port set.
     */
    @Override
    public EsmPortConnectionType getType() {
        return EsmPortConnectionType.fibre;
    }

    public ChannelPort getChannelPort() {
        return channelPort;
    }

    public void setChannelPort(ChannelPort channelPort) {
        this.channelPort = channelPort;
    }

    @Override
    public Tray getTray() {
        return tray;
    }

    @Override
    public Esm getEsm() {
        return esm;
    }


    /**
     * Null unless the six-argument constructor or setAttachedController supplied it.
     */
    @Override
    public Controller getAttachedController() { return attachedController; }

    public void setAttachedController(Controller attachedController) {
        this.attachedController = attachedController;
    }
}
