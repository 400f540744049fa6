// Stand-in for the vendor library's devmgr.api.symbol.KMSCertificateFileRetrieveDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KMSCertificateFileRetrieveDescriptor implements Serializable {
    private KMSCertificateFileType kmsCertificateFileType;

    public KMSCertificateFileType getKmsCertificateFileType() {
        return kmsCertificateFileType;
    }

    public void setKmsCertificateFileType(KMSCertificateFileType kmsCertificateFileType) {
        this.kmsCertificateFileType = kmsCertificateFileType;
    }
}
