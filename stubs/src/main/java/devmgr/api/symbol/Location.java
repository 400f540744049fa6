// Stand-in for the vendor library's devmgr.api.symbol.Location: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Location implements Serializable {
    private String trayRef;
    private int locationPosition;
    private String label;
    private int slot;
    private ObjectReference locationParent;

    public String getTrayRef() {
        return trayRef;
    }

    public void setTrayRef(String trayRef) {
        this.trayRef = trayRef;
    }

    public int getLocationPosition() {
        return locationPosition;
    }

    public void setLocationPosition(int locationPosition) {
        this.locationPosition = locationPosition;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public ObjectReference getLocationParent() {
        return locationParent;
    }

    public void setLocationParent(ObjectReference locationParent) {
        this.locationParent = locationParent;
    }
}
