// Stand-in for the vendor library's devmgr.api.model.TrayEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Tray;

/** A tray with its position in the array's tray position list. */
public class TrayEx extends Tray implements Identifiable {
    public int trayPositionIndex;
}
