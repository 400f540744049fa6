// Stand-in for the vendor library's devmgr.api.symbol.LUNMapping: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class LUNMapping implements Serializable, Identifiable {
    private String lunMappingRef;
    private int lun;
    private String volumeRef;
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

    @Override
    public String getId() {
        return lunMappingRef;
    }
}
