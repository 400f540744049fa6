// Stand-in for the vendor library's devmgr.api.model.ldap.LdapConfiguration: only the members this project calls.
package devmgr.api.model.ldap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The LDAP document (ldap.json): a format version and the configured domains. */
public class LdapConfiguration implements Serializable {
    private String version;
    private List<LdapDomain> ldapDomains = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** Never null: a document saved without a domain list reads back with an empty one. */
    public List<LdapDomain> getLdapDomains() {
        if (ldapDomains == null) {
            ldapDomains = new ArrayList<>();
        }
        return ldapDomains;
    }

    public void setLdapDomains(List<LdapDomain> ldapDomains) {
        this.ldapDomains = ldapDomains;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LdapConfiguration)) {
            return false;
        }
        LdapConfiguration other = (LdapConfiguration) o;
        return Objects.equals(version, other.version) && Objects.equals(ldapDomains, other.ldapDomains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, ldapDomains);
    }
}
