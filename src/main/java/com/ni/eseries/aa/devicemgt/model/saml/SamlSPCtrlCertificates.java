/*
 * Groups the SamlSPCertificate entries of one controller under its position. The position is an
 * Integer that may be null, and the list starts empty with no setter. Equality and hashing cover
 * both fields.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The service provider certificates of one controller.
 */
public class SamlSPCtrlCertificates {
    private Integer controllerPosition;
    private List<SamlSPCertificate> certificates = new ArrayList<>();

    /**
     * Leaves the position null; bean-style creation uses this before filling the fields.
     */
    public SamlSPCtrlCertificates() {
    }

    /**
     * The position is stored unchecked, and the certificate list still starts empty.
     */
    public SamlSPCtrlCertificates(Integer controllerPosition) {
        this.controllerPosition = controllerPosition;
    }

    public Integer getControllerPosition() {
        return controllerPosition;
    }

    /**
     * Returns the live list, so certificates are added or removed in place.
     */
    public List<SamlSPCertificate> getCertificates() {
        return certificates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SamlSPCtrlCertificates that = (SamlSPCtrlCertificates) o;
        return Objects.equals(controllerPosition, that.controllerPosition) && Objects.equals(certificates, that.certificates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(controllerPosition, certificates);
    }
}
