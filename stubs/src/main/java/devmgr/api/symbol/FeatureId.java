// Stand-in for the vendor library's devmgr.api.symbol.FeatureId: only the members this project calls.
package devmgr.api.symbol;

public enum FeatureId {
    storagePartitions, totalNumberOfThinVolumesPerArray, solidStateDisk, raid6, secureVolume, fdeProxyKeyManagement, snapshot, volumeCopy, remoteMirroring, performanceTier, flashReadCache, totalNumberOfPitsPerArray, totalNumberOfArvmMirrorsPerArray, totalNumberOfAsyncMirrorGroups, totalNumberOfAsyncMirrorsPerGroup
}
