package com.ni.eseries.aa.devicemgt;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ProvisioningError;
import com.ni.eseries.aa.devicemgt.model.exceptions.ProvisioningErrorCode;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.symbol.CodeModule;
import devmgr.api.symbol.ControllerRedundancyMode;
import devmgr.api.symbol.ExtendedSAData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PremiumFeature;
import devmgr.api.symbol.SecurityType;
import devmgr.api.symbol.VersionDescriptor;
import devmgr.api.symbol.Volume;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for defining shared static helper methods.
 */
public class CommonFunctions {
    // Constants
    private static final String passwordChars =
    "abcdefgijkmnopqrstwxyzABCDEFGHJKLMNPQRSTWXYZ123456789*{}()[]\"'`/^$`|&.,";

    // Private Constructor
    private CommonFunctions() {
    }

    private static final Logger LOG = LoggerFactory.getLogger(CommonFunctions.class);

    /**
     * This method is used to check if a object bundle has a simplex ControllerRedundancyMode.
     *
     * @param bundle A <code>ObjectBundle</code> object with all the feature parameters.
     * @return Whether the configuration is simplex or not.
     */
    public static boolean isSimplexConfiguration(ObjectBundle bundle) {
        return bundle != null
            ? bundle.getSa().getFeatureParameters().getRedundancyMode().equals(ControllerRedundancyMode.simplex)
            : false;
    }

    /**
     * Utility to retry a callable action. The action is tried once and, on failure, retried up to the given number of
     * times with a delay between attempts. An interruption is propagated immediately.
     *
     * @param retries Number of times to retry the action.
     * @param delaySeconds The delay between retries in seconds.
     * @param action The action to be performed.
     * @return The result from the callable.
     * @throws Exception Propagates the underlying exception.
     */
    public static <T> T retry(int retries, int delaySeconds, Callable<T> action) throws Exception {
        for (int i = 0; i <= retries; i++) {
            try {
                return action.call();
            } catch (InterruptedException e) {
                // This is rethrown before the generic catch so that an interrupted action is never
                // retried.
                throw e;
            } catch (Throwable e) {
                if (i < retries) {
                    // The delay is converted to milliseconds in int arithmetic, so 3 seconds
                    // sleeps 3000 ms. There are retries + 1 attempts in all, and retries = 0 means
                    // a single attempt with no sleep.
                    Thread.sleep(1000 * delaySeconds);
                } else {
                    throw e;
                }
            }
        }
        return null; // Should never get here
    }

    /**
     * Utility to retry an operation that fails with arbitrary exceptions. This version provides the
     * attempt count to the action.
     *
     * @param retries Number of times to retry the action.
     * @param delay The duration to sleep between attempts.
     * @param unit The time unit to interpret the delay
     * @param action The action which takes the try count as parameter.
     * @return The result from the action.
     * @throws Exception If the action doesn't complete successfully by retries or due to unhandled exception.
     */
    public static <T> T retry(
            int retries, int delay, TimeUnit unit, Function<Integer, T> action) throws Exception {

        // The loop ends only by returning a result or throwing. The attempt index starts at 0, and
        // with a negative retries value the first failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return action.apply(i);
            } catch (Throwable e) {
                if (i < retries) {
                    // An interruption during this sleep escapes as InterruptedException and ends
                    // the retries.
                    unit.sleep(delay);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Checks FW version of object bundle to determine whether the array is Fremont compatible.
     *
     * @param objectBundle of the array for which compatibility is being checked.
     * @return boolean Whether the firmware version is Fremont compatible.
     */
    public static boolean isFremontCompatible(final ObjectBundle objectBundle) {
        final String firmware = objectBundle.getSa().getSaData().getFwVersion();
        String majorVersion = firmware.replace(".", "");
        if (majorVersion.length() > 4) {
            majorVersion = majorVersion.substring(0, 4);
        }
        return isFremontCompatible(majorVersion);
    }

    /**
     * Checks product version to determine whether the array is Fremont compatible.
     *
     * @param productRevLevel the four digit product revision level of the array for which compatibility is being
     * checked.
     * @return boolean Whether provided product version is Fremont compatible.
     */
    public static boolean isFremontCompatible(final String productRevLevel) {
        Preconditions.checkNotNull(productRevLevel);
        Preconditions.checkArgument(productRevLevel.length() == 4, "The product version string is in the wrong format!");
        // The first digit may be anything, and the remaining three must fall in 783 to 999. For
        // example, "0840" matches, while "0782" and "1170" do not.
        return productRevLevel.matches("[\\d]((78[3-9])|(79[0-9])|([89][\\d]{2}))");
    }

    /**
     * Checks FW version of object bundle to determine whether the array is Lehigh compatible.
     *
     * @param objectBundle of the array for which compatibility is being checked.
     * @return boolean Whether the firmware version is Lehigh compatible.
     */
    public static boolean isLehighCompatible(final ObjectBundle objectBundle) {
        final String firmware = objectBundle.getSa().getSaData().getFwVersion();
        String majorVersion = firmware.replace(".", "");

        if (majorVersion.length() > 4) {
            majorVersion = majorVersion.substring(0, 4);
        }
        return isLehighCompatible(majorVersion);
    }

    /**
     * Checks that the controller firmware is Madrid compatible.
     * @param objectBundle The bundle of the array, may be null.
     * @return Whether the firmware version is Madrid compatible; false if no version is available.
     */
    public static boolean isMadridCompatible(@Nullable ObjectBundle objectBundle) {
        String firmwareVersion = Optional.ofNullable(objectBundle)
            .map(b -> b.getSa())
            .map(sa -> sa.getSaData())
            .map(data -> data.getFwVersion())
            .map(version -> version.replace(".", ""))
            .orElse("");

        return firmwareVersion.matches("[\\d](8[4-9])[\\d]*");
    }

    /**
     * Checks product version to determine whether the array is Lehigh compatible.
     *
     * @param productRevLevel the four digit product revision level of the array for which compatibility is being
     * checked.
     * @return boolean Whether provided product version is Lehigh compatible.
     */
    public static boolean isLehighCompatible(final String productRevLevel) {
        Preconditions.checkNotNull(productRevLevel);
        Preconditions.checkArgument(productRevLevel.length() == 4, "The product version string is in the wrong format!");
        // Only the second and third digits are constrained, to 83 through 89. For example, "0830"
        // matches and "0890" does not.
        return productRevLevel.matches("[\\d](8[3-9])[\\d]");
    }

    /**
     * This method finds out if the array in the configuration is compliant.
     * @param graph The graph which has the array information.
     * @return A simple boolean.
     */
    public static boolean isArrayCompliant(ObjectBundle graph) {
        PremiumFeature[] list = graph.getSa().getPremiumFeatures();
        boolean compliant = true;
        for (PremiumFeature f : list) {
            // The scan stops at the first feature that is either non-compliant or over its limits.
            // An empty feature array counts as compliant.
            if (!f.isIsCompliant() || !f.isIsWithinLimits()) {
                compliant = false;
                break;
            }
        }
        return compliant;
    }

    /**
     * This method is used to extract the code versions from an object bundle.
     *
     * @param bundle {@link ObjectBundle} to scan.
     * @return A array of version descriptors. If no extended code versions are present, the raid and nvsram versions
     * are returned.
     */
    public static VersionDescriptor[] getSaCodeVersionsFromObjectBundle(ObjectBundle bundle) {
        ExtendedSAData extendedSAData = bundle.getSa().getSaData().getExtendedSAData();

        if (extendedSAData != null && extendedSAData.getCodeVersions() != null) {
            return extendedSAData.getCodeVersions();
        }

        // The fallback array always has exactly two entries, with raid at index 0 and nvsram at
        // index 1.
        VersionDescriptor[] versionDescriptors = new VersionDescriptor[2];

        String raidVersion = bundle.getSa().getSaData().getFwVersion();
        versionDescriptors[0] = new VersionDescriptor()
            .setCodeModule(CodeModule.raid)
            .setVersionString(raidVersion);

        String nvsramVersion = bundle.getSa().getSaData().getNvsramVersion();
        versionDescriptors[1] = new VersionDescriptor()
            .setCodeModule(CodeModule.nvsram)
            .setVersionString(nvsramVersion);

        return versionDescriptors;
    }

    /**
     * Generates an arbitrary number of unique names for snapshot repository volumes. The names are unique among
     * themselves as well as against the existing volumes.
     *
     * @param count The desired number of names.
     * @param bundle A current ObjectBundle snapshot.
     * @return A list of names.
     */
    public static List<String> getNewRepositoryNames(int count, ObjectBundle bundle) {
        List<String> repositoryNames = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // Each new name is added to the list before the next call, so the list acts as the
            // exclusion set and no two names in the batch collide. A count of 0 returns an empty
            // list, and a negative count fails when the list is created.
            String name = getNewRepositoryName(bundle, repositoryNames,null);
            repositoryNames.add(name);
        }

        return new ArrayList<>(repositoryNames);
    }

    /**
     * Generates a unique name for a snapshot repository volume based on existing volumes in the object bundle.
     *
     * @param bundle The bundle to use as a reference.
     * @return The new name.
     */
    public static String getNewRepositoryName(ObjectBundle bundle) {
        return getNewRepositoryName(bundle, Collections.emptyList(), null);
    }

    /**
     * Generates a unique name for a snapshot repository volume in the form "basename_0000" based on existing volumes in
     * the object bundle.
     *
     * @param name The basename for the final name.
     * @param bundle The bundle to use as a reference.
     * @return The new name.
     */
    public static String getNewRepositoryName(String name, ObjectBundle bundle) {
        return getNewRepositoryName(bundle, Collections.emptyList(), name);
    }

    /**
     * Generates a unique name for a snapshot repository volume in the form "basename_0000" based on existing volumes in
     * the object bundle.
     *
     * @param bundle The bundle to use as a reference.
     * @param exclusions List of names to exclude.
     * @param name The desired basename.
     * @return The new name.
     */
    public static String getNewRepositoryName(
            ObjectBundle bundle,
            Collection<String> exclusions,
            @Nullable String name) {

        String ret = null;
        Volume[] volumes = bundle.getVolume();
        // Exclusions are merged with the existing volume labels so that names handed out earlier
        // in the same batch count as taken.
        Set<String> volumeNames = new HashSet<>(exclusions);
        String prefix = name == null ? "repos" : name;

        for (Volume v : volumes) {
            volumeNames.add(v.getLabel());
        }

        int size = volumeNames.size();

        // Trying indices 0 through size gives size + 1 distinct candidates against at most size
        // taken names, so at least one candidate is always free. For example, labels "repos_0000",
        // "repos_0001" and "data" give size 3, and "repos_0002" is returned.
        for (Integer i = 0; i <= size; i++) {
            String repoName = String.format("%s_%04d", prefix, i);
            if (!volumeNames.contains(repoName)) {
                ret = repoName;
                break;
            }
        }

        if (ret == null) {
            // Should never get here, but if so return a name
            ret = String.format("repos_%04d", size + 1);
        }

        return ret;
    }

    /**
     * Helper utility to emulate the string to byte array conversion in Santricity code.
     *
     * @param str A string.
     * @return Bytes of the string.
     */
    public static byte[] getBytesfromStringLikeSantricityCodeDoes(String str) {
        int len = 2 * str.length();
        byte[] result = new byte[len];

        for (int i = 0; i < len / 2; i++) {
            int value = str.charAt(i);
            // Each UTF-16 char becomes two bytes with the high byte first, so the result is always
            // twice the string length. For example, 'A' (0x0041) becomes 0x00, 0x41.
            result[2 * i] = (byte) (value >> 8);
            result[2 * i + 1] = (byte) value;
        }

        return result;
    }

    /**
     * This method generates a random string of specified length.
     * @param length The length of the string.
     * @return The random string.
     */
    public static String generateStrongPassword(int length) throws Exception {
        int max = passwordChars.length();
        SecureRandom rand = new SecureRandom();
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently from passwordChars using SecureRandom. A
            // length of 0 gives an empty string.
            b.append(passwordChars.charAt(rand.nextInt(max)));
        }
        return b.toString();
    }

    /**
     * Checks if the string is 'empty', i.e. a repeating string of character '0'.
     * @param ref array service entity reference.
     * @return boolean representing whether the string is empty or not.
     */
    public static boolean isEmptyRef(String ref) {
        if (ref == null || ref.isEmpty()) {
            return true;
        }
        // A reference made only of '0' characters, such as "0000", counts as empty, while "0001"
        // does not.
        return CharMatcher.is('0').matchesAllOf(ref);
    }

    /**
     * This is a utility used for generating an MD5 checksum for a given file.
     * @param fileName Name of the file to use.
     * @return The MD5 checksum as a string with hex values strung together. This will be empty if errors are
     * encountered.
     */
    public static String generateMD5Checksum(String fileName) {
        byte[] checkSumBytes = null;
        String result = "";
        // Create the checksum
        checkSumBytes = createChecksum(fileName);
        // A null digest means reading or hashing failed and was already logged, so callers get an
        // empty string rather than an exception.
        if (checkSumBytes != null) {
            // extract the hex digits into a string
            result = ByteUtils.getHexString(checkSumBytes);
        }
        return result;
    }

    /**
     * Compute the MD5 digest for a file.
     * @param fileName A string with the name of the file.
     * @return The MD5 digest as a byte array, or null on error.
     */
    @SuppressFBWarnings(value = "RISKY_CRYPTO", justification = "07/12/18:Intentional:devuser")
    private static byte[] createChecksum(String fileName) {
        byte[] buffer = new byte[8192];
        MessageDigest complete;
        try (InputStream inputStream = new FileInputStream(fileName)) {
            complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = inputStream.read(buffer);
                // Only bytes actually read are fed to the digest. The loop ends when read returns
                // -1 at end of file.
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return complete.digest();
        } catch (IOException exception) {
            LOG.error("Unable to read the file!", exception);
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Unable to generate MD5 checksum, no such algorithm!", e);
        }

        // This is reached only after an I/O or algorithm error has been logged.
        return null;
    }

    /**
     * Checks if the target security type is compatible with the source security type.
     *
     * @param baseSecurityType the base security type.
     * @param targetSecurityType the target security type.
     * @return true or false.
     */
    public static boolean isSecurityCompatible(SecurityType baseSecurityType, SecurityType targetSecurityType) {
        boolean ret;

        switch (baseSecurityType) {
            case enabled:
                ret = true;
                break;

            case capable:
            case none:
                // When the base is capable or none, every target except enabled is accepted,
                // including a null target. A null base throws a NullPointerException at the
                // switch.
                ret = !SecurityType.enabled.equals(targetSecurityType);
                break;
            default:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Checks if the repo security type is compatible with the base security type.
     *
     * @param base the base security type.
     * @param repo the repo security type.
     * @return boolean value based on compatibility.
     */
    public static boolean isRepoVolSecurityCompatible(SecurityType base, SecurityType repo) {
        boolean isRepoCompatible = false;

        // Accepted pairs are: enabled base with an enabled repo, capable base with an enabled or
        // capable repo, and a none base with any repo. All other pairs are rejected.
        switch (base) {
            case enabled:
                if (SecurityType.enabled.equals(repo)) {
                    isRepoCompatible = true;
                }
                break;

            case capable:
                if (SecurityType.enabled.equals(repo) || SecurityType.capable.equals(repo)) {
                    isRepoCompatible = true;
                }
                break;

            case none:
                isRepoCompatible = true;
                break;
            default:
                isRepoCompatible = false;
                break;
        }

        return isRepoCompatible;
    }

    /**
     * Checks if the application is in the embedded mode.
     *
     * @return True if embedded.
     */
    public static boolean isEmbedded() {
        boolean ret = false;

        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        // With no device manager available, the application is reported as not embedded.
        if (deviceManager != null && deviceManager.isEmbedded()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Gets latest log entries from the specified log type.
     *
     * @param logName The name of the log fetch entries for
     * @param linesToFetch The number of lines to fetch
     * @return A string with the log contents.
     */
    @Deprecated
    public static String getLogEntries(String logName, int linesToFetch) {
        String nl = System.getProperty("line.separator", "\n");
        Object lookup;
        try {
            InitialContext initCtx = new InitialContext();
            // If the lookup fails, the method gives up with an empty string. If the name is bound
            // to null, the user's home directory is used instead.
            lookup = initCtx.lookup("logDirectory");
        } catch (NamingException e) {
            LOG.info("Error getting log directory.", e);
            return "";
        }

        String logDirPath = lookup == null ? System.getProperty("user.home") : lookup.toString();
        File logDir = new File(logDirPath);
        // The log name is used as part of a regex, and the dots match any character. Only
        // single-digit suffixes such as "name.log.3" are picked up, so "name.log.10" is never
        // read.
        String[] logFiles = logDir.list((d, name) -> name.matches(logName + ".log.[0-9]"));
        List<String> logFileList;

        if (logFiles != null) {
            logFileList = new ArrayList<>(Arrays.asList(logFiles));
            // Files are read in name order, and each file is read from its last line backwards.
            Collections.sort(logFileList);

        } else {
            logFileList = Collections.emptyList();
        }

        StringBuilder buffer = new StringBuilder();
        int lineCount = 0;
        for (String logFileName : logFileList) {
            String sourceFilePath = logDirPath + File.separator + logFileName;
            File fin = new File(sourceFilePath);

            try (ReversedLinesFileReader reader = new ReversedLinesFileReader(fin)) {
                String line;
                // The line count is shared across files, so reading stops for good once
                // linesToFetch lines are collected. A value of 0 or less returns an empty string.
                while (((line = reader.readLine()) != null) && lineCount < linesToFetch) {
                    lineCount += 1;
                    buffer.append(line).append(nl);
                }
                if (lineCount >= linesToFetch) {
                    break;
                }
            } catch (Exception e) {
                LOG.info("Error reading log file.", e);
            }
        }
        return buffer.toString();
    }

    /**
     * Generic utility to convert a transfer object to json.
     *
     * @param cfg The config to be converted.
     * @return A json representation of the transfer object.
     */
    public static <T> String jsonify(T cfg) {
        String jsonString = "";
        try {
            // Any serialization failure is logged, and an empty string is returned instead of
            // being thrown.
            jsonString = ObjectMapperFactory.getObjectMapper().writeValueAsString(cfg);
        } catch (Exception e) {
            LOG.warn("Failed to convert configuration to json", e);
        }
        return jsonString;
    }

    /**
     * Checks if the proposed volume count will trip the defined feature limits.
     *
     * @param bundle The bundle to be tested against.
     * @param code The feature code to be checked for.
     * @param valueToCheck The value that is going to be added/removed from the feature.
     */
    public static void checkLimit(ObjectBundle bundle, ProvisioningErrorCode code, int valueToCheck) {
        switch (code) {
            case maxVolumesPerGroupExceeded:
                // The comparison is inclusive, so a value equal to the limit is already rejected.
                // For example, with a maximum of 256, a value of 256 throws and 255 passes.
                if (valueToCheck >= bundle.getSa().getFeatureParameters().getMaxVolumesPerGroup()) {
                    logAndThrowLimitExceededError(code);
                }
                break;
            case maxVolumeCountExceeded:
                if (valueToCheck >= bundle.getSa().getFeatureParameters().getMaxVolumes()) {
                    logAndThrowLimitExceededError(code);
                }
                break;
            // Other codes never throw. They only log a warning, so the check passes silently.
            default:
                LOG.warn("The type specified has not been implemented yet.");
                break;
        }
    }

    private static void logAndThrowLimitExceededError(ProvisioningErrorCode code) {
        ProvisioningError e = new ProvisioningError(
            code, "The allowed limit was exceeded.");
        // Because the error is the last argument with only one placeholder, SLF4J logs it as the
        // exception with its stack trace before it is thrown.
        LOG.error("Limit Exceeded for {}.", code.name(), e);
        throw e;
    }
}
