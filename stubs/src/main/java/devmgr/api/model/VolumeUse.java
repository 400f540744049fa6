// Stand-in for the vendor library's devmgr.api.model.VolumeUse: only the members this project calls.
package devmgr.api.model;

public enum VolumeUse {
    standardVolume,
    freeRepositoryVolume,
    concatVolume,
    repositoryVolume,
    mirrorSourceVolume,
    mirrorTargetVolume,
    asyncMirrorSourceVolume,
    asyncMirrorTargetVolume
}
