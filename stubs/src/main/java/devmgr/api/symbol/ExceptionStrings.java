// Stand-in for the vendor library's devmgr.api.symbol.ExceptionStrings, the message bundle that
// SanModelException reads by "RETCODE_<value>": each return code's message is its name.
package devmgr.api.symbol;

import java.util.Arrays;
import java.util.ListResourceBundle;

public class ExceptionStrings extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return Arrays.stream(ReturnCode.values())
                .map(code -> new Object[] {"RETCODE_" + code.value, code.name()})
                .toArray(Object[][]::new);
    }
}
