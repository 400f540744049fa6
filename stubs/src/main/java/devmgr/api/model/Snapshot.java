// Stand-in for the vendor library's devmgr.api.model.Snapshot: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.PIT;

/** A PiT with the base volume and consistency group taken from its group. */
public class Snapshot extends PIT implements Identifiable {
    private String baseVol;
    private String consistencyGroupId;

    @Override
    public String getId() {
        return getPitRef();
    }

    public String getBaseVol() {
        return baseVol;
    }

    public void setBaseVol(String baseVol) {
        this.baseVol = baseVol;
    }

    public String getConsistencyGroupId() {
        return consistencyGroupId;
    }

    public void setConsistencyGroupId(String consistencyGroupId) {
        this.consistencyGroupId = consistencyGroupId;
    }
}
