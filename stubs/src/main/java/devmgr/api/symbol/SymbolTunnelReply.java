// Stand-in for the vendor library's devmgr.api.symbol.SymbolTunnelReply: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Mutable holder for reply status, headers, body bytes and a last-response flag; arrays are stored
 * and returned as given.
 */
public class SymbolTunnelReply implements Serializable {
    private ReturnCode retCode;
    private int httpStatusCode;
    private TunnelKeyValue[] httpHeaderList;
    private byte[] bodyData;
    private boolean lastResponse;

    public ReturnCode getRetCode() {
        return retCode;
    }

    public void setRetCode(ReturnCode retCode) {
        this.retCode = retCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public TunnelKeyValue[] getHttpHeaderList() {
        return httpHeaderList;
    }

    public void setHttpHeaderList(TunnelKeyValue[] httpHeaderList) {
        this.httpHeaderList = httpHeaderList;
    }

    public byte[] getBodyData() {
        return bodyData;
    }

    public void setBodyData(byte[] bodyData) {
        this.bodyData = bodyData;
    }

    public boolean isLastResponse() {
        return lastResponse;
    }

    public void setLastResponse(boolean lastResponse) {
        this.lastResponse = lastResponse;
    }
}
