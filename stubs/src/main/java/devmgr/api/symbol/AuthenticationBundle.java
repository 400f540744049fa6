// Stand-in for the vendor library's devmgr.api.symbol.AuthenticationBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AuthenticationBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private AuthMethodTypeData[] authMethodData;

    public AuthMethodTypeData[] getAuthMethodData() {
        return authMethodData;
    }

    public void setAuthMethodData(AuthMethodTypeData[] authMethodData) {
        this.authMethodData = authMethodData;
    }
}
