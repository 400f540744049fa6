// Stand-in for the vendor library's devmgr.api.model.ldap.Role: only the members this project calls.
package devmgr.api.model.ldap;

import com.fasterxml.jackson.annotation.JsonValue;

/** A user role; its string form is the session role name, e.g. security_admin is "security.admin". */
public enum Role {
    security_admin,
    storage_monitor,
    storage_admin,
    support_admin,
    root_admin;

    @JsonValue
    @Override
    public String toString() {
        return name().replace('_', '.');
    }
}
