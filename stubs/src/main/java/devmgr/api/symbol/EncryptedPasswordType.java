// Stand-in for the vendor library's devmgr.api.symbol.EncryptedPasswordType: only the members this project calls.
package devmgr.api.symbol;

public enum EncryptedPasswordType {
    pkcs5, pkcs5Aes
}
