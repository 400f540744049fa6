// Stand-in for the web server's login service (the host program is not rebuilt): checks a user
// against the users file (usersPropertiesFile) as LocalUserService writes it.
package com.loem.aa.webserver;

import com.loem.aa.webserver.utils.CryptoUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class UsersFileLoginService extends AbstractLoginService {
    private final String usersFile;

    public UsersFileLoginService(String name, String usersFile) {
        setName(name);
        this.usersFile = usersFile;
    }

    /**
     * The file's entry for the user, "credential,role,...", read anew so that changes count; a name
     * in the local realm (admin@local) is that local user's.
     */
    private String entry(String userName) {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        } catch (IOException e) {
            return null;
        }
        return users.getProperty(StringUtils.removeEnd(userName, "@local"));
    }

    @Override
    protected UserPrincipal loadUserInfo(String userName) {
        String entry = entry(userName);
        return entry == null ? null : new UserPrincipal(userName, new Credential() {
            @Override
            public boolean check(Object credentials) {
                return CryptoUtils.isValidPass(entry, credentials);
            }
        });
    }

    @Override
    protected String[] loadRoleInfo(UserPrincipal user) {
        String entry = entry(user.getName());
        return entry == null ? new String[0]
                : Arrays.stream(entry.split(",")).skip(1).map(String::trim).toArray(String[]::new);
    }
}
