// Stand-in for the vendor library's devmgr.api.model.VolumeMetadataItem: only the members this project calls.
package devmgr.api.model;

import java.io.Serializable;
import java.util.Objects;

/** One key/value tag on a volume. */
public class VolumeMetadataItem implements Serializable {
    public String key;
    public String value;

    public VolumeMetadataItem() {
    }

    public VolumeMetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VolumeMetadataItem)) {
            return false;
        }
        VolumeMetadataItem other = (VolumeMetadataItem) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
