// Stand-in for the vendor library's devmgr.api.symbol.InternalMessage: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InternalMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private InternalMessageType messageType;
    private SecurityAuditLogEventDesc auditLogEvent;
    private LocalUserAuthFailLockoutDesc authFailLockoutEvent;
    private CertificateRevokedDesc certificateRevokedEvent;
    private DirectoryServicesStatusDesc dirServerStatus;
    private OCSPResponderUnreachableDesc ocspResponderServerEvent;
    private SamlServiceEventDesc samlServiceEventDesc;
    private SYMbolAccessChangeDesc symbolAccessChangeEvent;

    public InternalMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(InternalMessageType messageType) {
        this.messageType = messageType;
    }

    public SecurityAuditLogEventDesc getAuditLogEvent() {
        return auditLogEvent;
    }

    public void setAuditLogEvent(SecurityAuditLogEventDesc auditLogEvent) {
        this.auditLogEvent = auditLogEvent;
    }

    public LocalUserAuthFailLockoutDesc getAuthFailLockoutEvent() {
        return authFailLockoutEvent;
    }

    public void setAuthFailLockoutEvent(LocalUserAuthFailLockoutDesc authFailLockoutEvent) {
        this.authFailLockoutEvent = authFailLockoutEvent;
    }

    public CertificateRevokedDesc getCertificateRevokedEvent() {
        return certificateRevokedEvent;
    }

    public void setCertificateRevokedEvent(CertificateRevokedDesc certificateRevokedEvent) {
        this.certificateRevokedEvent = certificateRevokedEvent;
    }

    public DirectoryServicesStatusDesc getDirServerStatus() {
        return dirServerStatus;
    }

    public void setDirServerStatus(DirectoryServicesStatusDesc dirServerStatus) {
        this.dirServerStatus = dirServerStatus;
    }

    public OCSPResponderUnreachableDesc getOcspResponderServerEvent() {
        return ocspResponderServerEvent;
    }

    public void setOcspResponderServerEvent(OCSPResponderUnreachableDesc ocspResponderServerEvent) {
        this.ocspResponderServerEvent = ocspResponderServerEvent;
    }

    public SamlServiceEventDesc getSamlServiceEventDesc() {
        return samlServiceEventDesc;
    }

    public void setSamlServiceEventDesc(SamlServiceEventDesc samlServiceEventDesc) {
        this.samlServiceEventDesc = samlServiceEventDesc;
    }

    public SYMbolAccessChangeDesc getSymbolAccessChangeEvent() {
        return symbolAccessChangeEvent;
    }

    public void setSymbolAccessChangeEvent(SYMbolAccessChangeDesc symbolAccessChangeEvent) {
        this.symbolAccessChangeEvent = symbolAccessChangeEvent;
    }
}
