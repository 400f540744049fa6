// Stand-in for the vendor library's devmgr.api.symbol.MelEntryList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MelEntryList implements Serializable {
    private MelEntry[] events;

    public MelEntry[] getEvents() {
        return events;
    }

    public void setEvents(MelEntry[] events) {
        this.events = events;
    }
}
