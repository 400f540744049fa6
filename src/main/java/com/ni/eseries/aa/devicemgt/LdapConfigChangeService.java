/*
 * Keeps the LDAP domain configuration in a JSON file and holds the logic shared by its
 * implementations. It reads the file into an LdapConfiguration and validates new or edited domains
 * against existing ids and names, where names compare ignoring case and "local" is reserved. It
 * merges partial edits and writes the file back through a private temp file, then sends broker
 * messages. Live checks go through the implementation's testDomain, which can use runDomainTests
 * to report connection, authentication and search status separately. It also filters the cached
 * endpoint permissions by the roles held in the current session.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.LdapDomainTestStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.HttpServletRequestFilter;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.RolePermissionsFactory;
import com.ni.eseries.aa.restapi.UserRoles;
import com.ni.eseries.aa.restapi.beans.RolePermissionData;
import com.ni.eseries.aa.restapi.beans.RolesResponse;
import com.ni.eseries.aa.restapi.beans.ldap.LdapDomainTestResponse;
import com.ni.eseries.aa.restapi.beans.ldap.LdapDomainTestResponseResults;
import com.ni.eseries.aa.restapi.beans.ldap.LdapRequest;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;
import com.ni.eseries.aa.utils.SSLServerConnection;

import devmgr.api.model.ldap.BindLookupUser;
import devmgr.api.model.ldap.LdapConfiguration;
import devmgr.api.model.ldap.LdapDomain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface to call server or proxy methods to update LDAP
 */

public interface LdapConfigChangeService {
    /**
     * Version stamped on every newly built or re-saved configuration.
     */
    public static final String DEFAULT_LDAP_VERSION = "3";
    public void handleDomainDelete(String id) throws Exception;
    public LdapConfiguration replaceDomain(String id, LdapDomain domain) throws Exception;
    public void saveConfiguration(LdapConfiguration config) throws Exception;
    public LdapConfiguration loadConfiguration(boolean shouldMaskPassoword);
    public LdapDomainTestResponse testDomain(LdapDomain domain) throws SanModelException;
    public LdapDomain editDomain(String id, LdapDomain request) throws SanModelException;

    /**
     * Returns null when the file cannot be opened or parsed; the IOException is only logged, so
     * callers must handle null, for example through getSavedOrDefaultConfig.
     */
    @Nullable
    default public LdapConfiguration getFileConfiguration() {
        final Logger LOG = LoggerFactory.getLogger(LdapConfigChangeService.class);
        LdapConfiguration config = null;
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        File ldapConfigFile;
        FileInputStream in;
        try {
            ldapConfigFile = getJsonFile();
            in = new FileInputStream(ldapConfigFile);
            config = mapper.readValue(in, LdapConfiguration.class);
        }
        catch (IOException e) {
            LOG.warn("Caught exception loading JSON record for LDAP", e);
        }
        return config;
    }
    /**
     * Matches the given string exactly (case-sensitive, unlike the duplicate checks) against each
     * domain's names and returns the id of the first domain in list order that has it, or null
     * when none does.
     */
    @Nullable
    default public String getIdFromNames(String id){
        LdapConfiguration config = loadConfiguration(false);
        for (LdapDomain domain : config.getLdapDomains()){
            if(domain.getNames().contains(id)){
                return domain.getId();
            }
        }
        return null;

    }

    /**
     * A null config yields a fresh one with only the version set. Otherwise, when masking is asked
     * for, the passwords are replaced with "***" on the passed object itself and that same object
     * is returned, so the caller's copy is changed too. Domains without a bind user are skipped.
     */
    default public LdapConfiguration getSavedOrDefaultConfig(LdapConfiguration config, boolean removePasswords){
        if(config == null){
            LdapConfiguration newConfig = new LdapConfiguration();
            newConfig.setVersion(DEFAULT_LDAP_VERSION);
            return newConfig;
        }

        if(removePasswords){
            config.getLdapDomains().stream().filter(domain -> domain.getBindLookupUser() != null).forEach(domain -> {
                domain.getBindLookupUser().setPassword("***");
            });
        }
        return config;
    }
    /**
     * The id is checked before the names, so a domain clashing on both is reported as a duplicate
     * id.
     */
    default public void checkForDuplicateDomain(LdapConfiguration config, LdapDomain domain) throws SanModelException {
        if(containsId(config, domain.getId())){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainId, null, domain.getId());
        }
        Optional<String> duplicateName = getDuplicateName(config, domain.getNames());
        if(!duplicateName.equals(Optional.empty())){
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainName, null, duplicateName.get());
        }
    }

    default public boolean containsId(LdapConfiguration config, String id) {
        for (LdapDomain domain : config.getLdapDomains()) {
            if (domain.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the saved domains in order and returns the first stored name that equals any requested
     * name ignoring case. The stored spelling is what comes back: saved "Corp" and requested
     * ["corp"] give Optional.of("Corp").
     */
    default public Optional<String> getDuplicateName(LdapConfiguration config, List<String> names) {
        for (LdapDomain domain : config.getLdapDomains()) {
            for (String name : domain.getNames()) {
                if (containsDuplicateName(name, names)) {
                    return Optional.of(name);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Both sides are lower-cased with the default locale before comparing; an empty names list
     * never matches.
     */
    default public boolean containsDuplicateName(String name, List<String> names) {
        if(names.stream().anyMatch(curName -> curName.toLowerCase().equals(name.toLowerCase()))){
            return true;
        }
        return false;
    }

    default public File getJsonFile(){
        return new File(EmbeddedLdapConfigChangeService.LDAP_FILE_NAME);
    }

    /**
     * Serializes config into a private temp file, then moves it over the live file, replacing it.
     * Only after the move succeeds does it broadcast "ldapreload" and, if asked,
     * "invalidatesessions" with the current request's session id. An IOException during the write
     * or the move is logged and swallowed, so the caller sees no error and no reload is sent.
     */
    default public void moveToJsonFile(LdapConfiguration config, Logger LOG, boolean invalidateSessions) throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        File ldapFile = getJsonFile();
        Path tmpOut = ldapFile.toPath();
        // Created outside the try, so anything this throws is not caught by the IOException
        // handler and reaches the caller.
        Path privateTempFilePath = PrivateFileImpl.createFile("tempLdapConfig");
        try (FileOutputStream localfos = new FileOutputStream(privateTempFilePath.toFile())){
            mapper.writeValue(localfos, config);
            Path ldapTempPath = privateTempFilePath;
            Files.move(ldapTempPath, tmpOut, StandardCopyOption.REPLACE_EXISTING);

            MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
            messageBrokerClient.sendTextMessage("ldapreload", "", 0L);
            if(invalidateSessions){
                messageBrokerClient.sendMessage("invalidatesessions",
                        HttpServletRequestFilter.getSessionId(),0, com.google.common.base.Optional.absent());
            }
        }
        catch (IOException e) {
            LOG.warn("Error updating Ldap Configuration file", e);
        }
    }
    /**
     * Scans every domain without stopping early, so if ids repeat, the last match wins; returns
     * null when no id matches.
     */
    default public LdapDomain getDomain(LdapConfiguration config, String id) {
        LdapDomain ldapDomain = null;
        for (LdapDomain domain : config.getLdapDomains()) {
            if (domain.getId().equals(id)) {
                ldapDomain = domain;
            }
        }
        return ldapDomain;
    }
    /**
     * Merges the non-empty parts of a partial edit into currentDomain in place and returns it. If
     * the request carries both a bind user and a password, its object replaces the current one. If
     * only part is given and a bind user exists, a non-null password replaces just the password;
     * otherwise the user name is replaced. Example: current {cn=a, old} plus request {null, "x"}
     * gives {cn=a, x}. With no existing bind user, a new one is built from whatever the request
     * holds.
     */
    default public LdapDomain setupDomain(LdapDomain domain, LdapDomain currentDomain){

        if (domain.getBindLookupUser() != null) {
            boolean bindUserPresent = currentDomain.getBindLookupUser() != null;
            if (domain.getBindLookupUser().getUser() != null && domain.getBindLookupUser().getPassword() != null) {
                currentDomain.setBindLookupUser(domain.getBindLookupUser());
            } else if (bindUserPresent) {
                if (domain.getBindLookupUser().getPassword() != null) {
                    currentDomain.getBindLookupUser().setPassword(domain.getBindLookupUser().getPassword());
                } else {
                    currentDomain.getBindLookupUser().setUser(domain.getBindLookupUser().getUser());
                }
            } else {
                BindLookupUser newUser = new BindLookupUser();
                newUser.setPassword(domain.getBindLookupUser().getPassword());
                newUser.setUser(domain.getBindLookupUser().getUser());
                currentDomain.setBindLookupUser(newUser);
            }
        }
        // Empty lists and null scalars mean "keep the current value", so a field cannot be cleared
        // through this merge.
        if(!domain.getGroupAttributes().isEmpty()){
            currentDomain.setGroupAttributes(domain.getGroupAttributes());
        }
        if(domain.getLdapUrl() != null){
            currentDomain.setLdapUrl(domain.getLdapUrl());
        }
        if(!domain.getRoleMapCollection().isEmpty()){
            currentDomain.setRoleMapCollection(domain.getRoleMapCollection());
        }
        if(domain.getSearchBase() != null){
            currentDomain.setSearchBase(domain.getSearchBase());
        }
        if(domain.getUserAttribute() != null){
            currentDomain.setUserAttribute(domain.getUserAttribute());
        }

        return currentDomain;
    }

    /**
     * Used by addConfiguration to check a request domain against domains accepted earlier in the
     * same request. The reserved name "local" is matched ignoring case and reported under the
     * duplicate-id type. A null id is skipped because ids are generated only after this check.
     */
    default void checkForDuplicateInConfiguration(LdapDomain domain, List<String> existingNames, List<String> existingIds) throws SanModelException {

        if (containsDuplicateName("local", domain.getNames())) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainId, null, "local");
        }

        for (String name : domain.getNames()) {
            if (containsDuplicateName(name, existingNames)) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainName, null, name);
            }
        }
        if (domain.getId() != null && existingIds.contains(domain.getId())) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainId, null, domain.getId());
        }
    }

    /**
     * Loads the saved configuration unmasked and returns it with the domain appended; nothing is
     * written here, so the caller must persist the result.
     */
    default LdapConfiguration addDomainToConfig(LdapDomain ldapDomain) throws SanModelException {

        LdapConfiguration config = loadConfiguration(false);
        config.setVersion(DEFAULT_LDAP_VERSION);

        // The id is generated before the duplicate check, so a generated id is checked against the
        // saved ids as well.
        if(ldapDomain.getId() == null) {
            ldapDomain.generateAndSetID();
        }

        checkForDuplicateDomain(config, ldapDomain);

        // Unlike checkForDuplicateInConfiguration, this reserved-name check is case-sensitive and
        // runs only after the duplicate check.
        if (ldapDomain.getNames().contains("local")) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainName, null, "local");
        }

        config.getLdapDomains().add(ldapDomain);
        return config;
    }

    /**
     * Runs the implementation's testDomain and throws at the first failed stage, in the order
     * connection, authentication, search. A stage left unset counts as passing, so an anonymous
     * domain with no search result does not fail here.
     */
    default void initialDomainTest(LdapDomain domain) throws Exception {
        LdapDomainTestResponse ldapDomainTestResponse = testDomain(domain);
        LdapDomainTestResponseResults testResults = ldapDomainTestResponse.getResult();
        if(testResults.getConnectionTestResult() == LdapDomainTestStatus.failed){
            String message = "Failed connection in configuration test for the domain: " + domain.getNames();
            throw new UserVisibleException(ExceptionTypes.genericConnectionFailed, null, message);
        }
        if(testResults.getAuthenticationTestResult() == LdapDomainTestStatus.failed){
            String message = "Failed to authenticate with bind user in configuration test for the domain: " + domain.getNames();
            throw new UserVisibleException(ExceptionTypes.ldapAuthenticationError, null, message);
        }
        if(testResults.getSearchTestResult() == LdapDomainTestStatus.failed){
            String message = "Failed user search in configuration test for the domain: " + domain.getNames();
            throw new UserVisibleException(ExceptionTypes.ldapInvalidSearchControls, null, message);
        }
    }

    /**
     * Builds a JNDI environment with the Sun LDAP context factory, the domain URL and a 10000 ms
     * connect timeout. With a bind user name, it does a simple bind, then a subtree search.
     * Creating the context marks both connection and authentication ok. Without one, it binds
     * anonymously and only the connection status is set. Audit messages mark initiated, terminated
     * and failed.
     */
    default public LdapDomainTestResponse runDomainTests(LdapDomain domain) {
        final Logger LOG = LoggerFactory.getLogger(LdapConfigChangeService.class);
        LdapDomainTestResponse ldapDomainTestResponse = new LdapDomainTestResponse(domain.getId());
        LdapDomainTestResponseResults results = ldapDomainTestResponse.getResult();
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // do a search with appropriate credentials
        DirContext context = null;
        Hashtable env = new Hashtable(11);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, domain.getLdapUrl());
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        NamingEnumeration searchResults = null;
        sendAuditLogMessage(SSLServerConnection.Action.initiated,domain.getLdapUrl(), null);
        try {
            if (domain.getBindLookupUser() != null && domain.getBindLookupUser().getUser() != null){
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, domain.getBindLookupUser().getUser());
                env.put(Context.SECURITY_CREDENTIALS, domain.getBindLookupUser().getPassword());

                context = new InitialDirContext(env);

                results.setConnectionTestResult(LdapDomainTestStatus.ok);
                results.setAuthenticationTestResult(LdapDomainTestStatus.ok);

                // Matches any entry that has the user attribute at all; userAttribute "uid" gives
                // "(uid=*)". Search passes if at least one entry is found under the search base.
                String query = String.format("(%s=*)", domain.getUserAttribute());
                searchResults = context.search(domain.getSearchBase(), query, controls);
                if (searchResults.hasMoreElements()){
                    results.setSearchTestResult(LdapDomainTestStatus.ok);
                    ldapDomainTestResponse.setResult(results);
                }
                else {
                    results.setSearchTestResult(LdapDomainTestStatus.failed);
                }

            }
            else{
                // no bind user: only check that an anonymous connection can be made
                env.put(Context.SECURITY_AUTHENTICATION, "none");
                context = new InitialDirContext(env);

                results.setConnectionTestResult(LdapDomainTestStatus.ok);
            }
            ldapDomainTestResponse.setResult(results);

            // The context is closed and nulled on success so the finally block neither closes it
            // again nor sends a second terminated message.
            context.close();
            context = null;
            sendAuditLogMessage(SSLServerConnection.Action.terminated, domain.getLdapUrl(), null);

        } catch (CommunicationException ex) {
            LOG.warn("Communication exception while testing LDAP domain", ex);
            String errorMessage = ex.getMessage();
            Throwable cause = ex.getCause();

            if (cause instanceof IOException) {
                errorMessage = cause.getMessage();
            }
            sendAuditLogMessage(SSLServerConnection.Action.failed, domain.getLdapUrl(), errorMessage);

            results.setConnectionTestResult(LdapDomainTestStatus.failed);
            ldapDomainTestResponse.setResult(results);
            return ldapDomainTestResponse;
        } catch (AuthenticationException ex) {
            LOG.warn("Authentication exception while testing LDAP domain", ex);
            results.setConnectionTestResult(LdapDomainTestStatus.ok);
            results.setAuthenticationTestResult(LdapDomainTestStatus.failed);
            ldapDomainTestResponse.setResult(results);
            return ldapDomainTestResponse;
        } catch (NamingException ex) {
            LOG.warn("Naming exception while testing LDAP domain", ex);
            sendAuditLogMessage(SSLServerConnection.Action.failed, domain.getLdapUrl(), ex.getMessage());
            results.setSearchTestResult(LdapDomainTestStatus.failed);
            ldapDomainTestResponse.setResult(results);
            return ldapDomainTestResponse;
        } catch (Exception e) {
            LOG.warn("Exception while testing LDAP domain", e);
            sendAuditLogMessage(SSLServerConnection.Action.failed, domain.getLdapUrl(), e.getMessage());
        } finally {
            if (context != null) {
                try {
                    context.close();
                } catch (Exception ex) {
                    LOG.warn("Exception hit while closing context", ex);
                }
                sendAuditLogMessage(SSLServerConnection.Action.terminated, domain.getLdapUrl(), null);
            }
        }
        return ldapDomainTestResponse;
    }

    /**
     * One response per domain in configuration order, produced by the implementation's testDomain
     * rather than runDomainTests directly.
     */
    default public ArrayList<LdapDomainTestResponse> testDomainsInConfig(LdapConfiguration config) throws Exception{
        ArrayList<LdapDomainTestResponse> results = new ArrayList<>();
        LdapDomainTestResponse result;
        for (LdapDomain domain : config.getLdapDomains()){
            result = testDomain(domain);
            results.add(result);
        }
        return results;
    }


    /**
     * Collects the session's "role" attribute, cast to List<String>, into a map used as a set. It
     * keeps each visible cached endpoint permission when the caller is logged out or holds one of
     * its roles. Example: session ["admin"] and entry roles ["monitor","admin"] keep the entry.
     * The role set is returned alongside.
     */
    default RolesResponse getRolePermissions(HttpServletRequest request, boolean loggedout){
        UserRoles cache = RolePermissionsFactory.getRolePermissionsCache();
        RolesResponse response = new RolesResponse();
        ArrayList<RolePermissionData> rolePermissions = new ArrayList<>();
        HashMap<String, Boolean> roleMap = new HashMap<>();

        if(request != null) {
            HttpSession session = request.getSession();
            if (session != null) {
                Object sessionRoleAttribute = session.getAttribute("role");
                if (sessionRoleAttribute != null) {
                    List<String> roles = (List<String>) sessionRoleAttribute;
                    for (String role : roles) {
                        roleMap.put(role, true);
                    }
                }
            }
        }

        for(RolePermissionData data :cache.getRolePermissions()){
            if(data.isVisible() && (loggedout || hasPermission(roleMap, data.getRoles()))){
                rolePermissions.add(data);
            }
        }
        response.setUserRoles(roleMap.keySet());
        response.setEndpoints(rolePermissions);
        return response;
    }

    /**
     * True as soon as any listed role is held or is "ALL_ACCESS"; an empty roles array gives
     * false.
     */
    default public boolean hasPermission(HashMap<String, Boolean> roleMap, String[] roles){
        for(String role : roles){
            if(roleMap.containsKey(role) || role.equals("ALL_ACCESS")){
                return true;
            }
        }
        return false;

    }

    /**
     * Builds a new configuration from the request's domains alone, not merged with the saved one.
     * For each domain in order, it first runs a live test unless isShadow, then checks for
     * duplicates against earlier domains of this request. It generates a missing id and records
     * the names and id. The first failure throws and aborts the whole request. The request's own
     * list is stored, so generated ids also show up in req. The version is not set here.
     */
    default LdapConfiguration addConfiguration(LdapRequest req, boolean isShadow) throws Exception {
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        LdapConfiguration ldapConfiguration = new LdapConfiguration();

        for(LdapDomain domain : req.getLdapDomains()){

            if(!isShadow){
                initialDomainTest(domain);
            }
            checkForDuplicateInConfiguration(domain, names, ids);

            if(domain.getId() == null) {
                domain.generateAndSetID();
            }

            names.addAll(domain.getNames());
            ids.add(domain.getId());

        }
        ldapConfiguration.setLdapDomains(req.getLdapDomains());
        return ldapConfiguration;
    }

    /**
     * Returns a configuration whose domain list is explicitly null, with only the default version
     * set.
     */
    default LdapConfiguration setupInitializedConfig(){
        LdapConfiguration config = new LdapConfiguration();
        config.setLdapDomains(null);
        config.setVersion(DEFAULT_LDAP_VERSION);
        return config;
    }

    default public void postChangeEvent(String id){
        EventGenerator.generateLdapConfigChangeEvent(id);
    }

    /**
     * Does nothing by default; runDomainTests calls it at each connection stage, so
     * implementations override it to record those events.
     */
    default public void sendAuditLogMessage(SSLServerConnection.Action action, String url, String errorMessage) {}
}
