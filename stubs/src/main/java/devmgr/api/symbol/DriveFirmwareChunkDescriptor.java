// Stand-in for the vendor library's devmgr.api.symbol.DriveFirmwareChunkDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveFirmwareChunkDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private int setId;
    private int offset;
    private String firmwareChunkImage;

    public int getSetId() {
        return setId;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getFirmwareChunkImage() {
        return firmwareChunkImage;
    }

    public void setFirmwareChunkImage(String firmwareChunkImage) {
        this.firmwareChunkImage = firmwareChunkImage;
    }
}
