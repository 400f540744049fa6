// Stand-in for the vendor library's devmgr.api.symbol.SymbolTunnelRequest: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Mutable holder for a tunnelled HTTP request: URL, method, headers, body, caller identity and
 * roles, plus a context id, sequence number and last-call flag; arrays are kept by reference, not
 * copied.
 */
public class SymbolTunnelRequest implements Serializable {
    private String url;
    private String method;
    private TunnelKeyValue[] httpHeaderList;
    private long contextId;
    private IpVxAddress clientAddress;
    private String[] roleList;
    private String user;
    private int sequenceNumber;
    private boolean lastCall;
    private byte[] bodyData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public TunnelKeyValue[] getHttpHeaderList() {
        return httpHeaderList;
    }

    public void setHttpHeaderList(TunnelKeyValue[] httpHeaderList) {
        this.httpHeaderList = httpHeaderList;
    }

    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public IpVxAddress getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(IpVxAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    public String[] getRoleList() {
        return roleList;
    }

    public void setRoleList(String[] roleList) {
        this.roleList = roleList;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isLastCall() {
        return lastCall;
    }

    public void setLastCall(boolean lastCall) {
        this.lastCall = lastCall;
    }

    public byte[] getBodyData() {
        return bodyData;
    }

    public void setBodyData(byte[] bodyData) {
        this.bodyData = bodyData;
    }
}
