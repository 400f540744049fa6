/*
 * Holds an LDAP configuration returned to clients, built only through the nested Builder because
 * the constructor is private. The Builder constructor sets the name, and the chained setters write
 * directly into one hidden instance. build() hands that instance over and detaches it, so each
 * Builder produces exactly one response. The name doubles as the Identifiable id. There are no
 * setters on the response itself, so a built response's fields can no longer be reassigned.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import devmgr.api.model.Identifiable;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class LDAPConfigurationResponse implements Serializable, Identifiable {
    private static final long serialVersionUID = 1164061739508867992L;

    /**
     * Private, so instances can be made only through Builder.
     */
    private LDAPConfigurationResponse(){
        //keep this private so they must use builder
    }

    /**
     * Single-use: after build() the internal instance is null. Calling a setter after that throws
     * NullPointerException, and a second build() returns null.
     */
    public static class Builder{

        /**
         * The name given here becomes both getName() and getId().
         */
        public Builder(String name){
            ldapConfigurationResponse.name = name;
        }

        public Builder setGroupAttributes(List<String> groupAttributes) {
            ldapConfigurationResponse.groupAttributes = groupAttributes;
            return this;
        }
        /**
         * Unlike the create request, mappings are exposed here as plain strings rather than
         * structured role and pattern pairs.
         */
        public Builder setGroupToRoleMapping(List<String> groupToRoleMapping) {
            ldapConfigurationResponse.groupToRoleMapping = groupToRoleMapping;
            return this;
        }
        public Builder setEmailAttribute(String emailAttribute) {
            ldapConfigurationResponse.emailAttribute = emailAttribute;
            return this;
        }
        public Builder setLDAPDomain(String ldapDomain) {
            ldapConfigurationResponse.ldapDomain = ldapDomain;
            return this;
        }
        public Builder setLDAPPassword(String ldapPassword) {
            ldapConfigurationResponse.ldapPassword = ldapPassword;
            return this;
        }
        public Builder setLDAPURL(String ldapURL) {
            ldapConfigurationResponse.ldapURL = ldapURL;
            return this;
        }
        public Builder setLDAPUserID(String ldapUserID) {
            ldapConfigurationResponse.ldapUserID = ldapUserID;
            return this;
        }
        public Builder setSearchBase(String searchBase) {
            ldapConfigurationResponse.searchBase = searchBase;
            return this;
        }
        public Builder setUserBindAttribute(String userBindAttribute) {
            ldapConfigurationResponse.userBindAttribute = userBindAttribute;
            return this;
        }

        /**
         * Nulls the field before returning the instance, so this Builder can no longer change a
         * response it has already handed out.
         */
        public LDAPConfigurationResponse build(){
            LDAPConfigurationResponse retVal = ldapConfigurationResponse;
            ldapConfigurationResponse = null;
            return retVal;
        }

        /**
         * Created together with each Builder, so the setters always write into an existing
         * instance until build() runs.
         */
        private LDAPConfigurationResponse ldapConfigurationResponse = new LDAPConfigurationResponse();
    }

    private String emailAttribute;
    private List<String> groupAttributes;
    private List<String> groupToRoleMapping;
    private String ldapDomain;
    private String ldapPassword;
    private String ldapURL;
    private String ldapUserID;
    @ApiModelProperty(required=true, value = "")
    private String name = "";
    private String searchBase;
    private String userBindAttribute;

    public String getEmailAttribute()                   {return emailAttribute;}
    public List<String> getGroupAttributes()            {return groupAttributes;}
    public List<String> getGroupToRoleMapping()         {return groupToRoleMapping;}
    /**
     * Satisfies Identifiable by reusing the configuration name as the id.
     */
    @Override
    public String getId()                               {return getName();}
    public String getLdapDomain()                       {return ldapDomain;}
    public String getLdapPassword()                     {return ldapPassword;}
    public String getLdapURL()                          {return ldapURL;}
    public String getLdapUserID()                       {return ldapUserID;}
    public String getName()                             {return name;}
    public String getSearchBase()                       {return searchBase;}
    public String getUserBindAttribute()                {return userBindAttribute;}
}
