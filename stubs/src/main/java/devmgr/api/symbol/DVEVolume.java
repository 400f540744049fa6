// Stand-in for the vendor library's devmgr.api.symbol.DVEVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DVEVolume implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volume;
    private long amountOfIncrease;

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public long getAmountOfIncrease() {
        return amountOfIncrease;
    }

    public void setAmountOfIncrease(long amountOfIncrease) {
        this.amountOfIncrease = amountOfIncrease;
    }
}
