// Stand-in for the vendor library's devmgr.api.symbol.KMSCertificateFileInstallDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KMSCertificateFileInstallDescriptor implements Serializable {
    private KMSCertificateFileType kmsCertificateFileType;
    private String kmsCertificateFile;

    public KMSCertificateFileType getKmsCertificateFileType() {
        return kmsCertificateFileType;
    }

    public void setKmsCertificateFileType(KMSCertificateFileType kmsCertificateFileType) {
        this.kmsCertificateFileType = kmsCertificateFileType;
    }

    public String getKmsCertificateFile() {
        return kmsCertificateFile;
    }

    public void setKmsCertificateFile(String kmsCertificateFile) {
        this.kmsCertificateFile = kmsCertificateFile;
    }
}
