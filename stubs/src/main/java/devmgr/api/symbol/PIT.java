// Stand-in for the vendor library's devmgr.api.symbol.PIT: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PIT implements Serializable {
    private String pitRef;
    private String pitGroupRef;
    private long pitSequenceNumber;
    private long pitCapacity;
    private long repositoryCapacityUtilization;

    public String getPitRef() {
        return pitRef;
    }

    public void setPitRef(String pitRef) {
        this.pitRef = pitRef;
    }

    public String getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
    }

    public long getPitSequenceNumber() {
        return pitSequenceNumber;
    }

    public void setPitSequenceNumber(long pitSequenceNumber) {
        this.pitSequenceNumber = pitSequenceNumber;
    }

    public long getPitCapacity() {
        return pitCapacity;
    }

    public void setPitCapacity(long pitCapacity) {
        this.pitCapacity = pitCapacity;
    }

    public long getRepositoryCapacityUtilization() {
        return repositoryCapacityUtilization;
    }

    public void setRepositoryCapacityUtilization(long repositoryCapacityUtilization) {
        this.repositoryCapacityUtilization = repositoryCapacityUtilization;
    }
}
