// Stand-in for the vendor library's devmgr.api.symbol.VolumeCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCreationDescriptor implements Serializable {
    private String label;
    private String volumeGroupLabel;
    private String manager;
    private VolumeCandidate candidate;
    private long capacity;
    private int segmentSize;
    private int readAhead;
    private boolean writeZeros;
    private boolean noMapping;
    private ProtectionType protectionType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVolumeGroupLabel() {
        return volumeGroupLabel;
    }

    public void setVolumeGroupLabel(String volumeGroupLabel) {
        this.volumeGroupLabel = volumeGroupLabel;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public VolumeCandidate getCandidate() {
        return candidate;
    }

    public void setCandidate(VolumeCandidate candidate) {
        this.candidate = candidate;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(int segmentSize) {
        this.segmentSize = segmentSize;
    }

    public int getReadAhead() {
        return readAhead;
    }

    public void setReadAhead(int readAhead) {
        this.readAhead = readAhead;
    }

    public boolean isWriteZeros() {
        return writeZeros;
    }

    public void setWriteZeros(boolean writeZeros) {
        this.writeZeros = writeZeros;
    }

    public boolean isNoMapping() {
        return noMapping;
    }

    public void setNoMapping(boolean noMapping) {
        this.noMapping = noMapping;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }
}
