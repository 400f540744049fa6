// Stand-in for the vendor library's devmgr.api.symbolutils.InterfaceUtilities: only the members this project calls.
package devmgr.api.symbolutils;

import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.IoInterface;
import devmgr.api.symbol.Location;
import devmgr.api.symbol.ObjectBundle;

import java.util.ArrayList;
import java.util.List;

public class InterfaceUtilities {
    private InterfaceUtilities() {
    }

    /** The type data of the graph's I/O interfaces on the given side. */
    public static List<IOInterfaceTypeData> getIoInterfaceTypeData(ObjectBundle graph, ChannelType channelType) {
        List<IOInterfaceTypeData> result = new ArrayList<>();
        if (graph != null && graph.getIoInterface() != null) {
            for (IoInterface io : graph.getIoInterface()) {
                if (io.getChannelType() == channelType && io.getIoInterfaceTypeData() != null) {
                    result.add(io.getIoInterfaceTypeData());
                }
            }
        }
        return result;
    }

    /** The ref of the controller an I/O interface sits on (the parent of its location), or null. */
    public static String getControllerForInterface(ObjectBundle graph, String interfaceRef) {
        for (IOInterfaceTypeData data : getIoInterfaceTypeData(graph, ChannelType.hostside)) {
            String controller = controllerOf(data, interfaceRef);
            if (controller != null) {
                return controller;
            }
        }
        for (IOInterfaceTypeData data : getIoInterfaceTypeData(graph, ChannelType.driveside)) {
            String controller = controllerOf(data, interfaceRef);
            if (controller != null) {
                return controller;
            }
        }
        return null;
    }

    private static String controllerOf(IOInterfaceTypeData data, String interfaceRef) {
        String ref;
        Location location;
        switch (data.getInterfaceType()) {
            case fc:
                ref = data.getFibre().getInterfaceRef();
                location = data.getFibre().getPhysicalLocation();
                break;
            case iscsi:
                ref = data.getIscsi().getInterfaceRef();
                location = data.getIscsi().getPhysicalLocation();
                break;
            case sas:
                ref = data.getSas().getInterfaceRef();
                location = data.getSas().getPhysicalLocation();
                break;
            case ib:
                ref = data.getIb().getInterfaceRef();
                location = data.getIb().getPhysicalLocation();
                break;
            default:
                return null;
        }
        if (ref == null || !ref.equals(interfaceRef) || location == null || location.getLocationParent() == null) {
            return null;
        }
        return location.getLocationParent().getControllerRef();
    }
}
