// Stand-in for the vendor library's devmgr.api.model.UserVolume: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.VolumeCache;

/** A volume that holds user data: a standard or a thin volume. */
public interface UserVolume extends CopyableObject {
    String getVolumeGroupRef();

    int getBlkSize();

    int getSegmentSize();

    boolean isDiskPool();

    boolean isThinProvisioned();

    boolean isFlashCached();

    String getPreferredControllerId();

    VolumeCache getCacheSettings();
}
