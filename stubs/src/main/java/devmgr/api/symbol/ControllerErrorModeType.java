// Stand-in for the vendor library's devmgr.api.symbol.ControllerErrorModeType: only the members this project calls.
package devmgr.api.symbol;

public enum ControllerErrorModeType {
    notInErrorMode, t10PiLockdown, t10PiServiceMode
}
