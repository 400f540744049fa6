// Stand-in for the vendor library's devmgr.api.symbol.SystemConcatDefaults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds one alignment size in bytes, zero until set.
 */
public class SystemConcatDefaults implements Serializable {
    private long concatVolumeMemberCapacityAlignmentSizeInBytes;

    public long getConcatVolumeMemberCapacityAlignmentSizeInBytes() {
        return concatVolumeMemberCapacityAlignmentSizeInBytes;
    }

    public void setConcatVolumeMemberCapacityAlignmentSizeInBytes(long concatVolumeMemberCapacityAlignmentSizeInBytes) {
        this.concatVolumeMemberCapacityAlignmentSizeInBytes = concatVolumeMemberCapacityAlignmentSizeInBytes;
    }
}
