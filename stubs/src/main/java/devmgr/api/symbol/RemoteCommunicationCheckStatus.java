// Stand-in for the vendor library's devmgr.api.symbol.RemoteCommunicationCheckStatus: only the members this project calls.
package devmgr.api.symbol;

public enum RemoteCommunicationCheckStatus {
    __UNDEFINED(-1),
    passed(0),
    failed(1);
    public final int value;

    RemoteCommunicationCheckStatus(int value) {
        this.value = value;
    }
}
