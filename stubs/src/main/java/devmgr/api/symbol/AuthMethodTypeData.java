// Stand-in for the vendor library's devmgr.api.symbol.AuthMethodTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AuthMethodTypeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private AuthenticationMethod authMethod;
    private EncryptedPassword[] chapSecret;

    public AuthenticationMethod getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthenticationMethod authMethod) {
        this.authMethod = authMethod;
    }

    public EncryptedPassword[] getChapSecret() {
        return chapSecret;
    }

    public void setChapSecret(EncryptedPassword[] chapSecret) {
        this.chapSecret = chapSecret;
    }
}
