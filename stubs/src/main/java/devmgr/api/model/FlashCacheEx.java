// Stand-in for the vendor library's devmgr.api.model.FlashCacheEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.FlashCache;

import java.util.Set;

/** A flash cache with the volumes it caches and the drives it is made of. */
public class FlashCacheEx extends FlashCache implements Identifiable, Named {
    private Set<String> cachedVolumes;
    private Set<String> driveRefs;

    @Override
    public String getId() {
        return getFlashCacheRef();
    }

    @Override
    public String getName() {
        return getLabel();
    }

    public Set<String> getCachedVolumes() {
        return cachedVolumes;
    }

    public void setCachedVolumes(Set<String> cachedVolumes) {
        this.cachedVolumes = cachedVolumes;
    }

    public Set<String> getDriveRefs() {
        return driveRefs;
    }

    public void setDriveRefs(Set<String> driveRefs) {
        this.driveRefs = driveRefs;
    }
}
