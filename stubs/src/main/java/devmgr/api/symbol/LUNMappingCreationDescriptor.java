// Stand-in for the vendor library's devmgr.api.symbol.LUNMappingCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class LUNMappingCreationDescriptor implements Serializable {
    private int lun;
    private String volumeRef;
    private String mapRef;

    public int getLun() {
        return lun;
    }

    public void setLun(int lun) {
        this.lun = lun;
    }

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public String getMapRef() {
        return mapRef;
    }

    public void setMapRef(String mapRef) {
        this.mapRef = mapRef;
    }
}
