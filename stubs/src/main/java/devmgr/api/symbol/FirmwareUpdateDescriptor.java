// Stand-in for the vendor library's devmgr.api.symbol.FirmwareUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FirmwareUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String firmwareVersion;
    private int totalSize;
    private int sizeOfStream;
    private int numberOfFiles;
    private int offset;
    private boolean stagedDownload;
    private String firmwareChunkImage;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getSizeOfStream() {
        return sizeOfStream;
    }

    public void setSizeOfStream(int sizeOfStream) {
        this.sizeOfStream = sizeOfStream;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(int numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isStagedDownload() {
        return stagedDownload;
    }

    public void setStagedDownload(boolean stagedDownload) {
        this.stagedDownload = stagedDownload;
    }

    public String getFirmwareChunkImage() {
        return firmwareChunkImage;
    }

    public void setFirmwareChunkImage(String firmwareChunkImage) {
        this.firmwareChunkImage = firmwareChunkImage;
    }
}
