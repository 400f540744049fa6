// Stand-in for the vendor library's devmgr.api.symbol.Controller: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Controller implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String controllerRef;
    private boolean active;
    private boolean quiesced;
    private ControllerStatus status;
    private ControllerErrorModeType controllerErrorMode;
    private String boardID;
    private String boardSubmodelID;
    private String modelName;
    private String serialNumber;
    private Location physicalLocation;
    private NetInterfaceTypeData[] netInterfaces;
    private ControllerNetworkSettings networkSettings;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isQuiesced() {
        return quiesced;
    }

    public void setQuiesced(boolean quiesced) {
        this.quiesced = quiesced;
    }

    public ControllerStatus getStatus() {
        return status;
    }

    public void setStatus(ControllerStatus status) {
        this.status = status;
    }

    public ControllerErrorModeType getControllerErrorMode() {
        return controllerErrorMode;
    }

    public void setControllerErrorMode(ControllerErrorModeType controllerErrorMode) {
        this.controllerErrorMode = controllerErrorMode;
    }

    public String getBoardID() {
        return boardID;
    }

    public void setBoardID(String boardID) {
        this.boardID = boardID;
    }

    public String getBoardSubmodelID() {
        return boardSubmodelID;
    }

    public void setBoardSubmodelID(String boardSubmodelID) {
        this.boardSubmodelID = boardSubmodelID;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    public NetInterfaceTypeData[] getNetInterfaces() {
        return netInterfaces;
    }

    public void setNetInterfaces(NetInterfaceTypeData[] netInterfaces) {
        this.netInterfaces = netInterfaces;
    }

    public ControllerNetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public void setNetworkSettings(ControllerNetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public String getId() {
        return controllerRef;
    }
}
