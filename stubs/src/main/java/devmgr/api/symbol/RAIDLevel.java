// Stand-in for the vendor library's devmgr.api.symbol.RAIDLevel: only the members this project calls.
package devmgr.api.symbol;

public enum RAIDLevel {
    __UNDEFINED,
    raid0,
    raid1,
    raid3,
    raid5,
    raid6,
    raidAll,
    raidDiskPool
}
