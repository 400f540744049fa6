// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its password, clock, label, client record and feature-key procedures; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.runtime.ApiUtil;
import devmgr.api.security.EncryptedPasswordFactory;
import devmgr.api.security.SymbolSecurity;
import devmgr.api.symbol.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

final class SecuritySettings {
    private final StandInArray a;

    SecuritySettings(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("setSAPassword", (arg, s) -> {
            a.password = new String(decrypt((EncryptedPassword) arg), StandardCharsets.UTF_16BE);
            return ReturnCode.ok;
        });
        // The call's credential has been checked against the password before it gets here (authenticate).
        a.on("validatePassword", (arg, s) -> ReturnCode.ok);
        a.on("setSAViewPassword", (arg, s) -> {
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            String view = new String(decrypt((EncryptedPassword) arg), StandardCharsets.UTF_16BE);
            SAViewPasswordDigest digest = new SAViewPasswordDigest();
            try {
                digest.setDigest(ApiUtil.opaqueToString(SymbolSecurity.secureMessageDigest(view, salt)));
            } catch (GeneralSecurityException e) {
                throw new Refused(ReturnCode.internalError);
            }
            digest.setSalt(ApiUtil.opaqueToString(salt));
            a.viewPassword = digest;
            return ReturnCode.ok;
        });
        a.on("getSAViewPasswordDigest", (arg, s) -> {
            SAViewPasswordDigestReturned r = new SAViewPasswordDigestReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setViewPasswordDigest(fill(a.viewPassword));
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
        a.on("writeMgmtClientRecords", (arg, s) -> {
            for (MgmtClientRecord r : ((MgmtClientRecordWriteDescriptor) arg).getRecords()) {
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
