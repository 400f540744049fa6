/*
 * Manages the proxy's LDAP configuration, which is stored as a JSON file. It loads and saves the
 * configuration, and replaces, edits, deletes and tests domains by id. Every save posts a change
 * event. Methods that modify domains first load with passwords unmasked, so the config they change
 * or save holds real passwords rather than masked ones. replaceDomain returns a masked copy for
 * callers.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ldap.LdapDomainTestResponse;

import devmgr.api.model.ldap.LdapConfiguration;
import devmgr.api.model.ldap.LdapDomain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyLdapConfigChangeService implements LdapConfigChangeService {

  private static final Logger LOG = LoggerFactory.getLogger(ProxyLdapConfigChangeService.class);

  public ProxyLdapConfigChangeService() {
  }


  @Override
  public LdapConfiguration loadConfiguration(final boolean maskPassword) {
    final LdapConfiguration config = getFileConfiguration();
    return getSavedOrDefaultConfig(config, maskPassword);
  }


  @Override
  public void saveConfiguration(final LdapConfiguration config) throws Exception {
    LOG.debug("Saving LDAP configuration on the proxy server");
    moveToJsonFile(config, LOG, true);
    postChangeEvent(null);
    LOG.debug("DONE: Saving LDAP configuration on the proxy server");
  }


  @Override
  public LdapConfiguration replaceDomain(final String id, final LdapDomain domain) throws Exception {
    final LdapConfiguration config = loadConfiguration(false);
    // Every domain with a matching id is swapped for the new one. If none matches, the
    // configuration is saved unchanged and no error is raised.
    config.getLdapDomains().replaceAll(d -> d.getId().equals(id) ? domain : d);
    saveConfiguration(config);
    return loadConfiguration(true);
  }

  @Override
  public LdapDomain editDomain(String id, LdapDomain domain) throws SanModelException{
    // Changes are applied to the loaded domain object, which is returned; this method makes no
    // save call.
    LdapConfiguration config = loadConfiguration(false);
    List<LdapDomain> domains = config.getLdapDomains();
    LdapDomain currentDomain;
    for (Iterator<LdapDomain> i = domains.iterator(); i.hasNext();){
      currentDomain = i.next();
      if(currentDomain.getId().equals(id)){
        // A null id in the request keeps the current id, while a different id is rejected.
        if(domain.getId() != null && !domain.getId().equals(currentDomain.getId())){
          throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incorrectParameter, null, "Cannot update ID on existing domain");
        }
        // An empty names list keeps the current names.
        if (!domain.getNames().isEmpty()) {
          List<String> testList = new ArrayList<>(domain.getNames());
          // The domain's own current names are removed before the duplicate check, so keeping them
          // is not flagged. For example, current [a, b] and request [b, c] leave only [c] to
          // check.
          testList.removeAll(currentDomain.getNames());
          Optional<String> duplicateName = getDuplicateName(config, testList);
          if (duplicateName.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainName, null,
                duplicateName.get());
          }
          currentDomain.setNames(domain.getNames());
        }
        // setupDomain merges the request's other fields into the current domain and supplies the
        // returned object.
        currentDomain = setupDomain(domain, currentDomain);
        return currentDomain;
      }
    }
    String message = "Failed to find LDAP domain that matched the specified ID";
    // Reached only when no domain has the requested id.
    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,
        new Exception(message));
  }

  @Override
  public void handleDomainDelete(String id) throws Exception
  {
    boolean configFound = false;
    LdapConfiguration config = loadConfiguration(false);
    int index = 0;
    List<LdapDomain> domains = config.getLdapDomains();
    // index tracks the position to remove. The loop breaks right after removing, so the iterator
    // is never advanced after the list changes.
    for(Iterator<LdapDomain> i = domains.iterator(); i.hasNext();){
      LdapDomain domain = i.next();
      if(domain.getId().equals(id)){
        domains.remove(index);
        configFound = true;
        break;
      }
      ++index;
    }
    if(configFound){
      config.setLdapDomains(domains);
      saveConfiguration(config);
    } else {
      // No domain had the id, so nothing is saved.
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
  }

  @Override
  public LdapDomainTestResponse testDomain(LdapDomain domain)
  {
    return runDomainTests(domain);
  }
}
