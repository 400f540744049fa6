/*
 * Builds the handler for a recovery failure type from the class name stored under the type's enum
 * name in the TypeHandlers resource bundle, using the no-argument constructor.
 */
package com.ni.eseries.aa.devicemgt.failures;

import devmgr.api.symbol.RecoveryFailureType;

import java.util.ResourceBundle;

public class FailureTypeHandlersManager {
    public FailureTypeHandlersManager() {
    }
    public BaseFailureHandler getTypeHandler(RecoveryFailureType x) {

        ResourceBundle rb = ResourceBundle.getBundle("com/ni/eseries/aa/devicemgt/failures/TypeHandlers");
        // Sits outside the try, so a type missing from the bundle throws MissingResourceException
        // to the caller.
        final String s = rb.getString(x.name());
        BaseFailureHandler ret =  null;
        try {
            Class cls = Class.forName(s);
            ret = (BaseFailureHandler)cls.newInstance();
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }
    public static void main(final String [] args) {
        RecoveryFailureType [] types = RecoveryFailureType.values();
        // Prints one name=value line per type in the bundle's format, each value being
        // BaseFailureHandler.
        for (RecoveryFailureType x : types )  System.out.println(x.name()+"="+BaseFailureHandler.class.getName());
    }

}
