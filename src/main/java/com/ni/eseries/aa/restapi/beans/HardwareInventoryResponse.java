/*
 * Collects a storage system's hardware into one response: a list per component kind, the NVSRAM
 * version, and host-side port lists split by protocol. The component lists start null and are
 * assigned whole, whereas the five host port lists start as empty ArrayLists so ports can be added
 * straight away. All fields are public and are read and written directly, with no accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.BatteryEx;
import devmgr.api.model.DriveEx;
import devmgr.api.model.EthernetInterfacePort;
import devmgr.api.model.FibreInterfacePort;
import devmgr.api.model.IBInterfacePort;
import devmgr.api.model.IScsiInterfacePort;
import devmgr.api.model.SasInterfacePort;
import devmgr.api.model.TrayEx;
import devmgr.api.symbol.CacheBackupDevice;
import devmgr.api.symbol.CacheMemoryDimm;
import devmgr.api.symbol.ChannelPort;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.Drawer;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.Fan;
import devmgr.api.symbol.HostBoard;
import devmgr.api.symbol.PowerSupply;
import devmgr.api.symbol.SasExpander;
import devmgr.api.symbol.Sfp;
import devmgr.api.symbol.SupportCRU;
import devmgr.api.symbol.ThermalSensor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The hardware components of a storage system. The public fields are serialized directly; the
 * host port lists start empty and are filled one port at a time.
 */
@XmlRootElement
@ApiModel(description = "The hardware inventory of a storage system")
public class HardwareInventoryResponse {
    /**
     * The component lists hold the devmgr model and symbol types as given, so their serialized
     * shape is whatever those types expose. Null means the list was never assigned or was cleared,
     * which is distinct from an empty list.
     */
    @ApiModelProperty(value = "The drives")
    public List<DriveEx> drives;

    /**
     * Holds the symbol-layer Controller type, unlike drives and trays, which use the model-layer
     * Ex types.
     */
    @ApiModelProperty(value = "The controllers")
    public List<Controller> controllers;

    @ApiModelProperty(value = "The trays")
    public List<TrayEx> trays;

    @ApiModelProperty(value = "The drawers")
    public List<Drawer> drawers;

    @ApiModelProperty(value = "The batteries")
    public List<BatteryEx> batteries;

    @ApiModelProperty(value = "The fans")
    public List<Fan> fans;

    @ApiModelProperty(value = "The power supplies")
    public List<PowerSupply> powerSupplies;

    @ApiModelProperty(value = "The host boards")
    public List<HostBoard> hostBoards;

    @ApiModelProperty(value = "The cache memory DIMMs")
    public List<CacheMemoryDimm> cacheMemoryDimms;

    @ApiModelProperty(value = "The cache backup devices")
    public List<CacheBackupDevice> cacheBackupDevices;

    @ApiModelProperty(value = "The support CRUs")
    public List<SupportCRU> supportCRUs;

    @ApiModelProperty(value = "The ESMs (IOMs)")
    public List<Esm> esms;

    @ApiModelProperty(value = "The SFPs")
    public List<Sfp> sfps;

    @ApiModelProperty(value = "The thermal sensors")
    public List<ThermalSensor> thermalSensors;

    @ApiModelProperty(value = "The SAS expanders")
    public List<SasExpander> sasExpanders;

    @ApiModelProperty(value = "The channel port locations")
    public List<ChannelPort> channelPorts;

    /**
     * The only scalar field. It stays null until set, since it has no initializer.
     */
    @ApiModelProperty(value = "The NVSRAM version")
    public String nvsramVersion;

    /**
     * Initialized at construction so that add calls never meet a null list. Assigning null to the
     * field brings that failure back.
     */
    @ApiModelProperty(value = "The host side Fibre Channel ports")
    public List<FibreInterfacePort> fibrePorts = new ArrayList<>();

    @ApiModelProperty(value = "The host side iSCSI ports")
    public List<IScsiInterfacePort> iscsiPorts = new ArrayList<>();

    @ApiModelProperty(value = "The host side SAS ports")
    public List<SasInterfacePort> sasPorts = new ArrayList<>();

    @ApiModelProperty(value = "The host side InfiniBand ports")
    public List<IBInterfacePort> ibPorts = new ArrayList<>();

    @ApiModelProperty(value = "The host side Ethernet ports")
    public List<EthernetInterfacePort> ethernetPorts = new ArrayList<>();
}
