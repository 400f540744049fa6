// Stand-in for the vendor library's devmgr.api.symbolutils.SYMbolRVMAuthGen: only the members this project calls.
package devmgr.api.symbolutils;

import devmgr.api.rpc.RPCError;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.symbol.SAIdentifier;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticators one array shows another for remote mirroring: an HMAC-SHA256, keyed by the
 * remote array's password, over the remote array's name, its configuration generation and the
 * label or volume the authenticator is for.
 */
public class SYMbolRVMAuthGen {
    private SYMbolRVMAuthGen() {
    }

    /** For a mirror group (label) of the remote array saId. */
    public static byte[] encodeRemoteAuthenticator(ApiDefinition api, SAIdentifier saId, long configGeneration,
            String label, String password) throws RPCError {
        return digest(password, saId.getWorldWideName(), "label", label, Long.toString(configGeneration));
    }

    /** For the remote volume remoteVolumeWwn of the array saId. */
    public static byte[] encodeRemoteAuthenticator(ApiDefinition api, SAIdentifier saId, String password,
            long configGeneration, String remoteVolumeWwn) throws RPCError {
        return digest(password, saId.getWorldWideName(), "volume", remoteVolumeWwn, Long.toString(configGeneration));
    }

    private static byte[] digest(String password, String... parts) throws RPCError {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(String.join("\n", parts).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM, e);
        }
    }
}
