// Stand-in for the vendor library's devmgr.api.symbol.EncryptedPassword: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class EncryptedPassword implements Serializable {
    private static final long serialVersionUID = 1L;
    private EncryptedPasswordType type;
    private byte[] pkcs5Data;
    private byte[] pkcs5AesData;

    public EncryptedPasswordType getType() {
        return type;
    }

    public void setType(EncryptedPasswordType type) {
        this.type = type;
    }

    public byte[] getPkcs5Data() {
        return pkcs5Data;
    }

    public void setPkcs5Data(byte[] pkcs5Data) {
        this.pkcs5Data = pkcs5Data;
    }

    public byte[] getPkcs5AesData() {
        return pkcs5AesData;
    }

    public void setPkcs5AesData(byte[] pkcs5AesData) {
        this.pkcs5AesData = pkcs5AesData;
    }
}
