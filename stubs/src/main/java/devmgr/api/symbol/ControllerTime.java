// Stand-in for the vendor library's devmgr.api.symbol.ControllerTime: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerTime implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Seconds since 1970-01-01 00:00 GMT. */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
