// Stand-in for the vendor library's devmgr.api.symbol.VolumeDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeDeletionDescriptor implements Serializable {
    private String volumeRef;
    private boolean deleteGroupOnLastVolDeletion;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public boolean isDeleteGroupOnLastVolDeletion() {
        return deleteGroupOnLastVolDeletion;
    }

    public void setDeleteGroupOnLastVolDeletion(boolean deleteGroupOnLastVolDeletion) {
        this.deleteGroupOnLastVolDeletion = deleteGroupOnLastVolDeletion;
    }
}
