// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeNewVolumeCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeNewVolumeCandidate implements Serializable {
    private static final long serialVersionUID = 1L;
    private VolumeCandidate memberCandidate;
    private long memberCapacity;
    private String memberVolumeGroupLabel;
    private String memberVolumeLabel;

    public VolumeCandidate getMemberCandidate() {
        return memberCandidate;
    }

    public void setMemberCandidate(VolumeCandidate memberCandidate) {
        this.memberCandidate = memberCandidate;
    }

    public long getMemberCapacity() {
        return memberCapacity;
    }

    public void setMemberCapacity(long memberCapacity) {
        this.memberCapacity = memberCapacity;
    }

    public String getMemberVolumeGroupLabel() {
        return memberVolumeGroupLabel;
    }

    public void setMemberVolumeGroupLabel(String memberVolumeGroupLabel) {
        this.memberVolumeGroupLabel = memberVolumeGroupLabel;
    }

    public String getMemberVolumeLabel() {
        return memberVolumeLabel;
    }

    public void setMemberVolumeLabel(String memberVolumeLabel) {
        this.memberVolumeLabel = memberVolumeLabel;
    }
}
