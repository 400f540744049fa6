// Stand-in for the vendor library's devmgr.api.symbol.ApplicationAwarenessBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ApplicationAwarenessBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private KeyValueTag[] keyValueTag;
    private KeyValueTagMapping[] keyValueTagMapping;
    private Workload[] workload;

    public KeyValueTag[] getKeyValueTag() {
        return keyValueTag;
    }

    public void setKeyValueTag(KeyValueTag[] keyValueTag) {
        this.keyValueTag = keyValueTag;
    }

    public KeyValueTagMapping[] getKeyValueTagMapping() {
        return keyValueTagMapping;
    }

    public void setKeyValueTagMapping(KeyValueTagMapping[] keyValueTagMapping) {
        this.keyValueTagMapping = keyValueTagMapping;
    }

    public Workload[] getWorkload() {
        return workload;
    }

    public void setWorkload(Workload[] workload) {
        this.workload = workload;
    }
}
