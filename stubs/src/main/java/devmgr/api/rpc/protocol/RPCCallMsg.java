// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCCallMsg: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

public class RPCCallMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private int rpcVersion;
    private int programNo;
    private int versionNo;
    private int procedure;
    private RPCOpaqueAuth credential;
    private RPCOpaqueAuth verifier;

    public int getRpcVersion() {
        return rpcVersion;
    }

    public void setRpcVersion(int rpcVersion) {
        this.rpcVersion = rpcVersion;
    }

    public int getProgramNo() {
        return programNo;
    }

    public void setProgramNo(int programNo) {
        this.programNo = programNo;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public int getProcedure() {
        return procedure;
    }

    public void setProcedure(int procedure) {
        this.procedure = procedure;
    }

    public RPCOpaqueAuth getCredential() {
        return credential;
    }

    public void setCredential(RPCOpaqueAuth credential) {
        this.credential = credential;
    }

    public RPCOpaqueAuth getVerifier() {
        return verifier;
    }

    public void setVerifier(RPCOpaqueAuth verifier) {
        this.verifier = verifier;
    }
}
