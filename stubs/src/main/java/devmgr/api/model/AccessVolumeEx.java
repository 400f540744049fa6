// Stand-in for the vendor library's devmgr.api.model.AccessVolumeEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.AccessVolume;
import devmgr.api.symbol.LUNMapping;

import java.util.Collections;
import java.util.List;

/** The array's access volume with its host mappings. */
public class AccessVolumeEx extends AccessVolume implements MappableObject {
    private List<LUNMapping> mappings = Collections.emptyList();

    @Override
    public String getId() {
        return getAccessVolumeRef();
    }

    @Override
    public String getName() {
        return getLabel();
    }

    @Override
    public String getWwn() {
        return getWorldWideName();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.accessVolume;
    }

    @Override
    public String getCurrentControllerId() {
        return getCurrentManager();
    }

    public boolean isMapped() {
        return !mappings.isEmpty();
    }

    public List<LUNMapping> getMappings() {
        return mappings;
    }

    @Override
    public void setMappings(List<LUNMapping> mappings) {
        this.mappings = mappings;
    }
}
