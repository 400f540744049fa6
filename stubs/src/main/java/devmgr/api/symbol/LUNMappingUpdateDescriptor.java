// Stand-in for the vendor library's devmgr.api.symbol.LUNMappingUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class LUNMappingUpdateDescriptor implements Serializable {
    private String lunMappingRef;
    private int lun;
    private String mapRef;

    public String getLunMappingRef() {
        return lunMappingRef;
    }

    public void setLunMappingRef(String lunMappingRef) {
        this.lunMappingRef = lunMappingRef;
    }

    public int getLun() {
        return lun;
    }

    public void setLun(int lun) {
        this.lun = lun;
    }

    public String getMapRef() {
        return mapRef;
    }

    public void setMapRef(String mapRef) {
        this.mapRef = mapRef;
    }
}
