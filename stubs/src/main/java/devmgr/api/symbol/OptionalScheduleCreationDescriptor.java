// Stand-in for the vendor library's devmgr.api.symbol.OptionalScheduleCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class OptionalScheduleCreationDescriptor implements Serializable {
    private OptionalParameter option;
    private ScheduleCreationDescriptor descriptor;

    public OptionalParameter getOption() {
        return option;
    }

    public void setOption(OptionalParameter option) {
        this.option = option;
    }

    public ScheduleCreationDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ScheduleCreationDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
