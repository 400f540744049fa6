// Stand-in for the vendor library's devmgr.api.symbol.KMSCertificateFileType: only the members this project calls.
package devmgr.api.symbol;

public enum KMSCertificateFileType {
    clientCertificate,
    serverCertificate
}
