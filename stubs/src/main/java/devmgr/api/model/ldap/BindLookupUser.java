// Stand-in for the vendor library's devmgr.api.model.ldap.BindLookupUser: only the members this project calls.
package devmgr.api.model.ldap;

import java.io.Serializable;
import java.util.Objects;

/** The account used to bind to the directory for user lookups. */
public class BindLookupUser implements Serializable {
    private String user;
    private String password;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BindLookupUser)) {
            return false;
        }
        BindLookupUser other = (BindLookupUser) o;
        return Objects.equals(user, other.user) && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, password);
    }
}
