/*
 * Carries a snapshot of one storage system for the REST layer: identity, network addresses,
 * status, capacity totals, spare counts, feature flags and firmware versions, serialized through
 * JAXB and described through Swagger annotations. Callers fill it through setters, addDrivetype
 * and populateSaData, then hand it out for serialization. The class computes nothing beyond the
 * boot time, the version strings and the string forms of its capacity totals. The id, name, wwn,
 * ip addresses, types and model start as empty strings, and counts and capacity totals start at
 * zero. Every collection field starts as an empty mutable collection except
 * supportedManagementPorts, which starts null.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.Identifiable;
import devmgr.api.symbol.DriveType;
import devmgr.api.symbol.FibreChannelRemoteMirroringState;
import devmgr.api.symbol.SAData;
import devmgr.api.symbolutils.ByteUtils;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="A Storage System is a collection of both physical components and logical "
        + " components. Physical components include disk drives, controllers, fans, and other hardware.  "
        + "The physical disk drives are grouped into Storage Pools. The storage capacity of these Storage "
        + " Pools is provisioned into logical Volumes.")
public class StorageSystemResponse implements Serializable, Identifiable {

	@ApiModelProperty(required=true)
	private String id = "";

	@ApiModelProperty(required=true)
	private String name = "";
	
	@ApiModelProperty(required=true)
	private String wwn = "";
	
	@ApiModelProperty(required=true)
	private PasswordStatus passwordStatus;
	
	@ApiModelProperty(required=true)
	private Boolean passwordSet;
	
	@ApiModelProperty(required=true)
	private StorageSystemStatus status;
	
	@ApiModelProperty(required=true, value="The consolidated certificate status of all management paths.")
	private StorageSystemCertificateStatus certificateStatus;

	@ApiModelProperty(required=true)
	private String ip1 = "";

	@ApiModelProperty(required=true)
	private String ip2 = "";
	
	@ApiModelProperty(required=true)
	private Set<String> managementPaths = new HashSet<>();
	
	@ApiModelProperty(required = true)
	private List<DiscoveredController> controllers = new ArrayList<>();

	@ApiModelProperty(required = true)
	private int driveCount = 0;

	@ApiModelProperty(required = true)
	private int trayCount = 0;

	@ApiModelProperty(required = true)
	private Boolean traceEnabled;

	@ApiModelProperty(required = true)
	private String types = "";

    @ApiModelProperty(required = true)
	private String model = "";

    @ApiModelProperty(required = true)
	private List<KeyValue> metaTags = new ArrayList<>();
	
	@ApiModelProperty(required = true)
	private Long hotSpareSize = 0l;

	@ApiModelProperty(required = true)
	private Long usedPoolSpace = 0l;

	@ApiModelProperty(required = true)
	private Long freePoolSpace = 0l;

	@ApiModelProperty(required = true)
	private Long unconfiguredSpace = 0l;
	
	@ApiModelProperty(required=true)
	private Set<DriveType> driveTypes = new HashSet<DriveType>();

	@ApiModelProperty(required = true)
	private int hostSpareCountInStandby = 0;
	
	@ApiModelProperty(required = true)
	private int hotSpareCount = 0;
	
	@ApiModelProperty(required = true)
	private int hostSparesUsed = 0;
	
	@ApiModelProperty(required=false, value="Deprecated: The controller boot time.")
	@DeprecatedSince("2.1M1")
	private Date bootTime;
	
	@ApiModelProperty(required = true)
	private String fwVersion;
	
	@ApiModelProperty(required = true)
	private String appVersion;
	
	@ApiModelProperty(required = true)
	private String bootVersion;
	
	@ApiModelProperty(required = true)
	private String nvsramVersion;
	
	@ApiModelProperty(required = true)
	private String chassisSerialNumber;
	
	@ApiModelProperty(required = true)
	private AccessVolumeEx accessVolume;

	@ApiModelProperty(required = true)
	private Map<DriveType, Long> unconfiguredSpaceByDriveType = new HashMap<DriveType, Long>();
	
	@ApiModelProperty(required = true)
	private int mediaScanPeriod = 0;
	
	@ApiModelProperty(required = true, 
	        value="True if one or more drive channel ports have been disabled by " + 
                  "the controllers to protect against faulty expansion cabling.")
	private boolean driveChannelPortDisabled;
	
	@ApiModelProperty(required = true, value="True if recovery mode is enabled on the array.")
	private boolean recoveryModeEnabled;
	
	@ApiModelProperty(required = true, value="True if auto load balance is enabled on the array.")
	private boolean autoLoadBalancingEnabled;
	
	@ApiModelProperty(required = true, value="True if host connectivity reporting is enabled on the array.")
	private boolean hostConnectivityReportingEnabled;
	
	@ApiModelProperty(required = true, value="Can Remote Volume Mirrors be created on this StorageDevice?")
	private boolean remoteMirroringEnabled;
	
	@ApiModelProperty(required = true, value="The remote mirroring state on this StorageDevice")
	private FibreChannelRemoteMirroringState fcRemoteMirroringState;
	
	@ApiModelProperty(required = true, value="True if ASUP is enabled for this StorageDevice")
	private boolean asupEnabled;
	
	@ApiModelProperty(required=true)
	private Boolean securityKeyEnabled;
	
	@ApiModelProperty(required=true)
	private Boolean externalKeyEnabled;

    @ApiModelProperty(value = "The last time that the device was considered accessible.")
    private Date lastContacted;

    @ApiModelProperty(value="The number of partitions calculated from the user's current mappings.")
    private int definedPartitionCount;

    @ApiModelProperty(value = "True if the redundancy mode of the system is simplex.")
    private boolean simplexModeEnabled;
    
    @ApiModelProperty(required=false, value="The management port types that are supported on this storage system. A type listed could be disabled even though it is supported.")
    private List<ManagementPortType> supportedManagementPorts;

	public boolean isRemoteMirroringEnabled() {
		return remoteMirroringEnabled;
	}

	public void setRemoteMirroringEnabled(boolean remoteMirroringEnabled) {
		this.remoteMirroringEnabled = remoteMirroringEnabled;
	}

	public FibreChannelRemoteMirroringState getFcRemoteMirroringState() {
		return fcRemoteMirroringState;
	}

	public void setFcRemoteMirroringState(FibreChannelRemoteMirroringState fcRemoteMirroringState) {
		this.fcRemoteMirroringState = fcRemoteMirroringState;
	}

	public Boolean getTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(Boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }
    
    public List<KeyValue> getMetaTags() {
        return metaTags;
    }
    
    public void setMetaTags(List<KeyValue> metaTags) {
        this.metaTags = metaTags;
    }
	
    /**
     * Adds one type to driveTypes, and a repeat has no effect because the set ignores duplicates.
     * It needs driveTypes to be non-null, so after setDriveTypes(null) this call throws
     * NullPointerException.
     */
    public void addDrivetype(DriveType driveType){
    	driveTypes.add(driveType);
    }

	public PasswordStatus getPasswordStatus() {
		return passwordStatus;
	}

	public void setPasswordStatus(PasswordStatus passwordStatus) {
		this.passwordStatus = passwordStatus;
	}

	public AccessVolumeEx getAccessVolume() {
		return accessVolume;
	}

	public void setAccessVolume(AccessVolumeEx accessVolume) {
		this.accessVolume = accessVolume;
	}

	public StorageSystemStatus getStatus() {
		return status;
	}

	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}

	public StorageSystemCertificateStatus getCertificateStatus() {
		return certificateStatus;
	}

	public void setCertificateStatus(StorageSystemCertificateStatus certificateStatus) {
		this.certificateStatus = certificateStatus;
	}

	public int getDriveCount() {
		return driveCount;
	}

	public void setDriveCount(int driveCount) {
		this.driveCount = driveCount;
	}

	public Set<DriveType> getDriveTypes() {
		return driveTypes;
	}

	public void setDriveTypes(Set<DriveType> driveTypes) {
		this.driveTypes = driveTypes;
	}

	public Long getFreePoolSpace() {
		return freePoolSpace;
	}

	public void setFreePoolSpace(Long freePoolSpace) {
		this.freePoolSpace = freePoolSpace;
	}

	@XmlElement
	public String getFreePoolSpaceAsString() {
		return "" + getFreePoolSpace();
	}
	
	public int getHostSpareCountInStandby() {
		return hostSpareCountInStandby;
	}

	public void setHostSpareCountInStandby(int hostSpareCountInStandby) {
		this.hostSpareCountInStandby = hostSpareCountInStandby;
	}

	public int getHostSparesUsed() {
		return hostSparesUsed;
	}

	public void setHostSparesUsed(int hostSparesUsed) {
		this.hostSparesUsed = hostSparesUsed;
	}

	public int getHotSpareCount() {
		return hotSpareCount;
	}

	public void setHotSpareCount(int hotSpareCount) {
		this.hotSpareCount = hotSpareCount;
	}

	public Long getHotSpareSize() {
		return hotSpareSize;
	}

	public void setHotSpareSize(Long hotSpareSize) {
		this.hotSpareSize = hotSpareSize;
	}

	@XmlElement
	public String getHotSpareSizeAsString() {
		return "" + getHotSpareSize();
	}
	
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIp1() {
		return ip1;
	}

	public void setIp1(String ip1) {
		this.ip1 = ip1 == null ? "" : ip1;
	}

	public String getIp2() {
		return ip2;
	}

	public void setIp2(String ip2) {
		// Same null-to-empty rule as setIp1.
		this.ip2 = ip2 == null ? "" : ip2;
	}

	public Set<String> getManagementPaths() {
		return managementPaths;
	}

	public void setManagementPaths(Set<String> managementPaths) {
		this.managementPaths = managementPaths;
	}

	public List<DiscoveredController> getControllers() {
		return controllers;
	}

	public void setControllers(List<DiscoveredController> controllers) {
		this.controllers = controllers;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Unlike setName and the address setters, this stores null unchanged.
	 */
	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A null name is stored as an empty string, so getName does not return null through this
		// path.
		this.name = name == null ? "" : name;
	}
	
	public int getTrayCount() {
		return trayCount;
	}

	/**
	 * Stores the argument as trayCount with no range check, so a negative value is kept as given.
	 */
	public void setTrayCount(int size) {
		trayCount = size;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public Long getUnconfiguredSpace() {
		return unconfiguredSpace;
	}

	public void setUnconfiguredSpace(Long unconfiguredSpace) {
		this.unconfiguredSpace = unconfiguredSpace;
	}

	@XmlElement
	public String getUnconfiguredSpaceAsStrings() {
		// Emitted by JAXB as its own element; renders unconfiguredSpace the same way as the other
		// AsString getters.
		return "" + getUnconfiguredSpace();
	}
	
	
	
	public Map<DriveType, Long> getUnconfiguredSpaceByDriveType() {
		return unconfiguredSpaceByDriveType;
	}

	public void setUnconfiguredSpaceByDriveType(Map<DriveType, Long> unconfiguredSpaceByDriveType) {
		this.unconfiguredSpaceByDriveType = unconfiguredSpaceByDriveType;
	}

	public Long getUsedPoolSpace() {
		return usedPoolSpace;
	}

	public void setUsedPoolSpace(Long usedPoolSpace) {
		this.usedPoolSpace = usedPoolSpace;
	}
	
	@XmlElement
	public String getUsedPoolSpaceAsString() {
		return "" + getUsedPoolSpace();
	}
	

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwwn) {
		// Null becomes an empty string, matching setName and the IP setters.
		this.wwn = wwwn == null ? "" : wwwn;
	}
	
	/**
	 * Marked deprecated for the compiler and through DeprecatedSince; returns the Date that
	 * populateSaData built, or null before that call.
	 */
	@Deprecated
	@DeprecatedSince("2.1M1")
	public Date getBootTime() {
		return bootTime;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getBootVersion() {
		return bootVersion;
	}

	public String getNvsramVersion() {
		return nvsramVersion;
	}

	public String getChassisSerialNumber() {
		return chassisSerialNumber;
	}

	public Boolean getSecurityKeyEnabled() {
		return securityKeyEnabled;
	}

	public void setSecurityKeyEnabled(Boolean securityKeyEnabled) {
		this.securityKeyEnabled = securityKeyEnabled;
	}

	public Boolean getExternalKeyEnabled() {
		return externalKeyEnabled;
	}

	public void setExternalKeyEnabled(Boolean ExternalKeyEnabled) {
		this.externalKeyEnabled = ExternalKeyEnabled;
	}
	
	public boolean isDriveChannelPortDisabled() {
		return driveChannelPortDisabled;
	}

	public void setDriveChannelPortDisabled(boolean driveChannelPortDisabled) {
		this.driveChannelPortDisabled = driveChannelPortDisabled;
	}

	public boolean isRecoveryModeEnabled() {
		return recoveryModeEnabled;
	}

	public void setRecoveryModeEnabled(boolean recoveryModeEnabled) {
		this.recoveryModeEnabled = recoveryModeEnabled;
	}

	public boolean isAutoLoadBalancingEnabled() {
		return autoLoadBalancingEnabled;
	}

	public void setAutoLoadBalancingEnabled(boolean autoLoadBalancingEnabled) {
		this.autoLoadBalancingEnabled = autoLoadBalancingEnabled;
	}

	public boolean isHostConnectivityReportingEnabled() {
		return hostConnectivityReportingEnabled;
	}

	public void setHostConnectivityReportingEnabled(boolean hostConnectivityReportingEnabled) {
		this.hostConnectivityReportingEnabled = hostConnectivityReportingEnabled;
	}
	
	/**
	 * Returns the boxed flag, which is null until setPasswordSet is called, so unboxing it
	 * directly can throw NullPointerException.
	 */
	public Boolean isPasswordSet() {
		return passwordSet;
	}

	public void setPasswordSet(Boolean passwordSet) {
		this.passwordSet = passwordSet;
	}

	public int getMediaScanPeriod() {
		return mediaScanPeriod;
	}
	
	public void setMediaScanPeriod(int mediaScanPeriod) {
		this.mediaScanPeriod = mediaScanPeriod;
	}
	
	/**
	 * Copies controller-reported data into the firmware fields in one pass. The boot, firmware and
	 * application versions go through ByteUtils.handleVersionString, while the NVSRAM version and
	 * chassis serial number are stored as SAData returns them. Calling it again overwrites all six
	 * fields.
	 */
	public void populateSaData(SAData data){
		// The boot time is taken as seconds since the epoch and scaled to milliseconds for Date.
		// The long literal keeps the product in 64-bit arithmetic, so 3600 seconds becomes 3600000
		// ms, one hour after the epoch, without int overflow.
		bootTime = new Date(data.getBootTime() * 1000L);
		bootVersion = ByteUtils.handleVersionString(data.getBootVersion());
		fwVersion = ByteUtils.handleVersionString(data.getFwVersion());
		appVersion = ByteUtils.handleVersionString(data.getAppVersion());
		nvsramVersion = data.getNvsramVersion();
		chassisSerialNumber = data.getChassisSerialNumber();
	}

	public void setAsupEnabled(boolean asupEnabled) {
		this.asupEnabled = asupEnabled;
	}
	
	/**
	 * Uses a get prefix rather than is; for a primitive boolean, JavaBeans introspection still
	 * reads this as the asupEnabled property.
	 */
	public boolean getAsupEnabled(){
		return asupEnabled;
	}
	
	/**
	 * Null until set; the class never updates it itself.
	 */
	public Date getLastContacted() {
        return lastContacted;
    }

    public void setLastContacted(Date lastContacted) {
        this.lastContacted = lastContacted;
    }

    public int getDefinedPartitionCount() {
        return definedPartitionCount;
    }

    public void setDefinedPartitionCount(int definedPartitionCount) {
        this.definedPartitionCount = definedPartitionCount;
    }

    public boolean getSimplexModeEnabled() {
        return simplexModeEnabled;
    }

    public void setSimplexModeEnabled(boolean simplexModeEnabled) {
        this.simplexModeEnabled = simplexModeEnabled;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<ManagementPortType> getSupportedManagementPorts() {
        return supportedManagementPorts;
    }

    public void setSupportedManagementPorts(List<ManagementPortType> supportedManagementPorts) {
        this.supportedManagementPorts = supportedManagementPorts;
    }
}
