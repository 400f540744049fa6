// Stand-in for the vendor library's devmgr.api.symbol.KMSCertificateFileReturn: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KMSCertificateFileReturn implements Serializable {
    private ReturnCode returnCode;
    private String certificateFile;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public String getCertificateFile() {
        return certificateFile;
    }

    public void setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
    }
}
