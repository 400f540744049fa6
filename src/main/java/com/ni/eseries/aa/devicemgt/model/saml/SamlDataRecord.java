/*
 * Pairs a SamlConfiguration with one SamlSPCtrlCertificates entry per controller, as the unit that
 * is stored. The configuration may be null, and equality and hashing accept that through Objects.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What is kept of SAML, in the JSON file and the management client record: the configuration and
 * the service provider certificates of each controller.
 */
public class SamlDataRecord {
    /**
     * Stays null until set, and no default is created here.
     */
    private SamlConfiguration samlConfiguration;
    private List<SamlSPCtrlCertificates> spCertificates = new ArrayList<>();

    public SamlConfiguration getSamlConfiguration() {
        return samlConfiguration;
    }

    public void setSamlConfiguration(SamlConfiguration samlConfiguration) {
        this.samlConfiguration = samlConfiguration;
    }

    /**
     * Returns the live list, which has no setter, so entries are added in place.
     */
    public List<SamlSPCtrlCertificates> getSpCertificates() {
        return spCertificates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SamlDataRecord that = (SamlDataRecord) o;
        // Both parts must match, including the order of the certificate entries.
        return Objects.equals(samlConfiguration, that.samlConfiguration) && Objects.equals(spCertificates, that.spCertificates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(samlConfiguration, spCertificates);
    }
}
