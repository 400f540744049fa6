// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its password, clock, label, client record, feature-key, network settings, SNMP, drive-security key and external key manager procedures; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.DriveEx;
import devmgr.api.runtime.ApiUtil;
import devmgr.api.security.EncryptedPasswordFactory;
import devmgr.api.security.SymbolSecurity;
import devmgr.api.symbol.*;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.PKCS10CertificationRequest;

final class SecuritySettings {
    /** Characters in one management client record, as the project writes and reads them. */
    private static final int RECORD_SIZE = 512;
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final StandInArray a;
    /** The drive-security key in force and the one created to replace it: id (hex of its text) and bytes. */
    private String lockKeyId;
    private byte[] lockKey;
    private String newLockKeyId;
    private byte[] newLockKey;
    /** The key pair of the last certificate signing request, and the installed key server certificates. */
    private KeyPair kmsClientKeys;
    private final Map<KMSCertificateFileType, Certificate> kmsCertificates = new EnumMap<>(KMSCertificateFileType.class);

    SecuritySettings(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("setSAPassword", (arg, s) -> {
            a.password = new String(decrypt((EncryptedPassword) arg), StandardCharsets.UTF_16BE);
            return ReturnCode.ok;
        });
        a.on("setSAViewPassword", (arg, s) -> {
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            String view = new String(decrypt((EncryptedPassword) arg), StandardCharsets.UTF_16BE);
            SAViewPasswordDigest digest = new SAViewPasswordDigest();
            try {
                digest.setDigest(view.isEmpty() ? null : ApiUtil.opaqueToString(SymbolSecurity.secureMessageDigest(view, salt)));
            } catch (GeneralSecurityException e) {
                throw new Refused(ReturnCode.internalError);
            }
            digest.setSalt(view.isEmpty() ? null : ApiUtil.opaqueToString(salt));
            a.viewPassword = digest;
            return ReturnCode.ok;
        });
        // Reached only with the right password: authentication refuses any other first.
        a.on("validatePassword", (arg, s) -> ReturnCode.ok);
        a.on("getSAViewPasswordDigest", (arg, s) -> {
            boolean viewSet = a.viewPassword.getDigest() != null && !a.viewPassword.getDigest().isEmpty();
            SAViewPasswordDigestReturned r = new SAViewPasswordDigestReturned();
            r.setReturnCode(a.password.isEmpty() ? ReturnCode.adminPasswordNotSet : viewSet ? ReturnCode.ok : ReturnCode.uninitialized);
            r.setViewPasswordDigest(viewSet ? a.viewPassword : fill(new SAViewPasswordDigest()));
            return r;
        });
        a.on("setSAUserLabel", (arg, s) -> {
            if (arg == null || ((String) arg).trim().isEmpty()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            a.graph.getSa().getSaData().setStorageArrayLabel((String) arg);
            return ReturnCode.ok;
        });
        a.on("setControllerTime", (arg, s) -> {
            a.clockOffsetSeconds = (Long) arg - System.currentTimeMillis() / 1000;
            return ReturnCode.ok;
        });
        a.on("getControllerTime", (arg, s) -> {
            ControllerTime time = new ControllerTime();
            time.setTime(a.now());
            return time;
        });
        a.on("writeMgmtClientRecords", (arg, s) -> {
            MgmtClientRecord[] records = ((MgmtClientRecordWriteDescriptor) arg).getRecords();
            for (MgmtClientRecord r : records) {
                if (r.getContent().length() > RECORD_SIZE) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            }
            // The controller keeps fixed-size records: a shorter content is padded to the record size.
            for (MgmtClientRecord r : records) {
                r.setContent(r.getContent() + "0".repeat(RECORD_SIZE - r.getContent().length()));
                a.clientRecords.put(r.getId().getGroupId() + ":" + r.getId().getRecordNum(), r);
            }
            return ReturnCode.ok;
        });
        a.on("readMgmtClientRecords", (arg, s) -> {
            MgmtClientRecordReadDescriptor d = (MgmtClientRecordReadDescriptor) arg;
            MgmtClientRecordReadResult r = new MgmtClientRecordReadResult();
            r.setRecords(a.clientRecords.values().stream().filter(c -> inRange(c.getId(), d.getRangeBegin(), d.getRangeEnd()))
                    .sorted((a, b) -> Integer.compare(a.getId().getRecordNum(), b.getId().getRecordNum()))
                    .toArray(MgmtClientRecord[]::new));
            r.setRetCode(ReturnCode.ok);
            return r;
        });
        a.on("deleteMgmtClientRecords", (arg, s) -> {
            MgmtClientRecordDeleteDescriptor d = (MgmtClientRecordDeleteDescriptor) arg;
            a.clientRecords.values().removeIf(c -> inRange(c.getId(), d.getRangeBegin(), d.getRangeEnd()));
            return ReturnCode.ok;
        });
        // to check against, so it accepts none.
        Handler noKey = (arg, s) -> {
            throw new Refused(ReturnCode.error);
        };
        a.on("applyBundleKey", noKey);
        a.on("enableFeature", noKey);
        a.on("enableFeatureEvaluation", noKey);
        registerNetwork();
        registerSnmp();
        registerLockKey();
        registerKeyServer();
        for (DriveEx drive : a.graph.getDrive()) {
            drive.getPhysicalLocation().setLocationParent(trayParent(drive.getPhysicalLocation().getTrayRef()));
        }
    }

    /** A drive's location parent: its tray, typed as a tray component. */
    private static ObjectReference trayParent(String trayRef) {
        ObjectReference.TypedReference typed = new ObjectReference.TypedReference();
        typed.setComponentType(ComponentType.tray);
        typed.setSymbolRef(trayRef);
        ObjectReference parent = new ObjectReference();
        parent.setRefType(ObjectReferenceType.generic);
        parent.setSymbolRef(trayRef);
        parent.setTypedReference(typed);
        return parent;
    }

    // ---------------------------------------------------------------- controller network settings

    private void registerNetwork() {
        a.on("setControllerProperties", (arg, s) -> {
            ControllerPropertiesUpdateDescriptor d = (ControllerPropertiesUpdateDescriptor) arg;
            Controller controller = a.find(d.getController(), Controller.class);
            ControllerChangeableProperties p = d.getSettings();
            String gateway = only(p.getIpv4DefaultRouterAddress());
            if (gateway != null && !gateway.isEmpty()) {
                ipv4(gateway);
            }
            IpV6AddressData router = only(p.getIpv6DefaultRouterAddress());
            if (router != null) {
                ipv6(router.getAddress());
            }
            DnsAcquisitionDescriptor dns = only(p.getDnsAcquisitionProperties());
            if (dns != null) {
                dns.setDnsServers(dns.getDnsServers() == null ? new IpVxAddress[0] : dns.getDnsServers());
                for (IpVxAddress server : dns.getDnsServers()) {
                    address(server);
                }
            }
            NtpAcquisitionDescriptor ntp = only(p.getNtpAcquisitionProperties());
            if (ntp != null) {
                ntp.setNtpServers(ntp.getNtpServers() == null ? new NetworkAddress[0] : ntp.getNtpServers());
                for (NetworkAddress server : ntp.getNtpServers()) {
                    address(server);
                }
            }
            ControllerNetworkSettings settings = controller.getNetworkSettings();
            boolean given = applyChanges(p, settings);
            if (dns != null) {
                settings.setDnsProperties(dns);
            }
            if (ntp != null) {
                settings.setNtpProperties(ntp);
            }
            if (!given && dns == null && ntp == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            return ReturnCode.ok;
        });
        a.on("setEthernetInterfaceProperties", (arg, s) -> {
            EthernetInterfacePropertiesUpdateDescriptor d = (EthernetInterfacePropertiesUpdateDescriptor) arg;
            EthernetInterface ethernet = a.find(d.getEthernetInterface(), EthernetInterface.class);
            EthernetInterfaceChangeableProperties p = d.getSettings();
            String address = only(p.getIpv4Address());
            int ip = address == null ? ethernet.getIp() : ipv4(address);
            String mask = only(p.getIpv4SubnetMask());
            if (mask != null) {
                ipv4(mask);
            }
            for (IpV6AddressData[] v6 : Arrays.asList(p.getIpv6LocalAddress(), p.getIpv6PortStaticRoutableAddress())) {
                IpV6AddressData data = only(v6);
                if (data != null) {
                    ipv6(data.getAddress());
                }
            }
            if (!applyChanges(p, ethernet)) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            ethernet.setIp(ip);
            return ReturnCode.ok;
        });
    }

    /** The one value of a property that is changed, or null when the property is left as it is. */
    private static <T> T only(T[] values) throws Refused {
        if (values == null || values.length == 0) {
            return null;
        } else if (values.length > 1 || values[0] == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return values[0];
    }

    /**
     * Sets each field of target to the one element of the same-named array of changes (an empty
     * array leaves it as it is): whether any was set.
     */
    private static boolean applyChanges(Object changes, Object target) throws Refused {
        boolean set = false;
        for (Field change : fields(changes.getClass())) {
            Object values = read(changes, change);
            if (values == null || !values.getClass().isArray() || Array.getLength(values) == 0) {
                continue;
            } else if (Array.getLength(values) > 1) {
                throw new Refused(ReturnCode.illegalParam);
            }
            for (Field f : fields(target.getClass())) {
                if (f.getName().equals(change.getName())) {
                    set(target, f, Array.get(values, 0));
                    set = true;
                }
            }
        }
        return set;
    }

    /** A dotted IPv4 address as the int the array reports. */
    private static int ipv4(String address) throws Refused {
        String[] parts = address == null ? new String[0] : address.split("\\.", -1);
        if (parts.length != 4) {
            throw new Refused(ReturnCode.illegalParam);
        }
        int ip = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                throw new Refused(ReturnCode.illegalParam);
            }
            ip = ip << 8 | Integer.parseInt(part);
        }
        return ip;
    }

    /** An IPv6 address given as 32 hex digits or in colon form. */
    private static InetAddress ipv6(String address) throws Refused {
        try {
            if (address != null && address.matches("[0-9A-Fa-f]{32}")) {
                return InetAddress.getByAddress(ApiUtil.stringToOpaque(address));
            } else if (address != null && address.contains(":")) {
                return InetAddress.getByName(address);
            }
        } catch (UnknownHostException e) {
            // refused below
        }
        throw new Refused(ReturnCode.illegalParam);
    }

    private static InetAddress address(IpVxAddress address) throws Refused {
        if (address != null && address.getAddressType() == IpAddressType.ipv4) {
            try {
                return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ipv4(address.getIpv4Address())).array());
            } catch (UnknownHostException e) {
                throw new Refused(ReturnCode.illegalParam);
            }
        } else if (address != null && address.getAddressType() == IpAddressType.ipv6) {
            return ipv6(address.getIpv6Address());
        }
        throw new Refused(ReturnCode.illegalParam);
    }

    private static InetAddress address(NetworkAddress address) throws Refused {
        if (address == null || address.getAddrType() != NetworkAddressType.ipvx) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return address(address.getIpvxAddress());
    }

    // ---------------------------------------------------------------- SNMP

    private void registerSnmp() {
        a.on("setSNMPSystemVariables", (arg, s) -> {
            SNMPSystemVariableValue[] values = ((SNMPSystemVariablesUpdateDescriptor) arg).getNewValues();
            SNMPSystemVariables current = a.graph.getSnmpBundle().getSystemVariables();
            String[] variables = {current.getSysName(), current.getSysLocation(), current.getSysContact()};
            for (SNMPSystemVariableValue value : values) {
                String text = value.getVariable() == SNMPSystemVariableID.sysname ? value.getNewSysName()
                        : value.getVariable() == SNMPSystemVariableID.syslocation ? value.getNewSysLocation() : value.getNewSysContact();
                if (text == null) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                variables[value.getVariable().ordinal()] = text;
            }
            if (values.length == 0) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            current.setSysName(variables[0]);
            current.setSysLocation(variables[1]);
            current.setSysContact(variables[2]);
            return ReturnCode.ok;
        });
        a.on("addSNMPCommunity", (arg, s) -> {
            SNMPAgentBundle snmp = a.graph.getSnmpBundle();
            SNMPCommunity[] communities = snmp.getCommunity();
            List<String> refs = new ArrayList<>();
            for (SNMPCommunityAddDescriptor d : ((SNMPCommunityAddDescriptorList) arg).getCommunityAddDescriptor()) {
                String name = d.getCommunityName();
                if (name == null || name.trim().isEmpty() || d.getCommunityPermissions() == null
                        || Arrays.stream(communities).anyMatch(c -> c.getCommunityName().equals(name))) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                SNMPCommunity community = new SNMPCommunity();
                community.setCommunityRef(a.newRef(0x60));
                community.setCommunityName(name);
                community.setCommunityPermissions(d.getCommunityPermissions());
                communities = append(communities, community);
                refs.add(community.getCommunityRef());
            }
            snmp.setCommunity(communities);
            return refList(refs);
        });
        a.on("removeSNMPCommunity", (arg, s) -> {
            SNMPAgentBundle snmp = a.graph.getSnmpBundle();
            List<String> refs = Arrays.asList(((SNMPCommunityRefList) arg).getCommunityRef());
            for (String ref : refs) {
                a.find(ref, SNMPCommunity.class);
            }
            snmp.setCommunity(keep(snmp.getCommunity(), c -> !refs.contains(c.getCommunityRef())));
            snmp.setTrapDestination(keep(snmp.getTrapDestination(), t -> !refs.contains(t.getCommunityRef())));
            return ReturnCode.ok;
        });
        a.on("addSNMPTrapDestination", (arg, s) -> {
            SNMPAgentBundle snmp = a.graph.getSnmpBundle();
            SNMPTrapDestination[] destinations = snmp.getTrapDestination();
            List<String> refs = new ArrayList<>();
            for (SNMPTrapDestinationAddDescriptor d : ((SNMPTrapDestinationAddDescriptorList) arg).getTrapDestinationAddDescriptor()) {
                a.find(d.getCommunityRef(), SNMPCommunity.class);
                InetAddress receiver = address(d.getTrapReceiverIpAddress());
                for (SNMPTrapDestination t : destinations) {
                    if (t.getCommunityRef().equals(d.getCommunityRef()) && address(t.getTrapReceiverIpAddress()).equals(receiver)) {
                        throw new Refused(ReturnCode.illegalParam);
                    }
                }
                SNMPTrapDestination destination = new SNMPTrapDestination();
                destination.setTrapDestinationRef(a.newRef(0x61));
                destination.setCommunityRef(d.getCommunityRef());
                destination.setTrapReceiverIpAddress(d.getTrapReceiverIpAddress());
                destination.setSendAuthenticationFailureTraps(d.isSendAuthenticationFailureTraps());
                destinations = append(destinations, destination);
                refs.add(destination.getTrapDestinationRef());
            }
            snmp.setTrapDestination(destinations);
            return refList(refs);
        });
        // The stand-in sends no SNMP traps, so it cannot test a destination.
        a.on("testSNMPTrapDestination", (arg, s) -> {
            throw new Refused(ReturnCode.invalidRequest);
        });
    }

    private static ReturnCodeWithRefList refList(List<String> refs) {
        ReturnCodeWithRefList r = new ReturnCodeWithRefList();
        r.setReturnCode(ReturnCode.ok);
        r.setRefList(refs.toArray(new String[0]));
        return r;
    }

    // ---------------------------------------------------------------- drive-security key

    private void registerLockKey() {
        a.on("createLockKey", (arg, s) -> {
            KeyIDInfo info = (KeyIDInfo) arg;
            String passPhrase = passPhrase(info.getPassPhrase());
            String id = info.getLockKeyID() == null || info.getLockKeyID().isEmpty() ? newKeyId() : info.getLockKeyID();
            if (ApiUtil.stringToOpaque(id) == null) {
                throw new Refused(ReturnCode.illegalParam);
            }
            newLockKey = newKey();
            newLockKeyId = id.toLowerCase();
            return wrapped(newLockKeyId, newLockKey, passPhrase);
        });
        // Puts the created key in force.
        a.on("setLockKey", (arg, s) -> {
            if (newLockKey == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            inForce(newLockKeyId, newLockKey);
            newLockKey = null;
            return ReturnCode.ok;
        });
        a.on("exportLockKey", (arg, s) -> {
            String passPhrase = passPhrase((String) arg);
            if (lockKey == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            return wrapped(lockKeyId, lockKey, passPhrase);
        });
        a.on("validateLockKey", (arg, s) -> {
            byte[] key = unwrap((LockKeyBlob) arg);
            if (lockKey == null || !MessageDigest.isEqual(key, lockKey)) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ReturnCode.ok;
        });
        // An imported key (one this array wrapped) becomes known to the array beside its own.
        a.on("importLockKey", (arg, s) -> {
            unwrap((LockKeyBlob) arg);
            String id = ((LockKeyBlob) arg).getLockKey().getLockKeyID().toLowerCase();
            if (Arrays.stream(a.graph.getLockKeyIDs()).noneMatch(k -> k.getLockKeyID().equals(id))) {
                LockKeyID known = new LockKeyID();
                known.setLockKeyIDRef(a.newRef(0x62));
                known.setLockKeyID(id);
                a.graph.setLockKeyIDs(append(a.graph.getLockKeyIDs(), known));
            }
            return ReturnCode.ok;
        });
    }

    private static String newKeyId() {
        return ApiUtil.opaqueToString(("StandIn-" + Long.toHexString(RANDOM.nextLong())).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] newKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    /** Makes the key the array's security key, the one key id it knows. */
    private void inForce(String id, byte[] key) {
        lockKeyId = id;
        lockKey = key;
        LockKeyID known = new LockKeyID();
        known.setLockKeyIDRef(a.newRef(0x62));
        known.setLockKeyID(lockKeyId);
        a.graph.setLockKeyIDs(new LockKeyID[] {known});
        a.graph.getSa().setSecurityLockKey(true);
    }

    /** The pass phrase the client encrypted under the array password; an empty one is refused. */
    private String passPhrase(String encrypted) throws Refused {
        byte[] sealed = ApiUtil.stringToOpaque(encrypted);
        try {
            String passPhrase = sealed == null ? "" : SymbolSecurity.decryptFDEPassPhrase(sealed, a.password, a.graph.getSa().getSaData().getSaId());
            if (passPhrase.isEmpty()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return passPhrase;
        } catch (GeneralSecurityException e) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

    /** The key wrapped under the pass phrase: its id and its bytes, sealed with the array's own identity. */
    private WrappedLockKeyReturn wrapped(String id, byte[] bytes, String passPhrase) throws Refused {
        WrappedLockKey key = new WrappedLockKey();
        key.setLockKeyID(id);
        try {
            key.setWrappedLockKey(ApiUtil.opaqueToString(SymbolSecurity.encryptFDEPassPhrase(
                    id + ":" + ApiUtil.opaqueToString(bytes), passPhrase, a.graph.getSa().getSaData().getSaId())));
        } catch (GeneralSecurityException e) {
            throw new Refused(ReturnCode.internalError);
        }
        WrappedLockKeyReturn r = new WrappedLockKeyReturn();
        r.setReturnCode(ReturnCode.ok);
        r.setLockKey(key);
        return r;
    }

    /** The key bytes of a blob this array wrapped, opened with its pass phrase; anything else is refused. */
    private byte[] unwrap(LockKeyBlob blob) throws Refused {
        String passPhrase = passPhrase(blob.getPassPhrase());
        byte[] sealed = ApiUtil.stringToOpaque(blob.getLockKey().getWrappedLockKey());
        try {
            String[] opened = sealed == null ? new String[0]
                    : SymbolSecurity.decryptFDEPassPhrase(sealed, passPhrase, a.graph.getSa().getSaData().getSaId()).split(":");
            if (opened.length != 2 || !opened[0].equalsIgnoreCase(blob.getLockKey().getLockKeyID())) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ApiUtil.stringToOpaque(opened[1]);
        } catch (GeneralSecurityException e) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

    // ---------------------------------------------------------------- external key manager

    private void registerKeyServer() {
        a.on("setExternalKMSParameters", (arg, s) -> {
            ExternalKMSEndpoint endpoint = ((ExternalKMSParametersSetDescriptor) arg).getKmsEndpoint();
            address(endpoint.getKmsAddress());
            if (endpoint.getKmsPort() < 1 || endpoint.getKmsPort() > 65535) {
                throw new Refused(ReturnCode.illegalParam);
            }
            a.graph.getSa().getEmbeddedExternalKMSInformation().setKmsEndpoint(endpoint);
            return ReturnCode.ok;
        });
        a.on("generateCertificateSigningRequest", (arg, s) -> {
            KMSClientCSRDescriptor d = (KMSClientCSRDescriptor) arg;
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            rdn(subject, BCStyle.CN, d.getCommonName());
            rdn(subject, BCStyle.O, d.getOrganizationName());
            rdn(subject, BCStyle.OU, d.getOrganizationalUnitName());
            rdn(subject, BCStyle.L, d.getLocalityName());
            rdn(subject, BCStyle.ST, d.getStateProvinceName());
            rdn(subject, BCStyle.C, d.getCountryName());
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keys = generator.generateKeyPair();
                byte[] csr = new PKCS10CertificationRequest("SHA256withRSA", new X500Principal(subject.build().getEncoded()),
                        keys.getPublic(), null, keys.getPrivate(), null).getEncoded();
                kmsClientKeys = keys;
                String pem = "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(csr)
                        + "\n-----END CERTIFICATE REQUEST-----\n";
                return certificateFile(pem);
            } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
                throw new Refused(ReturnCode.illegalParam);
            }
        });
        a.on("installKMSCertificateFile", (arg, s) -> {
            KMSCertificateFileInstallDescriptor d = (KMSCertificateFileInstallDescriptor) arg;
            byte[] file = ApiUtil.stringToOpaque(d.getKmsCertificateFile());
            try {
                kmsCertificates.put(d.getKmsCertificateFileType(),
                        CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(file)));
            } catch (GeneralSecurityException e) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ReturnCode.ok;
        });
        a.on("retrieveKMSCertificateFile", (arg, s) -> {
            Certificate certificate = kmsCertificates.get(((KMSCertificateFileRetrieveDescriptor) arg).getKmsCertificateFileType());
            if (certificate == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            try {
                return certificateFile("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'})
                        .encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n");
            } catch (GeneralSecurityException e) {
                throw new Refused(ReturnCode.internalError);
            }
        });
        a.on("removeInstalledKMSCertificateFiles", (arg, s) -> {
            if (kmsCertificates.remove((KMSCertificateFileType) arg) == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            return ReturnCode.ok;
        });
        a.on("verifyExternalKMSCommunication", (arg, s) -> {
            reachKeyServer();
            return ReturnCode.ok;
        });
        // The key server must answer; the new key then comes under its management, wrapped under the pass phrase.
        a.on("enableExternalKMS", (arg, s) -> {
            String passPhrase = passPhrase((String) arg);
            if (a.graph.getSa().isSecurityExternalKmsEnable()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            reachKeyServer();
            inForce(newKeyId(), newKey());
            a.graph.getSa().setSecurityExternalKmsEnable(true);
            return wrapped(lockKeyId, lockKey, passPhrase);
        });
        // A new key from the key server, in force in place of the one before.
        a.on("externalKMSReKey", (arg, s) -> {
            String passPhrase = passPhrase((String) arg);
            if (!a.graph.getSa().isSecurityExternalKmsEnable()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            reachKeyServer();
            inForce(newKeyId(), newKey());
            return wrapped(lockKeyId, lockKey, passPhrase);
        });
        // Back to internal key management, with a new key of the array's own.
        a.on("disableExternalKMS", (arg, s) -> {
            String passPhrase = passPhrase((String) arg);
            if (!a.graph.getSa().isSecurityExternalKmsEnable()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            inForce(newKeyId(), newKey());
            a.graph.getSa().setSecurityExternalKmsEnable(false);
            return wrapped(lockKeyId, lockKey, passPhrase);
        });
    }

    /**
     * Opens TLS to the configured key server, trusting the installed server certificate and
     * presenting the client certificate (with the key of the signing request) when installed.
     */
    private void reachKeyServer() throws Refused {
        ExternalKMSEndpoint endpoint = a.graph.getSa().getEmbeddedExternalKMSInformation().getKmsEndpoint();
        Certificate server = kmsCertificates.get(KMSCertificateFileType.serverCertificate);
        Certificate client = kmsCertificates.get(KMSCertificateFileType.clientCertificate);
        if (endpoint.getKmsPort() == 0 || server == null) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        InetAddress host = address(endpoint.getKmsAddress());
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("server", server);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            if (client != null && kmsClientKeys != null) {
                store.setKeyEntry("client", kmsClientKeys.getPrivate(), STORE_PASSWORD, new Certificate[] {client});
            }
            keys.init(store, STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket()) {
                socket.connect(new InetSocketAddress(host, endpoint.getKmsPort()), 3000);
                socket.setSoTimeout(3000);
                // Only the TLS handshake is carried out, and no key-management request goes over
                // the connection. Any server that completes a handshake under the installed server
                // certificate therefore passes verification, and the enable and re-key steps.
                socket.startHandshake();
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new Refused(ReturnCode.error);
        }
    }

    private static void rdn(X500NameBuilder subject, ASN1ObjectIdentifier type, String hex) throws Refused {
        byte[] value = ApiUtil.stringToOpaque(hex);
        if (value == null) {
            throw new Refused(ReturnCode.illegalParam);
        } else if (value.length > 0) {
            subject.addRDN(type, new String(value, StandardCharsets.UTF_8));
        }
    }

    private static KMSCertificateFileReturn certificateFile(String text) {
        KMSCertificateFileReturn r = new KMSCertificateFileReturn();
        r.setReturnCode(ReturnCode.ok);
        r.setCertificateFile(ApiUtil.opaqueToString(text.getBytes(StandardCharsets.UTF_8)));
        return r;
    }

    private static boolean inRange(MgmtClientRecordId id, MgmtClientRecordId begin, MgmtClientRecordId end) {
        return id.getGroupId() == begin.getGroupId() && id.getRecordNum() >= begin.getRecordNum()
                && id.getRecordNum() <= end.getRecordNum();
    }

    private byte[] decrypt(EncryptedPassword encrypted) throws Refused {
        try {
            return EncryptedPasswordFactory.decryptPassword(encrypted, a.password.getBytes(StandardCharsets.UTF_16BE));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

}
