// Stand-in for the vendor library's devmgr.api.model.HostGroup: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Cluster;

/** A host group (cluster); everything it carries comes from the array. */
public class HostGroup extends Cluster {
}
