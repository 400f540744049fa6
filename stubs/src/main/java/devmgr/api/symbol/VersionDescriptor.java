// Stand-in for the vendor library's devmgr.api.symbol.VersionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VersionDescriptor implements Serializable {
    private CodeModule codeModule;
    private String versionString;

    public CodeModule getCodeModule() {
        return codeModule;
    }

    public VersionDescriptor setCodeModule(CodeModule codeModule) {
        this.codeModule = codeModule;
        return this;
    }

    public String getVersionString() {
        return versionString;
    }

    public VersionDescriptor setVersionString(String versionString) {
        this.versionString = versionString;
        return this;
    }
}
