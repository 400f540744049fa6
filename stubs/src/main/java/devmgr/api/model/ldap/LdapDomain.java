// Stand-in for the vendor library's devmgr.api.model.ldap.LdapDomain: only the members this project calls.
package devmgr.api.model.ldap;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** One directory domain of the LDAP document (ldap.json). Lists are never null unless set so. */
public class LdapDomain implements Serializable {
    @JsonProperty
    private String id;
    private List<String> names = new ArrayList<>();
    private String ldapUrl;
    private BindLookupUser bindLookupUser;
    private String searchBase;
    private String userAttribute;
    private List<String> groupAttributes = new ArrayList<>();
    /** Group-to-role mappings, kept as the document holds them. */
    private List<Object> roleMapCollection = new ArrayList<>();

    public String getId() {
        return id;
    }

    /** Gives the domain a new random id. */
    public void generateAndSetID() {
        id = UUID.randomUUID().toString();
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public BindLookupUser getBindLookupUser() {
        return bindLookupUser;
    }

    public void setBindLookupUser(BindLookupUser bindLookupUser) {
        this.bindLookupUser = bindLookupUser;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getUserAttribute() {
        return userAttribute;
    }

    public void setUserAttribute(String userAttribute) {
        this.userAttribute = userAttribute;
    }

    public List<String> getGroupAttributes() {
        return groupAttributes;
    }

    public void setGroupAttributes(List<String> groupAttributes) {
        this.groupAttributes = groupAttributes;
    }

    public List<Object> getRoleMapCollection() {
        return roleMapCollection;
    }

    public void setRoleMapCollection(List<Object> roleMapCollection) {
        this.roleMapCollection = roleMapCollection;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LdapDomain)) {
            return false;
        }
        LdapDomain other = (LdapDomain) o;
        return Objects.equals(id, other.id) && Objects.equals(names, other.names)
                && Objects.equals(ldapUrl, other.ldapUrl) && Objects.equals(bindLookupUser, other.bindLookupUser)
                && Objects.equals(searchBase, other.searchBase) && Objects.equals(userAttribute, other.userAttribute)
                && Objects.equals(groupAttributes, other.groupAttributes)
                && Objects.equals(roleMapCollection, other.roleMapCollection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, names, ldapUrl, bindLookupUser, searchBase, userAttribute, groupAttributes,
                roleMapCollection);
    }
}
