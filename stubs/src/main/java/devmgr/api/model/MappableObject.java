// Stand-in for the vendor library's devmgr.api.model.MappableObject: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.LUNMapping;

import java.util.List;

/** An object that can be mapped to hosts as a LUN. */
public interface MappableObject extends Identifiable, Named {
    ObjectType getObjectType();

    String getWwn();

    String getCurrentControllerId();

    void setMappings(List<LUNMapping> mappings);
}
