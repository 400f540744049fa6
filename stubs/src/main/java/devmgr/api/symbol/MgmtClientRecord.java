// Stand-in for the vendor library's devmgr.api.symbol.MgmtClientRecord: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MgmtClientRecord implements Serializable {
    private MgmtClientRecordId id;
    private String content;

    public MgmtClientRecordId getId() {
        return id;
    }

    public void setId(MgmtClientRecordId id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
