/*
 * Resolves a redundant-power-supply-required entry to the support CRU it names. getData searches
 * the support CRUs in the graph's component bundle for the entry's incorrect-support-CRU
 * reference, which getObjectRef returns, and the object type is support CRU.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;

public class RedundantPsRequiredHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        Serializable ret = null;

        try {
            final ObjectBundle objBundle = dev.getGraph();

            for (final SupportCRU cru : objBundle.getComponentBundle().getSupportCRU()) {
                // The entry's reference is the receiver of equals, so a null reference throws, and
                // the catch turns that into a null result, as it does for any other exception.
                if (ft.getIncorrectSupportCru().equals(cru.getSupportCRURef())) {
                    ret = cru;
                    break;
                }
            }

        } catch (final Exception e) {
            // return null on failure
        }

        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.supportCRU;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getIncorrectSupportCru();
    }
}
