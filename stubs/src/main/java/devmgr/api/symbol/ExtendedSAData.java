// Stand-in for the vendor library's devmgr.api.symbol.ExtendedSAData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExtendedSAData implements Serializable {
    private static final long serialVersionUID = 1L;
    private VersionDescriptor[] codeVersions;

    public VersionDescriptor[] getCodeVersions() {
        return codeVersions;
    }

    public void setCodeVersions(VersionDescriptor[] codeVersions) {
        this.codeVersions = codeVersions;
    }
}
