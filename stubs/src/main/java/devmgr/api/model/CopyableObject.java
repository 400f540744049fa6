// Stand-in for the vendor library's devmgr.api.model.CopyableObject: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.ProtectionType;

/** A mappable object that can take part in copies and mirrors. */
public interface CopyableObject extends MappableObject {
    long getTotalSizeInBytes();

    ProtectionType getProtectionType();

    void setVolumeCopySource(boolean volumeCopySource);

    void setVolumeCopyTarget(boolean volumeCopyTarget);

    void setOnlineVolumeCopy(boolean onlineVolumeCopy);

    void setRemoteMirrorSource(boolean remoteMirrorSource);

    void setRemoteMirrorTarget(boolean remoteMirrorTarget);

    void setAsyncMirrorSource(boolean asyncMirrorSource);

    void setAsyncMirrorTarget(boolean asyncMirrorTarget);

    void setPitBaseVolume(boolean pitBaseVolume);
}
