// Stand-in for the vendor library's devmgr.api.symbolutils.SYMbolAuthGenerator: only the members this project calls.
package devmgr.api.symbolutils;

import devmgr.api.rpc.RPCAuthGenerator;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.protocol.RPCAuthType;
import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.ApiUtil;
import devmgr.api.runtime.EncodeException;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.runtime.XdrMessage;
import devmgr.api.security.EncryptedPasswordFactory;
import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;
import devmgr.api.symbol.SYMbolAuthentication;
import devmgr.api.symbol.SYMbolAuthenticationHMAC256;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SYMbol credential of a call. Its data is a SYMbolAuthentication (SYMbolAuthenticationHMAC256
 * on arrays that report symbolAuthHmac256Support) naming the configuration generation, the array
 * and the client address; in the final credential a digest of the whole call message, made with
 * the password and the initial credential in place, follows it. A receiver holding the password
 * checks a call by rebuilding both.
 */
public class SYMbolAuthGenerator implements RPCAuthGenerator {
    private final ApiDefinition api;
    private final InetAddress clientAddress;
    private final SAData saData;
    private String password = "";
    private long configGeneration;

    public SYMbolAuthGenerator(ApiDefinition api, InetAddress clientAddress, SAData saData) {
        this.api = api;
        this.clientAddress = clientAddress;
        this.saData = saData;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setConfigGeneration(long configGeneration) {
        this.configGeneration = configGeneration;
    }

    @Override
    public RPCOpaqueAuth getInitialAuthData() throws RPCError {
        return credential(null);
    }

    @Override
    public RPCOpaqueAuth getFinalAuthData(RPCOpaqueAuth initialAuth, XdrMessage message) throws RPCError {
        byte[] data = message.toByteArray();
        byte[] key = password.getBytes(StandardCharsets.UTF_8);
        try {
            byte[] digest;
            if (initialAuth.getType() == RPCAuthType.AUTH_DIGEST_HMAC256) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "HmacSHA256"));
                digest = mac.doFinal(data);
            } else {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(key);
                digest = sha.digest(data);
            }
            return credential(ApiUtil.opaqueToString(digest));
        } catch (GeneralSecurityException e) {
            throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM, e);
        }
    }

    private RPCOpaqueAuth credential(String digest) throws RPCError {
        boolean hmac = EncryptedPasswordFactory.hasAttribute(saData, SAAttributeID.symbolAuthHmac256Support);
        Object authentication;
        if (hmac) {
            SYMbolAuthenticationHMAC256 a = new SYMbolAuthenticationHMAC256();
            a.setConfigGeneration(configGeneration);
            a.setArrayId(saData.getSaId());
            a.setClientIp(ipVxAddress(clientAddress));
            authentication = a;
        } else {
            SYMbolAuthentication a = new SYMbolAuthentication();
            a.setConfigGeneration(configGeneration);
            a.setArrayId(saData.getSaId());
            a.setClientIp(clientAddress instanceof Inet4Address ? ByteBuffer.wrap(clientAddress.getAddress()).getInt() : 0);
            authentication = a;
        }
        XdrEncoder encoder = new XdrEncoder();
        try {
            encoder.encode(authentication, api.getTypeSpec(authentication.getClass()));
            if (digest != null) {
                encoder.encode(digest, TypeSpec.of(String.class));
            }
        } catch (EncodeException e) {
            throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM, e);
        }
        RPCOpaqueAuth auth = new RPCOpaqueAuth();
        auth.setType(hmac ? RPCAuthType.AUTH_DIGEST_HMAC256 : RPCAuthType.AUTH_DIGEST);
        auth.setInfo(ApiUtil.opaqueToString(encoder.getMessage().toByteArray()));
        return auth;
    }

    private static IpVxAddress ipVxAddress(InetAddress address) {
        IpVxAddress result = new IpVxAddress();
        if (address instanceof Inet4Address) {
            result.setAddressType(IpAddressType.ipv4);
            result.setIpv4Address(address.getHostAddress());
        } else {
            result.setAddressType(IpAddressType.ipv6);
            result.setIpv6Address(address == null ? "" : ApiUtil.opaqueToString(address.getAddress()));
        }
        return result;
    }
}
