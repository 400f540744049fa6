// Stand-in for the vendor library's devmgr.api.model.AlarmEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Alarm;

public class AlarmEx extends Alarm {
}
