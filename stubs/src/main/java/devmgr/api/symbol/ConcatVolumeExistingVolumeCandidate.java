// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeExistingVolumeCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeExistingVolumeCandidate implements Serializable {
    private static final long serialVersionUID = 1L;
    private ConcatVolumeMemberRefType refType;
    private String[] memberLabel;
    private String[] memberVolumeRef;

    public ConcatVolumeMemberRefType getRefType() {
        return refType;
    }

    public void setRefType(ConcatVolumeMemberRefType refType) {
        this.refType = refType;
    }

    public String[] getMemberLabel() {
        return memberLabel;
    }

    public void setMemberLabel(String[] memberLabel) {
        this.memberLabel = memberLabel;
    }

    public String[] getMemberVolumeRef() {
        return memberVolumeRef;
    }

    public void setMemberVolumeRef(String[] memberVolumeRef) {
        this.memberVolumeRef = memberVolumeRef;
    }
}
