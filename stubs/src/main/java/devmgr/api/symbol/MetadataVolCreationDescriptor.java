// Stand-in for the vendor library's devmgr.api.symbol.MetadataVolCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MetadataVolCreationDescriptor implements Serializable {
}
