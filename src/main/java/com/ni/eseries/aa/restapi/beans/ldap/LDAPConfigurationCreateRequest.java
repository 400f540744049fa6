/*
 * Carries the fields a client sends to create an LDAP configuration: domain name, server URL, bind
 * attribute, search base, group and email attributes, group-to-role rules, default role, and the
 * read-only account used to browse the directory. JAXB and Swagger annotations mark which elements
 * are required and supply documentation and examples. No checks are made here, so every setter
 * stores its value exactly as given. Any rules implied by the descriptions, such as the domain
 * name format or the URL port, must be enforced by whatever consumes this bean.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import com.ni.eseries.aa.restapi.servants.LdapImpl;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Structure used to add a LDAP Configuration")
public class LDAPConfigurationCreateRequest implements Serializable {
    private static final long serialVersionUID = -7941955469244288151L;

    /**
     * Per its description, the domain name need not match the server's DNS name, but it must use
     * only letters, digits and hyphens and must not start with a hyphen.
     */
    @ApiModelProperty(value="Each domain will have a name and it is presumed the name will match the DNS domain for "
            + "the LDAP server but it is not required. Domains can be named anything as long as they are valid DNS "
            + "names containing only the ASCII letters 'a' through 'z' (in a case-insensitive manner), the digits '0'"
            + " through '9', and the hyphen ('-') but cannot start with a hyphen.", name="ldapDomain", example="ldap.example.com", required=true)
    @XmlElement(required=true)
    private String ldapDomain;

    @ApiModelProperty(value="The LDAP URL entry must be specified as either ldap or ldaps protocol and contain the IP address. "
            + "In addition, the port for the LDAP URL must be specified (typically 389 for ldap and 636 for ldaps).", example = "ldaps://ldap.example.com:636", required=true)
    @XmlElement(required=true)
    private String ldapURL;

    /**
     * A pattern in which %s stands for the login name. Per its description, the example
     * userName=%s with user fred becomes userName=fred.
     */
    @ApiModelProperty(value = "The attribute to which the user ID is bound to authenticate the user in the form of attribute=%s where %s is replaced by the user name", example="userName=%s", required=true)
    @XmlElement(required=true)
    private String userBindAttribute;

    @ApiModelProperty(value = "The LDAP context to search for users. Usually in the form of: 'CN=Users,DC=cpoc,DC=local'", example="CN=Users,DC=cpoc,DC=local", required=true)
    @XmlElement(required=true)
    private String searchBase;

    /**
     * Names of attributes on the user entry whose values are compared against the group-to-role
     * patterns. The setter keeps the caller's list reference rather than a copy.
     */
    @ApiModelProperty(value = "A list of group attributes on the user that will be searched to for group to role mapping", example="memberOf", required=true)
    @XmlElement(required=true)
    private List<String> groupAttributes;

    @ApiModelProperty(value = "The attribute in the user record that indicates the user's email address.", example="mail", required=true)
    @XmlElement(required=false)
    private String emailAttribute;

    /**
     * Optional ordered rules. Each one pairs a role with the regular expressions that grant it.
     */
    @ApiModelProperty(value = "A list of regular expression patterns to match to the user's group attributes to match to roles. (TODO: NEED TO FIX FOR A MAPPING TYPE)", required=false)
    @XmlElement(required=false)
    private List<GroupToRoleMapping> groupToRoleMapping;

    /**
     * The role given to a user who matches no mapping. Per its description, leaving it null means
     * such a user is refused.
     */
    @ApiModelProperty(value = "An optional attribute to define what role a user gets if no group to role mapping can be found. If this attribute is omitted, the user without a mapping will be denied access.", example = "storage.ro", required=true)
    @XmlElement(required=false)
    private LdapImpl.Role defaultRole;

   /**
    * The account this bean carries for the read-only searches of the directory, together with
    * ldapPassword.
    */
   @ApiModelProperty(value="Needed a read only ID for browsing LDAP for SAM and searching groups.", example="user1", required=true)
   @XmlElement(required=true)
   private String ldapUserID;

    /**
     * The password is held as a plain String and is serialized with the rest of the bean.
     */
    @ApiModelProperty(value="Password for R/O account. TODO: ENCRYPT?", example="Pa$$W0rd", required=true)
    @XmlElement(required=true)
    private String ldapPassword;

    /**
     * One mapping rule. Its description says a user gets the role when any group attribute value
     * matches one of the patterns.
     */
    private static class GroupToRoleMapping{
        @ApiModelProperty(value="The role to assign to this group", required=true)
        @XmlElement(required=true)
        private LdapImpl.Role role;

        @ApiModelProperty(value = "A list of regular expression patterns to match to the user's group attributes to match to roles.", example = ".*storage.rw.*", required = true)
        @XmlElement(required=true)
        private List<String> regEx;
        public List<String> getRegEx()              {return regEx;}
        public LdapImpl.Role getRole()       {return role;}
        public void setRegEx(List<String> regEx)    {this.regEx = regEx;}
        public void setRole(LdapImpl.Role role)       {this.role = role;}
    }

    public String getLdapDomain()                {return ldapDomain;}
    public void setLdapDomain(String ldapDomain)        {this.ldapDomain = ldapDomain;}
    public String getLdapURL()                      {return ldapURL;}
    public void setLdapURL(String ldapURL)              {this.ldapURL = ldapURL;}
    public String getUserBindAttribute()                 {return userBindAttribute;}
    public void setUserBindAttribute(String userBindAttribute) {this.userBindAttribute = userBindAttribute;}
    public String getSearchBase()                     {return searchBase;}
    public void setSearchBase(String searchBase)             {this.searchBase = searchBase;}
    public List<String> getGroupAttributes()            {return groupAttributes;}
    /**
     * The parameter name differs from the field, but the value is stored into groupAttributes.
     */
    public void setGroupAttributes(List<String> groupMappings) {this.groupAttributes = groupMappings;}
    public String getEmailAttribute()                   {return emailAttribute;}
    public void setEmailAttribute(String emailAttribute)       {this.emailAttribute = emailAttribute;}
    public List<GroupToRoleMapping> getGroupToRoleMapping()    {return groupToRoleMapping;}
    public void setGroupToRoleMapping(List<GroupToRoleMapping> groupToRoleMapping) {this.groupToRoleMapping = groupToRoleMapping;}
    public LdapImpl.Role getDefaultRole()               {return defaultRole;}
    public void setDefaultRole(LdapImpl.Role defaultRole)      {this.defaultRole = defaultRole;}
    public String getLdapUserID()                       {return ldapUserID;}
    public void setLdapUserID(String ldapUserID)               {this.ldapUserID = ldapUserID;}
    public String getLdapPassword()                     {return ldapPassword;}
    public void setLdapPassword(String ldapPassword)           {this.ldapPassword = ldapPassword;}

}
