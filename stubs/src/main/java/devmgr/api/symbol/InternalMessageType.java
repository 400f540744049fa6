// Stand-in for the vendor library's devmgr.api.symbol.InternalMessageType: only the members this project calls.
package devmgr.api.symbol;

public enum InternalMessageType {
    auditLog, certificateRevoked, dirServer, localAuthLockout, ocspResponderUnreachable, samlService, symAccess
}
