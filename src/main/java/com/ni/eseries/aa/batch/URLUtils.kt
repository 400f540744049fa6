/*
 * Checks batch request URLs against a whitelist loaded from a classpath properties file and builds
 * per-controller URLs for a device. Each property key is a URL template whose {placeholder} parts
 * become ".*" before it is compiled into a regex, and each value names a Dispatch type. The
 * entries live in one shared list that object initialisation fills, and that clear, reload and
 * processValue change. Validation, dispatch lookup and getResourceMatchUrl all share one matcher:
 * the query string is dropped and the first entry whose regex matches the whole path is used.
 */
package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import com.ni.eseries.aa.devicemgt.connection.ManagedPath.ControllerAlias
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import org.slf4j.LoggerFactory
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Optional
import java.util.Properties
import java.util.regex.Pattern

/**
 * This checks URLs sent to the batch system against a white list.
 */
object URLUtils {

    private const val propertyPath = "resources/batch-whitelist.properties"
    /**
     * Each entry holds the compiled template regex, its dispatch type, and the template key with
     * the devmgr prefixes removed.
     */
    private val urlMatchers : MutableList<Triple<Pattern,Dispatch,String>> = ArrayList()
    /**
     * Matches one placeholder: braces around word characters or hyphens, such as {system-id}.
     */
    private val templateMatcher = Pattern.compile("(\\{[\\w-]+\\})")
    private val logger = LoggerFactory.getLogger(javaClass)
    init {
        loadWhiteList(propertyPath)
    }
    /**
     * Validates that the URL matches a white list.
     *
     * @param url      The URL to test.
     *
     * @return the dispatch type of the matching white list entry
     *
     * @throws BatchServiceException indicates the URL was not allowed on this system.
     */
    @JvmStatic
    fun urlValidator(url: String): Dispatch {
        val dispatch = chkWhiteList(url)
        // Dispatch.none means no entry matched or the entry had an unknown dispatch name; internal
        // entries are also refused here.
        if (dispatch == Dispatch.none || dispatch == Dispatch.internal) {
            throw BatchServiceException("URL does not match white list: $url", ExceptionTypes.batchBadUrl, url)
        }
        //Check that the URL can be used to make a request.
        var newUrl = url.trim()
        newUrl = "https://localhost" + if (newUrl.startsWith('/')) {
            newUrl
        } else {
            "/" + newUrl
        }
        try {
            //Just want to see that this is a well-formed URL...
            URL(newUrl)
        } catch (e: MalformedURLException) {
            logger.info("Badly formed URL: " + newUrl, e)
            throw BatchServiceException("Malformed URL (" + url + ')', ExceptionTypes.batchBadUrl, url)
        }

        return dispatch
    }

    @JvmStatic
    fun buildUrlsForDispatch(devMgr : DeviceManager, systemId: String, url : String) : Map<ControllerAlias, String>{
        val urlMap = mutableMapOf<ControllerAlias, String>()
        val device = devMgr.getDevice(systemId)
        val fakeContRefA = "070000000000000000000001"
        val fakeContRefB = "070000000000000000000002"
        if (device == null) {
            logger.debug("Illegal device id $systemId passed for url $url")
            throw BatchServiceException("Device ID $systemId not found", ExceptionTypes.batchSystemIdUnknown, systemId)
        } else {
            val paths = device.discoveredOutOfBandManagementPaths
            if (paths.isEmpty()) {
                // With no discovered paths, management addresses are assigned to controllers
                // alternately: index 0 to a, 1 to b, 2 to a, and so on.
                paths += device.allManagementAddresses.mapIndexed { i, it ->
                    if (i % 2 == 0) {
                        ManagedPath(ControllerAlias.a, it, fakeContRefA, 2463)
                    } else {
                        ManagedPath(ControllerAlias.b, it, fakeContRefB, 2463)
                    }
                }
            }
            // Only the first placeholder becomes "1":
            // "/devmgr/v2/storage-systems/{id}/volumes/{vid}" becomes
            // "/devmgr/v2/storage-systems/1/volumes/{vid}".
            val fixedUrl = replaceValueInUrl(url,"1",false)
            for (path in paths) {
                // IPv6 literals need brackets inside a URL authority; any other address type gives
                // an empty host.
                val hostName = when (val ip = path.ip){
                    is Inet4Address -> ip.hostAddress
                    is Inet6Address -> "[" + ip.hostAddress + "]"
                    else -> ""
                }
                var newUrl = "https://" + hostName + ":" +8443 +
                "" + if (fixedUrl.startsWith('/') ){
                    fixedUrl
                } else {"/$fixedUrl"}
                val slot = path.slot
                // The map is keyed by controller alias, so a later path with the same alias
                // replaces an earlier one; three fallback addresses give the third one under a.
                urlMap[slot] = newUrl
            }
        }
        return urlMap
    }

    /*
        Replaces the first (or every) template placeholder such as {id} in the URL.
     */
    private fun replaceValueInUrl(url: String, replaceStr: String, replaceAll:Boolean) : String {
        val matcher = templateMatcher.matcher(url)
        return if (matcher.find()){
            if (replaceAll){
                matcher.replaceAll(replaceStr)
            } else {
                matcher.replaceFirst(replaceStr)
            }
        } else {
            url
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun clear() {
        // Afterwards no URL matches and validation rejects everything until reload or processValue
        // adds entries.
        urlMatchers.clear()
    }

    /**
     * Allows tests to reload the white list.
     */
    @JvmStatic
    @VisibleForTesting
    fun reload() {
        loadWhiteList(propertyPath)
    }

    @JvmStatic
    fun processValue(k:String, v:String) {
        val p = loadFromValues(k,v)
        // The third element is what getResourceMatchUrl returns for a URL that matches this entry.
        urlMatchers.add(Triple(p.first, p.second, sanitizeUrl(k)))
    }

    @JvmStatic
    fun getResourceMatchUrl(url: String): String {
        val match = getMatch(url)
        if (match.isPresent){
          return match.get().third
        }
        // An empty string means no whitelist entry matched.
        return ""
    }

    /**
     * Loads a property file, with URL template entries and their associated dispatch types.
     */
    private fun loadWhiteList(path : String) {
        val whiteList = Properties()
        with(urlMatchers) {
            clear()
        }
        whiteList.load(javaClass.classLoader.getResourceAsStream(path))
        // Properties iterates in hash order, not file order, so when templates overlap, which one
        // is tried first does not follow the file.
        whiteList.forEach {  k,v ->
            processValue(k.toString(), v.toString()) }
    }

    /**
     * Called by the loader, the associates a URL template to its Dispatch type.
     */
    fun loadFromValues(key: String, value: String): Pair<Pattern, Dispatch> {
        // Every placeholder becomes ".*", which can also match slashes; the rest of the key is
        // used as regex text as it stands.
        val updatedValue = replaceValueInUrl(key,".*",true)
        val matcher = Pattern.compile(updatedValue)
        var dispatch = Dispatch.none
        try {
            dispatch = Dispatch.valueOf(value)
        } catch (e: IllegalArgumentException) {
            // The entry is still added, with Dispatch.none, so URLs matching it fail validation.
            logger.error("Unable to load Dispatch for URL whitelist entry: $key:$value")
        }
        return Pair(matcher, dispatch)
    }


    /**
     * The prefixes are removed wherever they occur, not only at the start.
     */
    private fun sanitizeUrl(url: String) :String = url.replace("/devmgr/v2/","")
            .replace("/devmgr/utils/","")


    private fun chkWhiteList(url: String): Dispatch {
        val match = getMatch(url)
        return if (match.isPresent){
            match.get().second
        } else{
            Dispatch.none
        }
    }

    private fun getMatch(url: String): Optional<Triple<Pattern,Dispatch,String>>{
        // Ignore the query string when matching
        val pos = url.indexOf('?')
        // A '?' at index 0 is not treated as a query start, and the whole string is matched.
        val strippedUrl = if (pos > 0) url.substring(0, pos) else url
        outer@ for (p in urlMatchers){
            val m = p.first.matcher(strippedUrl)
            // matches() needs the whole stripped path to fit the pattern, not just a prefix of it.
            if ( m.matches() ) {
                return Optional.of(p)
            }
        }
        logger.trace("No match found for url {}",url)
        return   Optional.empty()
    }

}
