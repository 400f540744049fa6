// Stand-in for the vendor library's devmgr.api.symbol.SAIdentifier: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAIdentifier implements Serializable {
    private String worldWideName;

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }
}
