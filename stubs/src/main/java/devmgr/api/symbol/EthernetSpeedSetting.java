// Stand-in for the vendor library's devmgr.api.symbol.EthernetSpeedSetting: only the members this project calls.
package devmgr.api.symbol;

public enum EthernetSpeedSetting {
    __UNDEFINED
}
