// Stand-in for the vendor library's devmgr.api.symbol.ThermalSensor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds only an id string.
 */
public class ThermalSensor implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
