// Stand-in for the vendor library's devmgr.api.symbol.OptionalTargetObject: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class OptionalTargetObject implements Serializable {
    private OptionalParameter option;
    private String object;

    public OptionalParameter getOption() {
        return option;
    }

    public void setOption(OptionalParameter option) {
        this.option = option;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
