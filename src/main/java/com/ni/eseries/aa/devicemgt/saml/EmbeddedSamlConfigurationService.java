/*
 * Keeps the SAML single sign-on setup for this controller: it exports service-provider metadata
 * with a generated key and certificate, imports identity-provider metadata, builds signed redirect
 * URLs for login and logout, validates incoming SAML responses and logout requests, maps IdP
 * attributes to roles and tracks login tests. All state lives in one SamlDataRecord that is cached
 * in memory, written to a local JSON file and mirrored to an MCR record. Every change follows the
 * same order: take the cached record, change it in place, save the file, save MCR with a sync
 * message, then raise a SAML event. The peer controller receives the sync topic and reloads
 * through handleSyncMcr. Decoded IdP certificates and service-provider credentials are cached, and
 * these caches are cleared whenever the certificates they come from change.
 */
package com.ni.eseries.aa.devicemgt.saml;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.net.InetAddresses;
import com.ni.eseries.aa.devicemgt.ManagementClientRecordService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.saml.SamlConfiguration;
import com.ni.eseries.aa.devicemgt.model.saml.SamlDataRecord;
import com.ni.eseries.aa.devicemgt.model.saml.SamlIdentityProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlRole;
import com.ni.eseries.aa.devicemgt.model.saml.SamlSPCertificate;
import com.ni.eseries.aa.devicemgt.model.saml.SamlSPCtrlCertificates;
import com.ni.eseries.aa.devicemgt.model.saml.SamlServiceProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlTestStatus;
import com.ni.eseries.aa.restapi.HttpServletRequestFilter;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.saml.SamlRolesRequest;
import com.ni.eseries.aa.restapi.beans.saml.SamlTestResponse;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;
import com.ni.eseries.aa.symbolproxy.SymbolRedirect;

import devmgr.api.model.ldap.Role;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.MCR_GROUP_ID;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SamlServiceAssertionRejectReason;
import devmgr.api.symbol.SamlServiceAssertionRejectedCause;
import devmgr.api.symbol.SamlServiceEntityId;
import devmgr.api.symbol.SamlServiceEvent;
import devmgr.api.symbol.SamlServiceEventDesc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;
import net.shibboleth.utilities.java.support.resolver.ResolverException;
import net.shibboleth.utilities.java.support.security.RandomIdentifierGenerationStrategy;
import net.shibboleth.utilities.java.support.xml.BasicParserPool;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.impl.XSAnyImpl;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.messaging.encoder.MessageEncodingException;
import org.opensaml.saml.common.SAMLException;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.common.SignableSAMLObject;
import org.opensaml.saml.common.assertion.AssertionValidationException;
import org.opensaml.saml.common.messaging.context.SAMLBindingContext;
import org.opensaml.saml.common.messaging.context.SAMLEndpointContext;
import org.opensaml.saml.common.messaging.context.SAMLPeerEntityContext;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.metadata.resolver.impl.FilesystemMetadataResolver;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.BaseID;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.LogoutResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.opensaml.saml.saml2.encryption.Decrypter;
import org.opensaml.saml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml.saml2.metadata.NameIDFormat;
import org.opensaml.saml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml.saml2.metadata.SingleSignOnService;
import org.opensaml.saml.saml2.metadata.impl.AssertionConsumerServiceBuilder;
import org.opensaml.saml.saml2.metadata.impl.EntityDescriptorBuilder;
import org.opensaml.saml.saml2.metadata.impl.KeyDescriptorBuilder;
import org.opensaml.saml.saml2.metadata.impl.NameIDFormatBuilder;
import org.opensaml.saml.saml2.metadata.impl.SPSSODescriptorBuilder;
import org.opensaml.saml.saml2.metadata.impl.SingleLogoutServiceBuilder;
import org.opensaml.saml.saml2.metadata.impl.SingleSignOnServiceBuilder;
import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.credential.UsageType;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.context.SecurityParametersContext;
import org.opensaml.xmlsec.encryption.support.DecryptionException;
import org.opensaml.xmlsec.encryption.support.InlineEncryptedKeyResolver;
import org.opensaml.xmlsec.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xmlsec.keyinfo.impl.StaticKeyInfoCredentialResolver;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Certificate;
import org.opensaml.xmlsec.signature.X509Data;
import org.opensaml.xmlsec.signature.impl.KeyInfoBuilder;
import org.opensaml.xmlsec.signature.impl.X509CertificateBuilder;
import org.opensaml.xmlsec.signature.impl.X509DataBuilder;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;

/**
 * Holds all SAML configuration and validation.
 *
 * <p>The configuration is persisted in a local JSON file and in the MCR database. The configuration data is
 * synchronized between controllers.
 */
public class EmbeddedSamlConfigurationService implements SamlConfigurationService {
    /** Slf4j logger */
    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedSamlConfigurationService.class);

    /**
     * Key of the SAML record inside the ldapConfiguration MCR group; getMcrDataRecord checks that
     * this key exists before it reads the record.
     */
    private static final String SAML_FILE_KEY = "SAMLCONFIG";
    /** URL used to receive SAML assertions */
    private static final String ASSERTION_URL = "devmgr/v2/saml/assertion";
    /** URL used to receive SAML single-logout requests and responses */
    private static final String LOGOUT_URL = "devmgr/v2/saml/logout";
    /** The amount of time the authentication test window is open before timing out */
    private static final int TEST_TIMEOUT_MINUTES = 5;
    /** Amount of allowable time skew allowed between the service provider and IdP when validating SAML assertions */
    private static final int ASSERTION_TIME_SLACK_SECONDS = 5 * 60;
    /** Single identity provider is always stored with this id */
    public static final String SINGLE_IDP_ID = "1";
    /** Basename of the file used for exporting SP metadata */
    public static final String EXPORT_FILENAME = "EseriesSPMetadata";
    /** Absolute path to the SAML JSON file */
    public static final String SAML_FILE_NAME = InitServlet.getWorkingDirectory() + "/saml.json";
    /** MCR topic used to synchronize the SAML configuration between controllers */
    public static final String SAML_SYNC_MCR_TOPIC = "samlsyncmcr";
    /** Maximum allowed size for the SAML JSON file */
    public static final int MAX_SAML_FILE_SIZE = 50 * 1024;
    /** Used to read/write the SAML configuration to the MCR database */
    private ManagementClientRecordService mcrService;
    /** SAML configuration data */
    private SamlDataRecord samlDataRecord;
    /** Contains the current authentication test state for each IdP */
    private Map<String, SamlTestResponse> testStatusMap = new HashMap<>();
    /**
     * Stores the list of X.509 signing certificates from the IdP metadata
     * <p>Key:{@link SamlIdentityProvider#getId()} Value:{@link SamlIdentityProvider#getSigningCertificates()}</p>
     * <p>Currently there is only ever one identity provider, but the API allows for more than one.</p>
     */
    private Map<String, List<SamlCertificate>> idpSigningCertificates = new HashMap<>();
    /** The current service provider credentials used when signing requests (generated on-demand) */
    private Credential spSigningCredential = null;
    /** The current service provider credential used when decrypting assertions (generated on-demand) */
    private List<Credential> spEncryptCredentials = null;
    /** The controller position (physical label) we are operating on */
    private Integer controllerPosition = null;

    /**
     * Runs OpenSAML setup, binds to storage device "1" for MCR access, works out which controller
     * position this process serves, and subscribes to the peer sync topic. The position stays null
     * when the device manager reports no current manager. Every later lookup of "our" service
     * provider or credentials depends on that position.
     */
    public EmbeddedSamlConfigurationService() {
        // InitializationService registers the XML object builders, marshallers and parser pool
        // that every builder and XMLObjectSupport call in this class relies on; a failure is only
        // logged, so the service is still constructed.
        try {
            InitializationService.initialize();
        } catch (InitializationException e) {
            LOG.warn("Failed to initialize OpenSAML", e);
        }
        // The same device "1" is used later to send SAML service events, so MCR reads and writes
        // and events all go to one device.
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        StorageDevice device = deviceManager.getDevice(SINGLE_IDP_ID);
        mcrService = new ManagementClientRecordService(device);
        Optional<ManagedPath.ControllerAlias> path = deviceManager.getCurrentManager();
        if (path.isPresent()) {
            // Alias a maps to position 1 and any other alias maps to 2. These values must match
            // the positions stored on service providers and certificate sets, which
            // exportServiceProviderMetadata limits to 1 and 2.
            controllerPosition = (path.get() == ManagedPath.ControllerAlias.a) ? 1 : 2;
        } else {
            LOG.error("Unable to determine controller position for SAML");
            // With a null position, getPrimaryServiceProvider rejects every call that needs this
            // controller's provider, and buildProviderCredentials finds no provider, so no signing
            // or decryption credential can be built.
            controllerPosition = null;
        }
        // Subscribing last means handleSyncMcr can only run once mcrService and controllerPosition
        // are set.
        setupListeners();
    }

    /**
     * Reconciles the two stores at startup. A missing MCR record is seeded from the local file
     * without a sync message. An MCR record that differs from the file overwrites the file, so MCR
     * is treated as authoritative. Equal records cause no write. The current enabled flag is
     * broadcast in every case.
     */
    @Override
    public void initializeConfiguration() {
        SamlDataRecord mcrRecord = getMcrDataRecord();
        SamlDataRecord fileRecord = getFileDataRecord();
        if (mcrRecord == null) {
            LOG.info("Initializing SAML MCR configuration");
            // sendMessage is false, so seeding MCR does not ask the peer to reload. A null MCR
            // result also covers an MCR read that failed, so a read error leads to a reseed from
            // the file.
            saveMcrDataRecord(fileRecord, false);
        } else if (!mcrRecord.equals(fileRecord)) {
            LOG.info("Synchronizing SAML file configuration");
            // saveFileDataRecord also replaces the in-memory cache and raises a
            // configuration-change event, so the rest of the service sees the MCR content from now
            // on.
            saveFileDataRecord(mcrRecord);
        }
        // Publishes "true" or "false" on the updatesamlstate topic so listeners learn the state
        // even when nothing changed.
        sendSamlFlagMessage(isEnabled());
    }

    /**
     * Turns SAML on and then shuts the unauthenticated symbol paths. Calling it while already
     * enabled returns at once, without resending events or touching the symbol ports.
     */
    @Override
    public void enable() throws SanModelException {
        if (isEnabled()) {
            LOG.info("Saml is already enabled");
            return;
        }
        SamlDataRecord dataRecord = getFileDataRecord();
        // getFileDataRecord returns the same cached instance already held in dataRecord, so
        // setting the flag on this configuration also changes dataRecord.
        SamlConfiguration configuration = getFileDataRecord().getSamlConfiguration();
        configuration.setSamlEnabled(true);
        // The flag is already true when this save runs, so saveFileDataRecord also broadcasts
        // invalidatesessions and existing sessions end as SAML takes over.
        saveFileDataRecord(dataRecord);
        // sendMessage is true, so the peer reloads from MCR and applies the same enabled state.
        saveMcrDataRecord(dataRecord, true);
        sendSamlMessage(SamlServiceEvent.enabled, null);
        sendSamlFlagMessage(true);
        // This runs after the enabled state is saved and broadcast, so a failure here leaves SAML
        // enabled while reporting the error to the caller.
        restrictAllBinaryXdrSymbolTransports();
    }

    /**
     * Turns SAML off, ends the current sessions, saves and syncs the change, and turns the HTTP
     * symbol tunnel back on. Calling it while already disabled does nothing.
     */
    @Override
    public void disable() {
        if (!isEnabled()) {
            LOG.info("Saml is already disabled");
            return;
        }
        SamlDataRecord dataRecord = getFileDataRecord();
        SamlConfiguration configuration = dataRecord.getSamlConfiguration();
        configuration.setSamlEnabled(false);
        // saveFileDataRecord only invalidates sessions while SAML is enabled, and the flag was
        // cleared just above, so sessions must be ended here before saving.
        invalidateSessions();
        saveFileDataRecord(dataRecord);
        saveMcrDataRecord(dataRecord, true);
        sendSamlMessage(SamlServiceEvent.disabled, null);
        sendSamlFlagMessage(false);
        LOG.info("Enabling the SymbolRedirect's http symbol tunnel");
        // Only the tunnel is turned back on here; the symbol port state set by
        // restrictAllBinaryXdrSymbolTransports is not changed. The casts assume the device manager
        // is a SAMDeviceManager whose proxy is a SymbolRedirect.
        SAMDeviceManager manager = (SAMDeviceManager) DeviceManagerFactory.getInstance().getDeviceManager();
        SymbolRedirect symbolRedirect = (SymbolRedirect) manager.getSymbolProxy();
        symbolRedirect.setTunnelEnabled(true);
    }

    /**
     * Locks access to the unsecured ports by disabling the symbol port and the http symbol tunnel.
     *
     * @throws SanModelException An exception describing the error disabling the binary XDR tunnel on localhost
     */
    private void restrictAllBinaryXdrSymbolTransports() throws SanModelException {
        // Any failure, including a failed cast, is logged and raised as unexpectedError.
        LOG.info("Setting the symbol port to disabled");
        try {
            SAMDeviceManager manager = (SAMDeviceManager) DeviceManagerFactory.getInstance().getDeviceManager();
            SymbolRedirect symbolRedirect = (SymbolRedirect) manager.getSymbolProxy();
            symbolRedirect.setSymbolPortEnabled(false);
            symbolRedirect.setTunnelEnabled(false);
        } catch (Exception e) {
            LOG.warn("Error disabling the symbol port", e);
            SanModelException
                .mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e, "Error disabling the symbol port");
        }
    }

    /**
     * Returns the configuration object held by the cached record, so callers that change it change
     * the shared in-memory state before anything is saved.
     */
    @Override
    public SamlConfiguration getConfiguration() {
        SamlDataRecord dataRecord = getFileDataRecord();
        return dataRecord.getSamlConfiguration();
    }

    @Override
    public boolean isEnabled() {
        // Reads the flag from the cached record only; a change made by the peer shows up here only
        // after handleSyncMcr has replaced the cache.
        return getConfiguration().getSamlEnabled();
    }

    /**
     * Builds SP metadata for the requested controller position and writes it to an XML file. When
     * the domain name is new or changed, or the position has no certificate yet, it first issues a
     * new key and certificate. Changes to the record are saved and synced only after the file is
     * written.
     */
    @Override
    public File exportServiceProviderMetadata(SamlServiceProvider request)
        throws SanModelException {
        // Only positions 1 and 2 are accepted, the same values the constructor derives from the
        // controller alias.
        if (request.getControllerPosition() < 1 || request.getControllerPosition() > 2) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
        }
        // The domain name becomes the entity id, the issuer and the host of the endpoint URLs, so
        // it must be present.
        if (request.getDomainName() == null || request.getDomainName().isEmpty()) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
        }

        // Check to see if this is a change in the service provider, we don't allow the change while SAML is enabled
        final SamlDataRecord dataRecord = getFileDataRecord();
        final SamlConfiguration configuration = dataRecord.getSamlConfiguration();
        // Looks up the provider for the requested position, which may be the peer controller
        // rather than this one.
        SamlServiceProvider serviceProvider = getServiceProvider(request.getControllerPosition());
        // A position with no provider yet also counts as a change. The comparison is exact, so
        // "Array.example.com" against "array.example.com" is a change and leads to a new
        // certificate.
        boolean domainNameChanged = serviceProvider == null
            || !serviceProvider.getDomainName().equals(request.getDomainName());
        // Because a first-time provider also counts as a change, adding a provider for a new
        // position is also refused while SAML is enabled.
        if (domainNameChanged && configuration.getSamlEnabled()) {
            LOG.warn("Attempting to change SP domain name when SAML is enabled");
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
        }

        // Generate the private key and X.509 certificate
        // Only one certificate is issued, used for both encryption and signing
        SamlSPCtrlCertificates spCertificates = null;
        // Finds the certificate set stored for the requested position; the first match wins.
        for (SamlSPCtrlCertificates certificates : dataRecord.getSpCertificates()) {
            if (certificates.getControllerPosition().equals(request.getControllerPosition())) {
                spCertificates = certificates;
                break;
            }
        }
        SamlSPCtrlCertificates exportCertificates = spCertificates;
        boolean generatedCertificates = false;
        // The private key is encrypted with the domain name (see generateSPCertificate) and later
        // decrypted with the provider's current domain name, so a domain change always needs a new
        // key and certificate.
        if (spCertificates == null || domainNameChanged) {
            SamlSPCertificate spCertificate =
                generateSPCertificate(request.getDomainName(), SamlSPCertificate.UsageType.both);
            // If generation fails, generatedCertificates stays false and the record keeps its
            // existing certificates.
            if (spCertificate != null) {
                exportCertificates = new SamlSPCtrlCertificates(request.getControllerPosition());
                exportCertificates.getCertificates().add(spCertificate);
                generatedCertificates = true;
            }
        }

        // Stays null unless PrivateFileImpl.createFile succeeds; checked at the end before
        // returning.
        File xmlFile = null;

        // Generate the service provider metadata file
        EntityDescriptorBuilder entityBuilder = new EntityDescriptorBuilder();
        // Each builder creates one kind of OpenSAML metadata element; they need the registry that
        // the constructor set up.
        SPSSODescriptorBuilder spssoDescriptorBuilder = new SPSSODescriptorBuilder();
        NameIDFormatBuilder nameIDFormatBuilder = new NameIDFormatBuilder();
        AssertionConsumerServiceBuilder assertionConsumerServiceBuilder = new AssertionConsumerServiceBuilder();
        SingleLogoutServiceBuilder singleLogoutServiceBuilder = new SingleLogoutServiceBuilder();

        AssertionConsumerService assertionConsumerService = assertionConsumerServiceBuilder.buildObject();
        assertionConsumerService.setIndex(0);
        assertionConsumerService.setBinding(SAMLConstants.SAML2_POST_BINDING_URI);
        assertionConsumerService.setLocation(getAssertionUrl(request.getDomainName()));

        // Logout is advertised with the POST binding at the LOGOUT_URL path of the same domain.
        SingleLogoutService singleLogoutService = singleLogoutServiceBuilder.buildObject();
        singleLogoutService.setBinding(SAMLConstants.SAML2_POST_BINDING_URI);
        singleLogoutService.setLocation(getSingleLogoutUrl(request.getDomainName()));

        List<NameIDFormat> nameIdFormats = new ArrayList<NameIDFormat>();
        // Email and unspecified are the name-id formats the service provider advertises to the
        // IdP.
        String[] types = {
            NameID.EMAIL,
            NameID.UNSPECIFIED
        };
        for (String type : types) {
            NameIDFormat format = nameIDFormatBuilder.buildObject();
            format.setFormat(type);
            nameIdFormats.add(format);
        }

        // Add the certificate data
        List<KeyDescriptor> x509KeyDescriptors = new ArrayList<KeyDescriptor>();
        // A certificate with usage both yields two KeyDescriptors for the same certificate, one
        // for encryption and then one for signing; single-use certificates yield one.
        for (SamlSPCertificate exportCertificate : exportCertificates.getCertificates()) {
            SamlSPCertificate.UsageType usageType = exportCertificate.getUsageType();
            if (usageType == SamlSPCertificate.UsageType.both || usageType == SamlSPCertificate.UsageType.encryption) {
                x509KeyDescriptors.add(buildX509KeyDescriptor(UsageType.ENCRYPTION,
                    exportCertificate.getX509Certificate()));
            }
            if (usageType == SamlSPCertificate.UsageType.both || usageType == SamlSPCertificate.UsageType.signing) {
                x509KeyDescriptors.add(buildX509KeyDescriptor(UsageType.SIGNING,
                    exportCertificate.getX509Certificate()));
            }
        }

        // Now build the SPSSODescriptor using the buildable objects
        SPSSODescriptor spSsoDescriptor = spssoDescriptorBuilder.buildObject();
        // The metadata says that authentication requests will be signed and that assertions are
        // expected to be signed.
        spSsoDescriptor.setAuthnRequestsSigned(true);
        spSsoDescriptor.setWantAssertionsSigned(true);
        spSsoDescriptor.getNameIDFormats().addAll(nameIdFormats);
        spSsoDescriptor.getSingleLogoutServices().add(singleLogoutService);
        spSsoDescriptor.getAssertionConsumerServices().add(assertionConsumerService);
        spSsoDescriptor.addSupportedProtocol(SAMLConstants.SAML20P_NS);
        spSsoDescriptor.getKeyDescriptors().addAll(x509KeyDescriptors);

        // Finally build an EntityDescriptor to describe this service provider
        EntityDescriptor spDescriptor = entityBuilder.buildObject();
        // The entity id is the bare domain name, the same value placed in the Issuer of the
        // authentication requests and logout responses built later.
        spDescriptor.setEntityID(request.getDomainName());
        spDescriptor.getRoleDescriptors().add(spSsoDescriptor);

        // Write the metadata to a file
        try {
            // The file name is EXPORT_FILENAME followed by the controller label and ".xml". When
            // no label is found for position 2, the name ends in "2.xml".
            xmlFile = PrivateFileImpl.createFile(EXPORT_FILENAME + getControllerLabel(request.getControllerPosition())
                + ".xml").toFile();
            // The metadata is marshalled into a new DOM document first, then an identity
            // Transformer copies that DOM into the file as UTF-8.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.newDocument();
            Marshaller out = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(spDescriptor);
            out.marshall(spDescriptor, document);
            // Both streams are closed by try-with-resources even if the transform fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(xmlFile);
                 OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)) {
                StreamResult result = new StreamResult(writer);
                TransformerFactory factory = TransformerFactory.newInstance();
                Transformer transformer = factory.newTransformer();
                transformer.transform(new DOMSource(document), result);
            }
        } catch (Exception e) {
            // Any marshalling, file or transform failure is logged and raised as errorSavingData.
            LOG.warn("Caught exception building service provider metadata XML", e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, null, "Error saving XML file");
        }

        // Update the configuration depending on the above changes (generated certificates or SP domain change)
        if (domainNameChanged) {
            if (serviceProvider == null) {
                configuration.getServiceProviders().add(request);
            } else {
                serviceProvider.setDomainName(request.getDomainName());
            }
        }
        // Certificates are kept in the position's existing set by clearing and refilling its list,
        // so the set object already in the record stays the same.
        if (generatedCertificates) {
            if (spCertificates == null) {
                dataRecord.getSpCertificates().add(exportCertificates);
            } else {
                List<SamlSPCertificate> ctrlCertificates = spCertificates.getCertificates();
                ctrlCertificates.clear();
                ctrlCertificates.addAll(exportCertificates.getCertificates());
            }
            // Only when the regenerated certificates belong to this controller are the cached
            // credentials dropped, so the next signing or decryption rebuilds them from the new
            // key.
            if (request.getControllerPosition().equals(controllerPosition)) {
                spSigningCredential = null;
                spEncryptCredentials = null;
            }
        }

        // Write the changes to the JSON and MCR records
        if (domainNameChanged || generatedCertificates) {
            saveFileDataRecord(dataRecord);
            saveMcrDataRecord(dataRecord, true);
            sendSamlMessage(SamlServiceEvent.configChange, null);
        }

        // Make sure we created a file
        if (xmlFile == null) {
            // The file must exist before it is returned to the caller.
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, null, "XML file not created");
        }
        return xmlFile;
    }

    /**
     * Reads an IdP metadata file and replaces the single configured IdP with the result, keeping
     * the role mappings of the IdP it replaces. Only the SAML 2.0 IdP role is read:
     * redirect-binding SSO and logout endpoints, name-id formats and signing certificates. Refused
     * while SAML is enabled.
     */
    @Override
    public SamlIdentityProvider importIdentityProviderMetadata(
        File idpMetadata) throws SanModelException {
        // Changing the IdP is refused while SAML is enabled.
        if (isEnabled()) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.samlUpdateForbiddenWhenEnabled, null);
        }

        // Try to get the current roles from the current identity provider
        List<SamlRole> currentRoles = new ArrayList<SamlRole>();
        // Reusing the current roles keeps the admin's role mappings across a re-import. When no
        // IdP exists yet, getIdentityProvider raises objectNotFound and the list stays empty.
        try {
            SamlIdentityProvider currentIdentityProvider = getIdentityProvider(SINGLE_IDP_ID);
            currentRoles = currentIdentityProvider.getRoles();
        } catch (SanModelException exception) {
            // the get will throw if the single identity provider doesn't exist yet
        }

        // Initialize a brief structure with the role information we will populate
        SamlIdentityProvider identityProvider = new SamlIdentityProvider();
        // The imported IdP always gets id SINGLE_IDP_ID, so an import replaces, never adds.
        identityProvider.setId(SINGLE_IDP_ID);
        identityProvider.setRoles(currentRoles);

        // Process the metadata file
        try {
            // The parser pool must be initialized before the resolver that uses it is initialized.
            BasicParserPool pool = new BasicParserPool();
            FilesystemMetadataResolver resolver = new FilesystemMetadataResolver(idpMetadata);
            pool.initialize();
            resolver.setId("IdpMetadataResolver");
            // The resolver is told to require valid metadata, so metadata it judges invalid is not
            // used.
            resolver.setRequireValidMetadata(true);
            resolver.setParserPool(pool);
            // Initializing the resolver reads and parses the file. Parse and validation failures
            // come out as ComponentInitializationException and are reported as
            // errorReadingSamlMetadata.
            resolver.initialize();

            // Cycle through each of the descriptors found
            for (EntityDescriptor idpEntityDescriptor : resolver) {
                // Save the entity id
                identityProvider.setEntityId(idpEntityDescriptor.getEntityID());

                // Find the identity provider SSO descriptor
                IDPSSODescriptor ssoDescriptor =
                    idpEntityDescriptor.getIDPSSODescriptor(SAMLConstants.SAML20P_NS);
                // An entity without a SAML 2.0 IdP descriptor only contributes its entity id. When
                // the file has several entities, the last one iterated sets the entity id.
                if (ssoDescriptor != null) {
                    // Get the Redirect-type SSO endpoint
                    for (SingleSignOnService ssoService :
                        ssoDescriptor.getSingleSignOnServices()) {
                        // Only redirect-binding SSO endpoints are used. If several are listed, the
                        // last one wins; if none is listed, the endpoint stays unset.
                        if (ssoService.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI)) {
                            identityProvider.setSingleSignOnEndpoint(ssoService.getLocation());
                        }
                    }

                    // Get the Redirect-type single logout endpoint
                    for (SingleLogoutService sloService :
                        ssoDescriptor.getSingleLogoutServices()) {
                        // The logout endpoint follows the same rule: the last redirect-binding
                        // entry wins, and none leaves it unset.
                        if (sloService.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI)) {
                            identityProvider.setSingleLogoutEndpoint(sloService.getLocation());
                        }
                    }

                    // Get the supported name id formats
                    for (NameIDFormat nameIDFormat : ssoDescriptor.getNameIDFormats()) {
                        // Formats are appended in metadata order with no removal of duplicates.
                        identityProvider.getNamedIdFormats().add(nameIDFormat.getFormat());
                    }

                    // Retrieve the signing certificates
                    List<String> signingCertificates = getMetadataCertificates(ssoDescriptor, UsageType.SIGNING);
                    // getMetadataCertificates rejects undecodable, badly signed or expired
                    // certificates, so one bad certificate fails the whole import before anything
                    // is saved.
                    identityProvider.setSigningCertificates(signingCertificates);

                    // Encryption certificates are ignored
                }
            }

            // Destroy the resolver and parser pool
            resolver.destroy();
            pool.destroy();
        } catch (ResolverException e) {
            // ResolverException is reported as unknownOpenSamlException.
            LOG.warn("Hit OpenSAML exception that should not happen according to documentation", e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.unknownOpenSamlException, e);
        } catch (ComponentInitializationException e) {
            LOG.warn("Failed to initialize OpenSAML service", e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorReadingSamlMetadata, e);
        }

        // Update the configuration depending on the above changes (IdP entity, certificates, roles)
        final SamlDataRecord dataRecord = getFileDataRecord();
        final SamlConfiguration configuration = dataRecord.getSamlConfiguration();
        // Clearing first keeps at most one IdP in the configuration.
        configuration.getIdentityProviders().clear();
        configuration.getIdentityProviders().add(identityProvider);

        // Cancel any running authentication test against the replaced identity provider
        cancelAuthenticationTest(SINGLE_IDP_ID);

        // Save the updated configuration, send a change message, and reset certificates
        saveFileDataRecord(dataRecord);
        saveMcrDataRecord(dataRecord, true);
        sendSamlMessage(SamlServiceEvent.configChange, null);
        // Drops the decoded certificates of the old IdP under the same lock as
        // getIdpSigningCertificates, so the next signature check decodes the new list.
        synchronized (this) {
            idpSigningCertificates.remove(SINGLE_IDP_ID);
        }
        return identityProvider;
    }

    /**
     * Removes every IdP whose id matches, not just the first, and raises objectNotFound when none
     * matched. Refused while SAML is enabled.
     */
    @Override
    public void deleteIdentityProvider(String id) throws SanModelException {
        if (isEnabled()) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.samlUpdateForbiddenWhenEnabled, null);
        }

        // Remove the identity providers with the given id
        final SamlDataRecord dataRecord = getFileDataRecord();
        final SamlConfiguration configuration = dataRecord.getSamlConfiguration();
        boolean foundIdp = false;
        for (ListIterator<SamlIdentityProvider> i =
             configuration.getIdentityProviders().listIterator(); i.hasNext(); ) {
            SamlIdentityProvider provider = i.next();
            if (provider.getId().equals(id)) {
                i.remove();
                foundIdp = true;
            }
        }
        if (!foundIdp) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // Save the updates to the JSON configuration and reset the certificates if we have deleted one
        saveFileDataRecord(dataRecord);
        // sendMessage is true, so the peer also drops the IdP.
        saveMcrDataRecord(dataRecord, true);
        sendSamlMessage(SamlServiceEvent.configChange, null);
        synchronized (this) {
            // The id is removed from the certificate cache so stale certificates are not used if
            // the id is reused.
            idpSigningCertificates.remove(id);
        }
    }

    /**
     * Linear search of the cached configuration by exact id. The object returned is the stored
     * one, so changing it changes the in-memory configuration.
     */
    @Override
    public SamlIdentityProvider getIdentityProvider(String id) throws SanModelException {
        SamlIdentityProvider ret = null;

        // Try to find the specified identity provider
        SamlConfiguration configuration = getConfiguration();
        for (ListIterator<SamlIdentityProvider> i =
            configuration.getIdentityProviders().listIterator(); i.hasNext(); ) {
            SamlIdentityProvider provider = i.next();
            if (provider.getId().equals(id)) {
                ret = provider;
                break;
            }
        }

        // Throw if the identity provider wasn't found
        if (ret == null) {
            // An unknown id is reported as objectNotFound; callers such as
            // importIdentityProviderMetadata catch this to treat "no IdP yet" as normal.
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return ret;
    }

    /**
     * Replaces the role mappings of the IdP with the given id, then saves, syncs and raises a
     * change event. Only the first matching IdP is updated.
     */
    @Override
    public void updateIdentityProviderRoles(String id, SamlRolesRequest request) throws SanModelException {
        // Find the identity provider to update and save it
        final SamlDataRecord dataRecord = getFileDataRecord();
        final SamlConfiguration configuration = dataRecord.getSamlConfiguration();
        boolean foundIdp = false;
        for (ListIterator<SamlIdentityProvider> i =
            configuration.getIdentityProviders().listIterator(); i.hasNext(); ) {
            SamlIdentityProvider provider = i.next();
            if (provider.getId().equals(id)) {
                // The mapping list is replaced wholesale by the request's list; set() then puts
                // back the same, already changed, object.
                provider.setRoles(request.getRoles());
                i.set(provider);
                foundIdp = true;
                break;
            }
        }

        // Throw if the identity provider wasn't found
        if (!foundIdp) {
            // Nothing is saved when the id is unknown.
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // Write the changes out to the configuration records
        saveFileDataRecord(dataRecord);
        saveMcrDataRecord(dataRecord, true);
        sendSamlMessage(SamlServiceEvent.configChange, null);
    }

    /**
     * Builds an unsigned AuthnRequest addressed to the IdP's SSO endpoint, with a random ID, the
     * current time, this controller's domain as issuer, and the POST binding and assertion URL
     * where the response must be sent. Signing is applied later by the encoder in
     * getAuthenticationRedirectUrl.
     */
    @Override
    public org.opensaml.saml.saml2.core.AuthnRequest generateAuthenticationRequest(String idpId)
        throws SanModelException {
        // Get the identity provider and service provider
        SamlIdentityProvider identityProvider = getIdentityProvider(idpId);
        // Raises an error when this controller's position or provider is unknown, so a request is
        // never built without an issuer.
        SamlServiceProvider provider = getPrimaryServiceProvider();

        // Generator for the random request ID
        RandomIdentifierGenerationStrategy randomIdentifierGenerationStrategy = new RandomIdentifierGenerationStrategy();

        // Build the issuer entity
        IssuerBuilder issuerBuilder = new IssuerBuilder();
        Issuer issuer = issuerBuilder.buildObject();
        // The issuer value is the bare domain, the same as the entity id in the exported metadata.
        issuer.setValue(provider.getDomainName());

        // Build the authentication request
        AuthnRequestBuilder authnRequestBuilder = new AuthnRequestBuilder();
        org.opensaml.saml.saml2.core.AuthnRequest request = authnRequestBuilder.buildObject();
        request.setIssueInstant(new DateTime());
        request.setDestination(identityProvider.getSingleSignOnEndpoint());
        request.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
        // The assertion URL has the same form as the one in the metadata, so processSamlResponse
        // accepts the Destination of the reply.
        request.setAssertionConsumerServiceURL(getAssertionUrl(provider.getDomainName()));
        request.setID(randomIdentifierGenerationStrategy.generateIdentifier());
        request.setIssuer(issuer);
        return request;
    }

    /**
     * Produces the redirect-binding URL that sends the user to the IdP with a freshly built
     * AuthnRequest, signed when a signing credential exists. Outside login tests, the host in the
     * relay state is first rewritten to the domain registered for this controller.
     */
    @Override
    public String getAuthenticationRedirectUrl(String idpId, String relayState, HttpServletResponse response)
        throws SanModelException {
        // Get the URL we will redirect the user to
        SamlIdentityProvider identityProvider = getIdentityProvider(idpId);

        // Correct the relay state when not running an authentication test (router may change the domain name being
        // accessed so build a relayState that uses the domain name being used in the import of the SP metadata file)
        if (!relayState.contains("eseriesAuthenticationTest")) {
            // URI.create throws IllegalArgumentException for a relay state that is not a valid
            // URI; this is not caught here.
            URI uri = URI.create(relayState);
            String host = uri.getHost();
            if (host != null && !host.equals(getPrimaryServiceProvider().getDomainName())) {
                String authority = (uri.getUserInfo() != null ? uri.getUserInfo() + "@" : "")
                    + getPrimaryServiceProvider().getDomainName()
                    + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
                try {
                    URI newUri = new URI(uri.getScheme(), authority, uri.getPath(), uri.getQuery(), uri.getFragment());
                    relayState = newUri.toString();
                } catch (URISyntaxException e) {
                    // If rebuilding fails, the original relay state is used as is.
                    LOG.error("Caught exception build relayState URI", e);
                }
            }
        }

        // Build up the message context that we'll encode with the redirect URL
        MessageContext context = new MessageContext();
        // The target endpoint is placed under the peer entity context, where the encoder looks for
        // the destination of the message.
        SAMLPeerEntityContext entityContext =
            context.getSubcontext(SAMLPeerEntityContext.class, true);
        SAMLEndpointContext endpointContext =
            entityContext.getSubcontext(SAMLEndpointContext.class, true);

        // Context for signing the message
        SecurityParametersContext securityContext =
            context.getSubcontext(SecurityParametersContext.class, true);

        // Build up the SingleSign on endpoint to the identity provider
        SingleSignOnServiceBuilder ssoBuilder = new SingleSignOnServiceBuilder();
        // A redirect-binding endpoint at the IdP's SSO location gives the base of the redirect
        // URL.
        SingleSignOnService ssoEndpoint = ssoBuilder.buildObject();
        ssoEndpoint.setBinding(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
        ssoEndpoint.setLocation(identityProvider.getSingleSignOnEndpoint());
        endpointContext.setEndpoint(ssoEndpoint);

        // Pass the base64 encoded relay state along with the request
        SAMLBindingContext bindingContext =
            context.getSubcontext(SAMLBindingContext.class, true);
        // The relay state is base64-encoded here, while the logout path passes relay state
        // unchanged.
        bindingContext.setRelayState(SamlUtilities.base64Encode(relayState));

        // Sign the message if we have a signing credential and add the AuthnRequest message for the identity provider
        Credential credential = getSigningCredential();
        // Without a credential, for example before any SP certificate exists for this position,
        // the request is sent unsigned. The algorithm is RSA with SHA-256.
        if (credential != null) {
            SignatureSigningParameters signingParameters = new SignatureSigningParameters();
            signingParameters.setSigningCredential(credential);
            signingParameters.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
            securityContext.setSignatureSigningParameters(signingParameters);
        }
        // generateAuthenticationRequest looks the IdP up again and raises the same error if it has
        // gone.
        context.setMessage(generateAuthenticationRequest(idpId));

        // Encode the message and get the redirect URL
        SamlMessageEncoder encoder = new SamlMessageEncoder();
        encoder.setMessageContext(context);
        encoder.setHttpServletResponse(response);
        String redirectUrl = null;
        try {
            // Encoder setup and URL building failures of any kind are reported as
            // errorEncodingSamlMessage.
            encoder.initialize();
            redirectUrl = encoder.getRedirectUrl();
        } catch (Exception e) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorEncodingSamlMessage, e);
        }
        return redirectUrl;
    }

    @Nonnull
    private String encodeLogoutResponseToUri(
        @Nonnull org.opensaml.saml.saml2.core.LogoutResponse response,
        @Nullable String relayState,
        @Nonnull HttpServletResponse httpServletResponse,
        @Nonnull String idpSingleLogoutBase
    ) throws SanModelException {
        // Builds the redirect URL carrying a LogoutResponse to the IdP's logout endpoint, signed
        // when the SP has a signing credential. This is the logout counterpart of the login
        // redirect built in getAuthenticationRedirectUrl.
        SingleLogoutService singleLogoutService = (new SingleLogoutServiceBuilder()).buildObject();
        singleLogoutService.setBinding(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
        singleLogoutService.setLocation(idpSingleLogoutBase);

        // Build up the message context that we'll encode with the redirect URL
        final MessageContext context = new MessageContext();
        // The endpoint is nested under peer entity and endpoint contexts, the same layout the
        // login redirect uses.
        context.getSubcontext(SAMLPeerEntityContext.class, true)
            .getSubcontext(SAMLEndpointContext.class, true)
            .setEndpoint(singleLogoutService);

        // Relay state is attached only when given, and without base64 encoding.
        if (relayState != null) {
            final SAMLBindingContext bindingContext = context.getSubcontext(SAMLBindingContext.class, true);
            bindingContext.setRelayState(relayState);
        }

        // The LogoutResponse message is signed if the service provider has a signing credential
        Credential credential = getSigningCredential();
        // Signing uses RSA with SHA-256, the same as login requests; without a credential the
        // response goes unsigned.
        if (credential != null) {
            SignatureSigningParameters signingParameters = new SignatureSigningParameters();
            signingParameters.setSigningCredential(credential);
            signingParameters.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
            context.getSubcontext(SecurityParametersContext.class, true)
                .setSignatureSigningParameters(signingParameters);
        }

        context.setMessage(response);

        final SamlMessageEncoder encoder = new SamlMessageEncoder();
        encoder.setMessageContext(context);
        encoder.setHttpServletResponse(httpServletResponse);
        final String redirectUrl;
        try {
            encoder.initialize();
            redirectUrl = encoder.getRedirectUrl();
        } catch (ComponentInitializationException | MessageEncodingException err) {
            LOG.warn("Failed to encode the logout request to a url");
            throw SanModelException.mkDevlibException(ExceptionTypes.errorEncodingSamlMessage, err);
        }

        LOG.debug("LogoutRequest message encoded: {}", redirectUrl);
        return redirectUrl;
    }

    /**
     * Builds a LogoutResponse for the single IdP with the caller's status code, this domain as
     * issuer, a random ID and the IdP logout endpoint as destination, then encodes it into a
     * redirect URL. A null logoutRequest gives a response with no InResponseTo.
     */
    @Override
    @Nonnull
    public String getLogoutResponseRedirectUrl(
        @Nullable org.opensaml.saml.saml2.core.LogoutRequest logoutRequest,
        String relayState,
        HttpServletResponse httpServletResponse,
        String samlStatusCode)
        throws SanModelException {
        // Both lookups raise an error if the IdP or this controller's provider is missing, before
        // any message is built.
        final SamlIdentityProvider identityProvider = getIdentityProvider(SINGLE_IDP_ID);
        final SamlServiceProvider serviceProvider = getPrimaryServiceProvider();

        Status status = (new StatusBuilder()).buildObject();
        StatusCode statusCode = (new StatusCodeBuilder()).buildObject();
        // The status code URI is used exactly as the caller gives it.
        statusCode.setValue(samlStatusCode);
        status.setStatusCode(statusCode);
        Issuer issuer = (new IssuerBuilder()).buildObject();
        issuer.setValue(serviceProvider.getDomainName());
        org.opensaml.saml.saml2.core.LogoutResponse response =
            (new LogoutResponseBuilder()).buildObject();
        response.setID((new RandomIdentifierGenerationStrategy()).generateIdentifier());
        response.setStatus(status);
        response.setVersion(SAMLVersion.VERSION_20);
        response.setIssueInstant(new DateTime());
        response.setIssuer(issuer);
        if (logoutRequest != null) {
            // InResponseTo links the response to the ID of the IdP's request when there is one.
            response.setInResponseTo(logoutRequest.getID());
        }

        response.setDestination(identityProvider.getSingleLogoutEndpoint());

        // Debug logging of LogoutResponse xml
        if (LOG.isTraceEnabled()) {
            try {
                Element e = XMLObjectSupport.marshall(response);
                Document document = e.getOwnerDocument();
                String responseStr =
                    ((DOMImplementationLS) document.getImplementation()).createLSSerializer()
                        .writeToString(e);
                LOG.trace("Response xml:\n{}", responseStr);
            } catch (Exception e) {
                LOG.debug("Caught exception", e);
            }
        }

        // Encode (and sign) the LogoutResponse
        final String redirectUrl;
        // The destination endpoint is also passed as the redirect base, so the URL and the
        // Destination field name the same location.
        redirectUrl = encodeLogoutResponseToUri(response,
            relayState,
            httpServletResponse,
            identityProvider.getSingleLogoutEndpoint());
        return redirectUrl;
    }

    /**
     * Parse and process the SAML single sign out message from the IdP
     *
     * <p>The request must come from a known IdP, have a valid signature when the IdP has signing certificates, not be
     * expired, carry an id and be addressed to this service. An encrypted id is decrypted into the request.
     *
     * @param samlRequest The base64 encoded SAML logout request
     * @return The validated SAML logout request
     */
    @Override
    @Nonnull
    public org.opensaml.saml.saml2.core.LogoutRequest processLogoutRequest(@Nonnull String samlRequest)
        throws SAMLException, SanModelException {
        // Decode the SAMLRequest into a LogoutRequest
        final org.opensaml.saml.saml2.core.LogoutRequest logoutRequest;
        // The decoded bytes are parsed with the global OpenSAML parser pool; read and parse
        // failures become SAMLException.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(SamlUtilities.base64Decode(samlRequest))) {
            logoutRequest =
                (org.opensaml.saml.saml2.core.LogoutRequest) XMLObjectSupport.unmarshallFromInputStream(
                    XMLObjectProviderRegistrySupport.getParserPool(), inputStream);
        } catch (IOException | UnmarshallingException | XMLParserException e) {
            LOG.warn("Failed to extract the LogoutRequest", e);
            throw new SAMLException("Failed to extract the logout request", e);
        }

        // The issuer is matched against configured IdPs by entity id, ignoring case.
        final SamlIdentityProvider identityProvider =
            getIdentityProviderByEntityId(logoutRequest.getIssuer().getValue());
        if (identityProvider == null) {
            LOG.warn("LogoutRequest has unknown issuer, entityId: {}", logoutRequest.getIssuer().getValue());
            throw new SAMLException("LogoutRequest has unknown issuer");
        }

        // Check the LogoutRequest signature, if signing certificate isn't available then skip
        // validation, if it is then validate the signature
        try {
            // An IdP without signing certificates passes this check with no signature at all; see
            // validateSignableSamlObjectSignature.
            validateSignableSamlObjectSignature(logoutRequest, identityProvider);
        } catch (SignatureException e) {
            throw new SAMLException("Signature validation failed", e);
        }

        // Check the LogoutRequest expires
        if (logoutRequest.getNotOnOrAfter() != null
            && !logoutRequest.getNotOnOrAfter().isAfterNow()) {
            // A request without NotOnOrAfter is never treated as expired. One whose NotOnOrAfter
            // equals the current instant is already expired, because isAfterNow is strict.
            LOG.warn("The logout request is invalid, it has expired");
            throw new SAMLException("Logout request is expired");
        }

        // Verify an Id element exists to lookup the session in the LogoutRequest
        if (logoutRequest.getBaseID() == null && logoutRequest.getNameID() == null
            && logoutRequest.getEncryptedID() == null
        ) {
            // invalidateSamlSession needs a user, so a request that names nobody is rejected here.
            LOG.warn("LogoutRequest is missing the baseID or nameID or encryptedId");
            throw new SAMLException("LogoutRequest is missing the baseId or nameId or encryptedId");
        }

        // See if the logout destination matches this controller
        if (logoutRequest.getDestination() != null) {
            // The destination is compared, ignoring case, with this controller's logout URL; a
            // request without a destination is accepted.
            String fqdn = getSingleLogoutUrl(getPrimaryServiceProvider().getDomainName());
            if (!fqdn.equalsIgnoreCase(logoutRequest.getDestination())) {
                LOG.warn("LogoutRequest destination '{}' isn't meant for us, rejecting",
                    logoutRequest.getDestination());
                throw new SAMLException("LogoutRequest destination isn't this service");
            }
        }

        // Attempt to decode the encrypted id using our encryption certificates
        if (logoutRequest.getEncryptedID() != null) {
            LOG.debug("SAML SLO has an encryptedId");
            // getEncryptCredentials returns null when no certificate of this controller allows
            // encryption, so null and empty both mean no way to decrypt.
            List<Credential> credentials = getEncryptCredentials();
            if (credentials == null || credentials.isEmpty()) {
                LOG.warn("Found no certificates to decrypt the SLO encryptedId");
                throw new SAMLException("Unable to build credentials to decrypt logout id");
            }

            // Try to decrypt the encrypted id using the list of credentials we built for this provider
            SAMLObject obj = null;
            Exception lastException = null;
            // Each credential is tried in order and the first that decrypts wins; each failure is
            // remembered so the last cause can be reported.
            for (Credential credential : credentials) {
                try {
                    KeyInfoCredentialResolver credentialResolver = new StaticKeyInfoCredentialResolver(credential);
                    Decrypter decrypter = new Decrypter(null, credentialResolver, new InlineEncryptedKeyResolver());
                    decrypter.setRootInNewDocument(true);
                    // throws here if unable to decrypt
                    obj = decrypter.decrypt(logoutRequest.getEncryptedID());
                    // Clearing the last error marks success, even if an earlier credential failed.
                    lastException = null;
                    break;
                } catch (DecryptionException exception) {
                    LOG.debug("Failed to decrypt the SLO encryptionId: {}", exception.getMessage());
                    lastException = exception;
                }
            }
            // A non-null last error here means every credential failed.
            if (lastException != null) {
                throw new SAMLException("Error decrypting the encryptedId", lastException);
            }

            // The decrypted id is placed into the request itself, so invalidateSamlSession finds a
            // plain NameID or BaseID. The EncryptedID stays set.
            if (obj instanceof NameID) {
                LOG.info("Decrypted to NameID");
                logoutRequest.setNameID((NameID) obj);
            } else if (obj instanceof BaseID) {
                LOG.info("Decrypted to BaseID");
                logoutRequest.setBaseID((BaseID) obj);
            } else {
                throw new SAMLException("Encrypted logout id is not NameID or BaseID: "
                    + (obj != null ? obj.getClass().getName() : "null"));
            }
        }

        return logoutRequest;
    }

    /**
     * Publishes an invalidatesamlsessions message so the sessions of the named user end. The
     * payload is a list with the user first and then every session index in the request; for
     * example user "user1" with indexes s1 and s2 sends ["user1", "s1", "s2"].
     */
    @Override
    public void invalidateSamlSession(org.opensaml.saml.saml2.core.LogoutRequest logoutRequest) {
        // Use the nameId field by default and then the baseId
        final String user = logoutRequest.getNameID() != null
            ? logoutRequest.getNameID().getValue() : logoutRequest.getBaseID().getNameQualifier();
        if (user == null || user.isEmpty()) {
            // An empty user is refused because a session cannot be picked without one.
            throw new IllegalStateException("The SLO request has no user and the field is required");
        }

        // Send jms msg to go invalidate all the sessions of the user and the given session indexes
        final List<String> arg = new ArrayList<>();
        arg.add(user);
        logoutRequest.getSessionIndexes().forEach(it -> arg.add(it.getSessionIndex()));
        LOG.info("Sending saml logout jms message for user={}", user);
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        // The list is sent as a Serializable object with no properties.
        messageBrokerClient
            .sendMessage("invalidatesamlsessions", (Serializable) arg, 0, Optional.absent());
    }

    /**
     * Validates the signature of a SAML signable object using the IdP signing certificates.
     *
     * <p>If the IdP doesn't have any signing certificates then the signable object signature is not checked.
     *
     * @param signableObject The SAML signable object to validate the signature for
     * @param identityProvider The IdP that signed the SAML object
     * @throws SignatureException The signature is missing/invalid when the IdP has signing certificates
     */
    private void validateSignableSamlObjectSignature(
        @Nonnull SignableSAMLObject signableObject,
        @Nonnull SamlIdentityProvider identityProvider
    ) throws SignatureException {
        // Decoded certificates come from the per-IdP cache, so repeated checks do not decode the
        // base64 again.
        List<SamlCertificate> signingCertificates = getIdpSigningCertificates(identityProvider);
        // Checks run only when the IdP has at least one usable signing certificate; otherwise the
        // object is accepted whether signed or not.
        if ((signingCertificates != null) && !signingCertificates.isEmpty()) {
            // Make sure the assertion is signed
            if (!signableObject.isSigned()) {
                LOG.warn("SignableSAMLObject is not signed, entityId: {}", identityProvider.getEntityId());
                throw new SignatureException("SignableSAMLObject is not signed");
            }

            // Make sure we have a signature
            Signature signature = signableObject.getSignature();
            if (signature == null) {
                LOG.warn("SignableSAMLObject signature is not available, entityId: {}", identityProvider.getEntityId());
                throw new SignatureException("SignableSAMLObject signature is not available");
            }

            // Make sure the signature conforms to the expected SAML profile
            try {
                // The SAML profile check looks at the structure of the signature before any key is
                // tried.
                SAMLSignatureProfileValidator profileValidator = new SAMLSignatureProfileValidator();
                profileValidator.validate(signature);
            } catch (SignatureException exception) {
                LOG.warn("IdP SignableSAMLObject has invalid signature", exception);
                throw new SignatureException("SignableSAMLObject has invalid signature");
            }

            // Loop through the IdP signing certificates until we find one that validates the assertion signature
            SamlCertificate foundCertificate = null;
            // Each IdP certificate's public key is tried in turn; the first that verifies the
            // signature is kept and the others are skipped.
            for (SamlCertificate samlCertificate : signingCertificates) {
                try {
                    BasicCredential credential = new BasicCredential(samlCertificate.getPublicKey());
                    SignatureValidator.validate(signature, credential);
                    foundCertificate = samlCertificate;
                    break;
                } catch (SignatureException exception) {
                    LOG.warn("SignableSAMLObject signature validation failed: {}", exception.getMessage());
                }
            }
            // No certificate verified the signature.
            if (foundCertificate == null) {
                LOG.warn("SignableSAMLObject signature could not be validated with signing certificates, entityId: {}",
                    identityProvider.getEntityId());
                throw new SignatureException("SignableSAMLObject signature validation failed");
            }

            // Make sure the certificate hasn't expired
            if (foundCertificate.isExpired()) {
                // Expiry is checked only on the certificate that verified the signature, so a
                // valid signature from an expired certificate is still rejected.
                LOG.warn("SignableSAMLObject signing certificate has expired");
                throw new SignatureException("SignableSAMLObject signing certificate has expired");
            }
        } else {
            // With no certificates, the check is skipped and only logged at info level.
            LOG.info("IdP does not have any signing certificates, entityId: {}", identityProvider.getEntityId());
        }
    }

    /**
     * This is the top method to validate a SAML assertion.
     *
     * @param samlResponse The base64 encoded SAML 2.0 response to verify
     * @return The SAML 2.0 assertion if it passes all validation
     * @throws AssertionValidationException The assertion validation failed for the reason listed in the message
     * @throws SanModelException The configuration is in a state which prevents the assertion from being processed
     */
    @Override
    public Assertion processSamlResponse(String samlResponse)
        throws AssertionValidationException, SanModelException {
        // One instant is taken up front so every time check below compares against the same
        // moment.
        DateTime currentTime = DateTime.now();

        // Convert the response to a SAML Response
        Response response;
        // Each parse failure raises an assertionRejected event with reason none for the configured
        // IdP, then fails validation.
        try (ByteArrayInputStream inputStream =
                 new ByteArrayInputStream(SamlUtilities.base64Decode(samlResponse))) {
            response = (Response) XMLObjectSupport
                .unmarshallFromInputStream(XMLObjectProviderRegistrySupport.getParserPool(),
                    inputStream);
        } catch (IOException e) {
            sendSamlMessage(SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.none);
            throw new AssertionValidationException("Failed to created input stream to read SAMLResponse", e);
        } catch (XMLParserException e) {
            sendSamlMessage(SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.none);
            throw new AssertionValidationException("Failed to parse the XML for SAMLResponse", e);
        } catch (UnmarshallingException e) {
            sendSamlMessage(SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.none);
            throw new AssertionValidationException("Failed to unmarshall data for SAMLResponse", e);
        }

        // Process the SAMLResponse
        StatusCode responseStatusCode = (response.getStatus() != null
            && response.getStatus().getStatusCode() != null) ? response.getStatus().getStatusCode() : null;
        // A missing status, a missing status code or any code other than Success rejects the
        // response as invalidContext.
        if (responseStatusCode == null
            || !responseStatusCode.getValue().equals(StatusCode.SUCCESS)) {
            sendSamlMessage(SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.invalidContext);
            throw new AssertionValidationException("SAMLResponse received with unsucessful status");
        }

        // Raises an error when this controller's provider is unknown, so nothing is accepted
        // before an SP is exported.
        SamlServiceProvider serviceProvider = getPrimaryServiceProvider();
        // The Destination must equal this controller's assertion URL exactly, with case counted;
        // logout destinations, by contrast, are compared ignoring case.
        String fqdn = getAssertionUrl(serviceProvider.getDomainName());
        if (!response.getDestination().equals(fqdn)) {
            sendSamlMessage(SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.invalidContext);
            throw new AssertionValidationException(
                "Assertion received that was not meant for our service provider");
        }

        // Extract the assertion from the response
        Assertion assertion = getResponseAssertion(response);

        // Make sure we know the identity provider
        SamlIdentityProvider identityProvider = getIdentityProviderByEntityId(assertion.getIssuer().getValue());
        // Failures from getResponseAssertion reach the caller without an event. Here the issuer of
        // the assertion, not of the response, picks the IdP, matched ignoring case.
        if (identityProvider == null) {
            LOG.warn("IdP assertion has unknown issuer, entityId: {}", assertion.getIssuer().getValue());
            // The event names the issuer as received, because no configured IdP matched it.
            sendSamlMessage(assertion.getIssuer().getValue(),
                SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.invalidIdp);
            throw new AssertionValidationException("Assertion with unknown identity provider received");
        }

        // Check the signature, then make sure we have an authentication statement that hasn't expired
        validateAssertionSignature(assertion, identityProvider);
        // The signature is checked first (validateAssertionSignature sends its own event); the
        // assertion must then carry at least one authentication statement.
        if (assertion.getAuthnStatements().isEmpty()) {
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.invalidContext);
            throw new AssertionValidationException("No authentication statements received with assertion");
        }
        // SessionNotOnOrAfter is compared without clock-skew slack, and a statement without it
        // never expires here.
        for (AuthnStatement statement : assertion.getAuthnStatements()) {
            DateTime statementTime = statement.getSessionNotOnOrAfter();
            if (statementTime != null) {
                DateTime expiration = statementTime;
                if ((expiration != null) && currentTime.isAfter(statementTime)) {
                    sendSamlMessage(identityProvider.getEntityId(),
                        SamlServiceEvent.assertionRejected, SamlServiceAssertionRejectReason.timestamp);
                    throw new AssertionValidationException("Authentication statement is expired");
                }
            }
        }

        // Make sure we have conditions that still allow the SAML assertion
        Conditions conditions = assertion.getConditions();
        // Conditions are required because the time window below is read from them.
        if (conditions == null) {
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.invalidContext);
            throw new AssertionValidationException("Assertion contains no conditions");
        }
        // Not supported for now
        if (conditions.getOneTimeUse() != null) {
            // Assertions marked OneTimeUse are always rejected.
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.oneTimeUse);
            throw new AssertionValidationException("Assertion conditions have one-time-use restriction");
        }
        // Allow for clock skew between the service provider and the IdP
        DateTime conditionsNotBefore = conditions.getNotBefore() != null
            ? conditions.getNotBefore().minusSeconds(ASSERTION_TIME_SLACK_SECONDS) : null;
        DateTime conditionsNotAfter = conditions.getNotOnOrAfter();
        // Both NotBefore and NotOnOrAfter must be present; a missing one rejects the assertion.
        // NotBefore was moved five minutes earlier to allow for clock skew.
        if ((conditionsNotBefore == null) || (conditionsNotAfter == null)) {
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.timestamp);
            throw new AssertionValidationException("Assertion conditions have no time limits");
        }
        // Example: NotBefore 12:00:00 and NotOnOrAfter 12:10:00 accept any time from 11:55:00 up
        // to and including 12:10:00, since isAfter is strict. No slack is added to the end of the
        // window.
        if (currentTime.isBefore(conditionsNotBefore) || currentTime.isAfter(conditionsNotAfter)) {
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.timestamp);
            throw new AssertionValidationException("Assertion condition time limit restrictions not met");
        }

        // The SAML assertion looks valid
        return assertion;
    }

    /**
     * Starts an authentication test for a specified IdP.
     *
     * <p>We use some SAML service state so we can determine if another user is testing the IdP.
     *
     * @param idpId The configured identity provider ID
     * @param response The user's HTTP response, passed to the SAML message encoder
     * @return The URL to redirect to initiate the authentication test
     * @throws SanModelException Either the IdP doesn't exist or another authentication test is in progress
     */
    @Override
    public String startAuthenticationTest(String idpId, HttpServletResponse response)
        throws SanModelException {
        // Don't allow more than one test at the same time
        SamlTestResponse test = testStatusMap.get(idpId);
        // Another test is refused only while one is running and still inside its five-minute
        // window; finished, failed or timed-out tests can be replaced.
        if (test != null && test.getStatus().equals(SamlTestStatus.running)
            && !isAuthenticationTestTimedOut(test)) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.samlAuthenticationTestInProgress, null);
        }

        // Get the URL to redirect to and add this test to the test status map
        String redirectURL = getAuthenticationRedirectUrl(idpId,
            "eseriesAuthenticationTest" + idpId, response);
        // The test marker plus the IdP id is passed as the relay state, which also skips the host
        // rewrite in getAuthenticationRedirectUrl. The running entry is stored only after the URL
        // was built, so an encoding failure leaves the previous status in place.
        SamlTestResponse samlTestResponse = new SamlTestResponse();
        samlTestResponse.setStatus(SamlTestStatus.running);
        // The start time in epoch milliseconds drives isAuthenticationTestTimedOut.
        samlTestResponse.setStartTime(DateTime.now().getMillis());
        testStatusMap.put(idpId, samlTestResponse);
        return redirectURL;
    }

    @Override
    public SamlTestResponse getAuthenticationTestStatus(String idpId) throws SanModelException {
        if (testStatusMap.containsKey(idpId)) {
            // Time-out the test state if it's been going too long
            SamlTestResponse status = testStatusMap.get(idpId);
            // A running test older than five minutes is turned into failed here, when its status
            // is read; other statuses are returned as stored.
            if (isAuthenticationTestTimedOut(status)) {
                if (status.getStatus().equals(SamlTestStatus.running)) {
                    status.setStatus(SamlTestStatus.failed);
                    testStatusMap.put(idpId, status);
                }
            }
            return status;
        } else {
            // Make sure the IdP exists
            getIdentityProvider(idpId);
            // getIdentityProvider raised an error above for an unknown IdP. A known IdP with no
            // test gets a notRun status with start time 0, which is not stored.
            SamlTestResponse response = new SamlTestResponse();
            response.setStatus(SamlTestStatus.notRun);
            response.setStartTime(0L);
            return response;
        }
    }

    @Override
    public void updateAuthenticationTestStatus(String idpId, SamlTestResponse testResponse) {
        // Replaces whatever state was stored for the IdP with the caller's object.
        testStatusMap.put(idpId, testResponse);
    }

    @Override
    public void cancelAuthenticationTest(String idpId) {
        // After removal, status queries report notRun again.
        testStatusMap.remove(idpId);
    }

    @Override
    public List<String> getIdpRolesFromAttributeStatements(
        String idpId,
        List<AttributeStatement> attributeStatements,
        boolean test
    ) throws SanModelException {
        // Collects every role mapped by any matching attribute value, from all statements and
        // attributes, before duplicates are removed.
        List<Role> roles = new ArrayList<Role>();
        SamlIdentityProvider identityProvider = getIdentityProvider(idpId);
        for (AttributeStatement statement : attributeStatements) {
            for (Attribute attribute : statement.getAttributes()) {
                for (SamlRole roleMappings : identityProvider.getRoles()) {
                    // The pattern must match the whole value, ignoring case even for non-ASCII
                    // letters. For example, match "admin.*" accepts the value "Administrators".
                    // The pattern is compiled again for each attribute.
                    Pattern match = Pattern.compile(roleMappings.getMatch(), Pattern.CASE_INSENSITIVE
                        | Pattern.UNICODE_CASE);
                    // Attribute names are compared exactly, with case counted.
                    if (roleMappings.getAttribute().equals(attribute.getName())) {
                        // Each attribute value is the value of the role attribute
                        for (XMLObject attributeValue : attribute.getAttributeValues()) {
                            // Values that cannot be turned into text are skipped.
                            String attributeString = getAttributeValueString(attributeValue);
                            if ((attributeString != null)
                                && match.matcher(attributeString).matches()
                            ) {
                                roles.addAll(roleMappings.getRoles());
                            }
                        }
                    }
                }
            }
        }

        // Remove any duplicate roles
        Set<String> roleStrings = new HashSet<String>();
        // Roles are de-duplicated by their string form; the HashSet does not keep their order.
        for (Role role : roles) {
            roleStrings.add(role.toString());
        }
        // Outside a test, finding no roles raises an invalidMapping rejection event; the empty
        // list is still returned, so refusing the login is up to the caller.
        if (roleStrings.isEmpty() && !test) {
            // Log an MEL message if we were unable to map any user attributes to roles
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.invalidMapping);
        }
        return new ArrayList<String>(roleStrings);
    }

    /**
     * Handler method used to synchronize the local SAML JSON file with the configuration stored in MCR.
     *
     * <p>Invoked when the MCR record was changed (for example by the peer controller). Sessions are invalidated when
     * SAML is being disabled and the cached certificates and credentials are reset.
     */
    public void handleSyncMcr() {
        LOG.debug("Syncing SAML configuration from MCR record");
        // The local record is read before it is overwritten so the old and new enabled flags can
        // be compared.
        SamlDataRecord jsonRecord = getFileDataRecord();
        SamlDataRecord mcrRecord = getMcrDataRecord();
        // A failed or missing MCR read leaves the local file as it is.
        if (mcrRecord == null) {
            LOG.warn("Syncing SAML data record failed due to failure to read MCR record");
            return;
        }
        // Sessions must end when the peer turned SAML off, because saveFileDataRecord below only
        // invalidates when the new record is enabled.
        if (jsonRecord.getSamlConfiguration().getSamlEnabled()
            && !mcrRecord.getSamlConfiguration().getSamlEnabled()
        ) {
            invalidateSessions();
        }
        // saveFileDataRecord sends no sync message, so reloading here does not send a message back
        // to the peer.
        saveFileDataRecord(mcrRecord);
        sendSamlFlagMessage(isEnabled());
        // Invalidate our caches since the SAML data may have changed
        synchronized (this) {
            // Certificates and credentials may have changed, so all three caches are dropped
            // together under the lock their getters use.
            idpSigningCertificates.clear();
            spSigningCredential = null;
            spEncryptCredentials = null;
        }
        LOG.debug("DONE: Syncing SAML configuration from MCR record");
    }

    /**
     * Returns the identity provider configuration for the given identity provider entity id.
     *
     * @param entityId Entity Id of the IdP whose configuration will be returned
     * @return The IdP with the given entity id or null if not found
     */
    @Nullable
    private SamlIdentityProvider getIdentityProviderByEntityId(String entityId) {
        // Returns the first IdP whose entity id matches ignoring case, or null so callers can send
        // an event naming the unknown issuer.
        SamlConfiguration configuration = getConfiguration();
        for (SamlIdentityProvider provider : configuration.getIdentityProviders()) {
            if (provider.getEntityId().equalsIgnoreCase(entityId)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Sets up the MCR listener and handler for changes to the SAML configuration on a peer controller.
     */
    private void setupListeners() {
        // Any message on the sync topic, whatever its body, runs handleSyncMcr. If setup fails,
        // this controller never reloads on peer changes until its next start.
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance();
            Session msgBrokerSession = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic syncMcrMessage = msgBrokerSession.createTopic(SAML_SYNC_MCR_TOPIC);
            msgBrokerSession.createConsumer(syncMcrMessage).setMessageListener(message -> handleSyncMcr());
        } catch (JMSException e) {
            LOG.warn("Caught exception setting up SAML config listener", e);
        }
    }

    /**
     * Attempts to read the SAML configuration from MCR.
     *
     * <p>If no configuration exists or the configuration fails to load then return {@code null}.
     *
     * @return The current value of the SAML configuration or {@code null} if not configured or error loading config
     */
    @Nullable
    private SamlDataRecord getMcrDataRecord() {
        // A record that is missing, cannot be read or cannot be parsed all give null, which
        // initializeConfiguration treats as no MCR record.
        SamlDataRecord dataRecord = null;
        try {
            if (mcrService.getKeys().contains(SAML_FILE_KEY)) {
                byte[] data = mcrService.readRecord(MCR_GROUP_ID.ldapConfiguration, SAML_FILE_KEY);
                dataRecord = convertDataRecord(data);
            }
        } catch (Exception e) {
            LOG.warn("Caught exception loading MCR data record for SAML", e);
        }
        return dataRecord;
    }

    /**
     * Writes the SAML configuration to MCR database and optionally triggers synchronization of the new configuration
     * on the peer controller.
     *
     * @param dataRecord SAML configuration to write to MCR
     * @param sendMessage Whether to send the synchronization message
     */
    private void saveMcrDataRecord(SamlDataRecord dataRecord, boolean sendMessage) {
        // The record is serialized with the shared ObjectMapper, the same form saveFileDataRecord
        // writes to disk.
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        try (ByteArrayOutputStream mcrDataout = new ByteArrayOutputStream()) {
            mapper.writeValue(mcrDataout, dataRecord);
            mcrService.writeRecord(MCR_GROUP_ID.ldapConfiguration, SAML_FILE_KEY, mcrDataout.toByteArray());
            if (sendMessage) {
                AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
                // An empty text message on the sync topic is enough; the receiver rereads MCR
                // rather than using the message body.
                altMessageBrokerClient.sendTextMessage(SAML_SYNC_MCR_TOPIC, "");
            }
        } catch (Exception e) {
            // Failures are only logged, so callers carry on as if MCR and the peer were updated.
            LOG.warn("Error saving LDAP configuration", e);
        }
    }

    /**
     * Simple helper method used to generate a SAML configuration change event.
     */
    private void postConfigurationChangeEvent() {
        // Runs after every successful file save.
        EventGenerator.generateSamlConfigChangeEvent(SINGLE_IDP_ID);
    }

    /**
     * Returns the current JSON file containing the SAML configuration and cached certificates for this controller.
     *
     * <p>The file will be created if it doesn't exist.
     */
    private File getJsonFile() throws IOException {
        // A missing file is created empty; getFileDataRecord reads an empty file as a default
        // configuration.
        File jsonFile = new File(SAML_FILE_NAME);
        if (!jsonFile.exists()) {
            boolean created = jsonFile.createNewFile();
            if (!created) {
                throw new IOException("Failed to create JSON file");
            }
        }
        return jsonFile;
    }

    /**
     * Returns the JSON configuration containing the SAML configuration and cached certificates for this controller.
     *
     * <p>The parsed configuration is cached after the first read.
     *
     * @return The SAML configuration
     */
    private SamlDataRecord getFileDataRecord() {
        // After the first read, every call returns the same object, so changes made by callers are
        // visible at once even before they are saved.
        if (samlDataRecord != null) {
            return samlDataRecord;
        }

        // No JSON file data is cached yet, so try to read in the file and parse it
        try {
            File jsonFile = getJsonFile();
            int numBytes = (int) jsonFile.length();
            // An empty file or one over MAX_SAML_FILE_SIZE (51,200 bytes) is ignored and a default
            // configuration is used; for example, a 60,000-byte file reads as SAML disabled with
            // no providers, and the next save overwrites it.
            if (numBytes == 0 || numBytes > MAX_SAML_FILE_SIZE) {
                samlDataRecord = new SamlDataRecord();
                samlDataRecord.setSamlConfiguration(new SamlConfiguration());
                return samlDataRecord;
            }
            byte[] data = new byte[numBytes];
            try (FileInputStream input = new FileInputStream(jsonFile)) {
                // A single read call must fill the whole buffer; a short read is treated as an
                // error and the default configuration is used.
                if (input.read(data) < numBytes) {
                    throw new IOException("Could not read entire file");
                }
            }
            // convertDataRecord handles both the current record layout and the older layout whose
            // top level is the configuration.
            samlDataRecord = convertDataRecord(data);
        } catch (IOException e) {
            LOG.warn("Caught exception loading JSON record for SAML", e);
            samlDataRecord = new SamlDataRecord();
            samlDataRecord.setSamlConfiguration(new SamlConfiguration());
        }
        return samlDataRecord;
    }

    /**
     * Updates the JSON configuration which is used for persistence and cache.
     *
     * @param dataRecord Updated SAML configuration data for JSON file
     */
    private void saveFileDataRecord(SamlDataRecord dataRecord) {
        // The stream truncates and rewrites the whole file each time.
        try (FileOutputStream jsonFileOut = new FileOutputStream(getJsonFile())) {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            mapper.writeValue(jsonFileOut, dataRecord);
            // Update the in-memory cache for the JSON record so subsequent reads are from the latest data
            samlDataRecord = dataRecord;
            // Every save while SAML is enabled ends the active sessions, so any setting change
            // forces users to sign in again.
            if (isEnabled()) {
                invalidateSessions();
            }
            postConfigurationChangeEvent();
        } catch (IOException e) {
            // On a write failure the cache is not repointed to the argument, though callers may
            // already have changed the cached object in place.
            LOG.warn("Error updating JSON file", e);
        }
    }

    /**
     * Sends a message to invalidate the active sessions.
     */
    private void invalidateSessions() {
        // The message carries the session id returned by HttpServletRequestFilter.getSessionId().
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        LOG.info("Sending invalidate message");
        messageBrokerClient
            .sendMessage("invalidatesessions", HttpServletRequestFilter.getSessionId(), 0,
                Optional.absent());
    }

    /**
     * Returns the full URL (https://hostname...) used to receive SAML assertions from the IdP.
     *
     * @param domainName Service provider domain name
     * @return The assertion service URL
     */
    private String getAssertionUrl(String domainName) {
        return "https://" + getValidUrlDomain(domainName) + "/" + ASSERTION_URL;
    }

    /**
     * Returns the single-logout URL (https://hostname...) used to receive SAML single-logout requests from the IdP.
     *
     * @param domainName Service provider domain name
     * @return The single-logout service URL
     */
    private String getSingleLogoutUrl(String domainName) {
        // Built the same way as getAssertionUrl, so IPv6 literals are bracketed here too.
        return "https://" + getValidUrlDomain(domainName) + "/" + LOGOUT_URL;
    }

    /**
     * Surrounds the domain with [] if it is an IPv6 value.
     *
     * <p>Any existing brackets are removed first, so the domain name may be given with or without them.
     *
     * @param domainName domain name to convert
     * @return returns the domain name surrounded by [] if it is an IPv6, else no changes made
     */
    private String getValidUrlDomain(String domainName) {
        // Brackets are stripped first so an IPv6 literal given with or without them ends up
        // bracketed exactly once.
        domainName = domainName.replace("[", "");
        domainName = domainName.replace("]", "");
        try {
            InetAddress inetAddress = InetAddresses.forString(domainName);
            return (inetAddress instanceof Inet6Address) ? "[" + domainName + "]" : domainName;
        } catch (IllegalArgumentException illegalArgumentException) {
            return domainName;
        }
    }

    /**
     * Returns the service provider information for the controller (label) that is being managed.
     *
     * @param controllerPosition The physical location position (label) of the primary controller
     * @return The service provider information for the given controller position or {@code null} if not found
     */
    @Nullable
    private SamlServiceProvider getServiceProvider(Integer controllerPosition) {
        // Try to retrieve the saved service provider information for this controller label
        for (SamlServiceProvider serviceProvider : getConfiguration().getServiceProviders()) {
            // A null position matches nothing, because Integer.equals(null) is false, so the
            // method returns null.
            if (serviceProvider.getControllerPosition().equals(controllerPosition)) {
                return serviceProvider;
            }
        }
        return null;
    }

    /**
     * Returns the service provider information for the controller that is being managed.
     *
     * @return The service provider information for the controller this class is managing
     */
    private SamlServiceProvider getPrimaryServiceProvider() throws SanModelException {
        // We need to know the controller position in order to get the service provider
        if (controllerPosition == null) {
            // Separate error types tell apart an unknown controller position and a position with
            // no exported service provider.
            SanModelException
                .mkAndThrowDevlibException(ExceptionTypes.samlUnableToRetrievePrimaryServiceProvider, null);
        }
        SamlServiceProvider provider = getServiceProvider(controllerPosition);
        if (provider == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return provider;
    }

    private boolean isAuthenticationTestTimedOut(SamlTestResponse test) {
        DateTime startTime = new DateTime(test.getStartTime());
        // Example: a test started at 10:00:00 is timed out once the clock passes 10:05:00.
        return startTime.plusMinutes(TEST_TIMEOUT_MINUTES).isBefore(DateTime.now());
    }

    @Nullable
    private String getAttributeValueString(XMLObject attributeValue) {
        // Typed string values give their value and untyped values give their text content; any
        // other type falls back to toString(), which may not be the attribute text.
        if (attributeValue == null) {
            return null;
        } else if (attributeValue instanceof XSString) {
            return ((XSString) attributeValue).getValue();
        } else if (attributeValue instanceof XSAnyImpl) {
            return ((XSAnyImpl) attributeValue).getTextContent();
        } else {
            return attributeValue.toString();
        }
    }

    /**
     * Validates the signature of the assertion, if signing certificates are configured.
     *
     * @param assertion A parsed assertion
     * @param identityProvider The IdP configuration that was used to send the assertion
     * @throws AssertionValidationException The assertion validation failed for the reason listed in the message
     */
    private void validateAssertionSignature(
        Assertion assertion,
        SamlIdentityProvider identityProvider
    ) throws AssertionValidationException {
        // Check the signature
        try {
            // Signature failures become an assertionRejected event with reason signature, then an
            // AssertionValidationException that keeps the original cause.
            validateSignableSamlObjectSignature(assertion, identityProvider);
        } catch (SignatureException e) {
            sendSamlMessage(identityProvider.getEntityId(), SamlServiceEvent.assertionRejected,
                SamlServiceAssertionRejectReason.signature);
            throw new AssertionValidationException("Assertion signature validation failed", e);
        }
    }

    /**
     * Collects the base64 text of every certificate in key descriptors usable for the given
     * purpose, after checking each one. A descriptor with no use attribute, or with unspecified
     * use, counts for any purpose. Any undecodable, badly signed or expired certificate rejects
     * the whole metadata.
     */
    private List<String> getMetadataCertificates(
        IDPSSODescriptor ssoDescriptor,
        UsageType usageType
    ) throws SanModelException {
        List<String> results = new ArrayList<>();
        LOG.debug("Extracting x.509 certificates for {}", usageType.name());
        List<KeyDescriptor> keyDescriptors = ssoDescriptor.getKeyDescriptors();
        if (keyDescriptors == null) {
            LOG.warn("Key descriptors not found for x.509 certificates, usageType: {}",
                usageType.name());
        } else {
            for (KeyDescriptor keyDescriptor : keyDescriptors) {
                // For SIGNING, a descriptor with use "encryption" is skipped, while one with no
                // use attribute is included.
                if (keyDescriptor.getUse() == usageType || keyDescriptor.getUse() == null
                    || keyDescriptor.getUse() == UsageType.UNSPECIFIED) {
                    KeyInfo keyInfo = keyDescriptor.getKeyInfo();
                    List<X509Data> x509DataList = keyInfo.getX509Datas();
                    LOG.debug("Found {} x.509 data entries", x509DataList.size());
                    for (X509Data x509Data : x509DataList) {
                        List<X509Certificate> x509Objects = x509Data.getX509Certificates();
                        LOG.debug("Found {} x.509 certificate elements", x509Objects.size());
                        for (X509Certificate x509Object : x509Objects) {
                            String x509Value = x509Object.getValue();
                            if (x509Value == null) {
                                LOG.warn("X.509 certificate has null value");
                            } else {
                                SamlCertificate certificate =
                                    new SamlCertificate(x509Value.replaceAll("\\s", ""));
                                if (!certificate.isValidData()) {
                                    LOG.warn("Invalid X.509 certificate data",
                                        certificate.getDataException());
                                    SanModelException.mkAndThrowDevlibException(
                                        ExceptionTypes.samlInvalidCertificateData, null);
                                }
                                if (!certificate.isValidSignature()) {
                                    LOG.warn("Invalid X.509 certificate signature");
                                    SanModelException.mkAndThrowDevlibException(
                                        ExceptionTypes.samlInvalidCertificateData, null);
                                }
                                if (certificate.isExpired()) {
                                    LOG.warn("X.509 certificate has expired");
                                    SanModelException.mkAndThrowDevlibException(
                                        ExceptionTypes.samlCertificateExpired, null);
                                }
                                // The certificate's own encoding is stored, not the raw metadata
                                // text.
                                results.add(certificate.getEncoded());
                            }
                        }
                    }
                }
            }
        }
        // An empty result is only logged; the import still succeeds with no certificates.
        if (results.isEmpty()) {
            LOG.warn("x.509 usage type not found: {}", usageType);
        }
        return results;
    }

    /**
     * Returns the certificates used to validate signatures on SAML objects created by the IdP.
     *
     * @param identityProvider Identity provider to validate the signatures of
     * @return A list of certificates decoded from the IdP signing certificates
     */
    private synchronized List<SamlCertificate> getIdpSigningCertificates(SamlIdentityProvider identityProvider) {
        // Try a cache hit first
        List<SamlCertificate> certificates = idpSigningCertificates.get(identityProvider.getId());
        // Hits are returned straight from the cache until an import, delete or sync clears the
        // entry.
        if (certificates != null) {
            return certificates;
        }

        // Try to convert all the signing certificates into certificate objects
        certificates = new ArrayList<SamlCertificate>();
        List<String> signingCertificates = identityProvider.getSigningCertificates();
        if (signingCertificates == null) {
            // A null certificate list gives an empty list that is not cached, so it is checked
            // again next time.
            return certificates;
        }
        for (String encodedCertificate : signingCertificates) {
            SamlCertificate certificate = new SamlCertificate(encodedCertificate);
            // Entries that fail to decode are left out without a message.
            if (certificate.isValidData()) {
                certificates.add(certificate);
            }
        }
        // Populate the certificate cache so we don't have to decode the certificates every time we want to validate
        // an assertion signature
        idpSigningCertificates.put(identityProvider.getId(), certificates);
        return certificates;
    }

    private InternalMessageDesc buildSamlServiceEventInternalMessageDesc(
        String idpEntityId, SamlServiceEvent event,
        SamlServiceAssertionRejectReason reason
    ) {
        // Generating objects to be used to generate a MEL
        InternalMessageDesc desc = new InternalMessageDesc();
        InternalMessage message = new InternalMessage();
        SamlServiceEntityId entityId = new SamlServiceEntityId();
        SamlServiceEventDesc samlEventDesc = new SamlServiceEventDesc();

        // Fill the SAML Event Desc
        entityId.setEntityId(idpEntityId);
        samlEventDesc.setIdpEntityId(entityId);
        if (reason != null && event.equals(SamlServiceEvent.assertionRejected)) {
            SamlServiceAssertionRejectedCause cause = new SamlServiceAssertionRejectedCause();
            cause.setIdpEntityId(entityId);
            cause.setRejectReason(reason);
            samlEventDesc.setAssertionRejectedCause(cause);
        }
        samlEventDesc.setSamlServiceEvent(event);
        message.setSamlServiceEventDesc(samlEventDesc);

        message.setMessageType(InternalMessageType.samlService);
        desc.setInternalMessage(message);
        return desc;
    }

    private void sendSamlMessage(SamlServiceEvent event, SamlServiceAssertionRejectReason reason) {
        try {
            // Events always name IdP SINGLE_IDP_ID. Before any IdP is imported the lookup fails
            // and the event is dropped with a warning.
            String entityId = getIdentityProvider(EmbeddedSamlConfigurationService.SINGLE_IDP_ID).getEntityId();
            this.sendSamlMessage(entityId, event, reason);
        } catch (SanModelException e) {
            LOG.warn("Unable to log SAML MEL", e);
        }
    }

    private void sendSamlMessage(String idpEntityId, SamlServiceEvent event,
        SamlServiceAssertionRejectReason reason) {
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        StorageDevice device = deviceManager.getDevice(SINGLE_IDP_ID);
        // The client comes from the device's connection pool and is closed by try-with-resources;
        // a non-ok return code or any exception is only logged, so events never fail the caller.
        try (FTClient client = device.getConPool().getFTClient()) {
            InternalMessageDesc desc = buildSamlServiceEventInternalMessageDesc(idpEntityId, event, reason);
            InternalMessageResults results =
                (InternalMessageResults) client.call("handleInternalMessage", desc);
            if (results.getReturnCode() != ReturnCode.ok) {
                LOG.warn("Error logging SAML message with return code {}", results.getReturnCode());
            }
        } catch (Exception e) {
            LOG.warn("Exception caught processing MEL internal message for SAML", e);
        }
    }

    private void sendSamlFlagMessage(boolean enabled) {
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        // The flag goes out as the text "true" or "false" on the updatesamlstate topic.
        messageBrokerClient
            .sendTextMessage("updatesamlstate", Boolean.toString(enabled), 0L);
    }

    /**
     * Generates the private key and X.509 certificate used by the service provider for the SAML interaction.
     *
     * @param domainName DNS name or IP address used to access the service provider ("203.0.113.10")
     * @param usageType The usage type of the generated certificate
     * @return Private key and certificate object or {@code null} if not able to generate the key and certificate
     */
    @Nullable
    private SamlSPCertificate generateSPCertificate(
        String domainName, SamlSPCertificate.UsageType usageType) {
        // Generates an RSA-type key pair and a certificate issued for the domain, then encrypts
        // the private key with the domain name. The same domain must later be given to
        // decryptPrivateKey, which is why buildProviderCredentials uses the provider's current
        // domain. Returns null on failure so the caller keeps its existing certificates.
        SamlSPCertificate spCertificate = null;
        try {
            // Generate a new private key for this service provider
            KeyPair keyPair = SamlUtilities.generateKeyPair();
            // Create a new X.509 certificate and sign it for this service provider
            java.security.cert.X509Certificate certificate = SamlUtilities.generateX509Certificate(domainName, keyPair);
            // Retrieve the encrypted private key
            String privateKey = SamlUtilities.encryptPrivateKey(keyPair.getPrivate(), domainName);
            // Get an encoded X.509 certificate string
            String x509Certificate = SamlUtilities.encodeCertificate(certificate);
            // Build up the certificate object
            spCertificate = new SamlSPCertificate();
            spCertificate.setUsageType(usageType);
            spCertificate.setPrivateKey(privateKey);
            spCertificate.setX509Certificate(x509Certificate);
        } catch (GeneralSecurityException | IOException exception) {
            LOG.warn("Error generating private key and X.509 certificate", exception);
        }
        return spCertificate;
    }

    /**
     * Returns the SAML configuration data record that is associated to the given JSON string.
     *
     * <p>Either the data record format is used or the old single IdP top level JSON format is used.
     *
     * @param jsonData JSON UTF8 string to parse
     * @return The converted JSON string data record or {@code null} if a problem parsing the data
     */
    @Nullable
    private SamlDataRecord convertDataRecord(byte[] jsonData) {
        // An empty array gives null rather than a parse error.
        if (jsonData.length == 0) {
            return null;
        }
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        SamlDataRecord dataRecord = null;
        try {
            // The layout is detected by whether the bytes "spCertificates" appear anywhere in the
            // JSON; without them the data is read as the older layout, whose top level is the
            // configuration itself.
            if (SamlUtilities.indexOf(jsonData, "spCertificates") != -1) {
                dataRecord = mapper.readValue(jsonData, SamlDataRecord.class);
            } else {
                // Older configuration format, top level is the SAML configuration
                dataRecord = new SamlDataRecord();
                dataRecord.setSamlConfiguration(mapper.readValue(jsonData, SamlConfiguration.class));
            }
        } catch (IOException exception) {
            // Parse errors are logged and give null.
            LOG.warn("Error converting SAML JSON data to data record", exception);
        }
        return dataRecord;
    }

    @Nonnull
    private Assertion getResponseAssertion(Response response) throws AssertionValidationException {
        // Encrypted assertions take priority; when any are present, plain assertions in the same
        // response are ignored.
        Assertion assertion = null;
        List<EncryptedAssertion> encryptedAssertions = response.getEncryptedAssertions();
        if (encryptedAssertions != null && !encryptedAssertions.isEmpty()) {
            // Decrypt the assertion before validation, only a single assertion is accepted
            if (encryptedAssertions.size() > 1) {
                // Exactly one assertion is accepted, whether encrypted or plain.
                throw new AssertionValidationException("Multiple encrypted assertions received "
                    + "when only expecting a single assertion");
            }

            // Get the list of credentials for decrypting the assertion
            List<Credential> credentials = getEncryptCredentials();
            // Null means no certificate of this controller allows encryption, for example because
            // none were exported or all have expired.
            if (credentials == null || credentials.isEmpty()) {
                throw new AssertionValidationException("Unable to build credentials to decrypt assertion");
            }

            // Try to decrypt the assertion using the list of credentials we built for this provider
            Exception lastException = null;
            // Credentials are tried in order; the first one that decrypts wins.
            for (Credential credential : credentials) {
                try {
                    KeyInfoCredentialResolver credentialResolver = new StaticKeyInfoCredentialResolver(credential);
                    Decrypter decrypter = new Decrypter(null, credentialResolver, new InlineEncryptedKeyResolver());
                    decrypter.setRootInNewDocument(true);
                    // throws here if unable to decrypt
                    assertion = decrypter.decrypt(encryptedAssertions.get(0));
                    lastException = null;
                    break;
                } catch (DecryptionException exception) {
                    lastException = exception;
                }
            }
            // A null assertion with a recorded error means every credential failed; one without an
            // error means no credential produced a result.
            if (assertion == null) {
                if (lastException != null) {
                    throw new AssertionValidationException("Error decrypting the assertion", lastException);
                } else {
                    throw new AssertionValidationException("Unable to find credentials to decrypt assertion");
                }
            }
        } else {
            // The SAMLResponse is not encrypted, check for any clear assertions
            List<Assertion> clearAssertions = response.getAssertions();
            // A response with neither encrypted nor plain assertions is rejected.
            if (clearAssertions == null || clearAssertions.isEmpty()) {
                throw new AssertionValidationException("No assertions included in the authentication response");
            } else if (clearAssertions.size() > 1) {
                throw new AssertionValidationException("Multiple clear assertions received "
                    + "when only expecting a single assertion");
            }
            // There is only one of the clear assertions
            assertion = clearAssertions.get(0);
        }
        return assertion;
    }

    /**
     * Returns the service provider credentials used to sign SAML objects to the IdP.
     *
     * <p>OpenSAML encapsulates the certificate/key pairing with a Credential object. Note this operation is expensive
     * so we cache the credential object.
     *
     * @return The service provider credentials
     */
    private synchronized Credential getSigningCredential() {
        // Built on first use and kept until a sync, a certificate export for this controller or an
        // import clears it. When nothing can be built it stays null, so the build runs again on
        // each call.
        if (spSigningCredential == null) {
            buildProviderCredentials();
        }
        return spSigningCredential;
    }

    /**
     * Returns the list of service provider credentials used to decrypt SAML objects from the IdP.
     *
     * <p>OpenSAML encapsulates the certificate/key pairing with a Credential object. Note this operation is expensive
     * so we cache the credential objects.
     *
     * @return The service provider list of credentials used to decrypt SAML objects
     */
    private synchronized List<Credential> getEncryptCredentials() {
        // Same lazy rule as the signing credential. Both are filled by one build, so fetching
        // either also refreshes the other.
        if (spEncryptCredentials == null) {
            buildProviderCredentials();
        }
        return spEncryptCredentials;
    }

    /**
     * Builds up the service provider certificate credentials from the stored data record.
     */
    private void buildProviderCredentials() {
        // Both caches are reset first so a partial build never mixes old and new credentials.
        // Callers hold the object lock, because this method is only called from synchronized
        // getters.
        this.spSigningCredential = null;
        this.spEncryptCredentials = null;
        SamlServiceProvider serviceProvider = getServiceProvider(controllerPosition);
        if (serviceProvider == null) {
            LOG.error("Service provider credentials can't be built, invalid controller position");
            return;
        }

        // Find the certificates for this controller in the data record
        List<SamlSPCertificate> controllerCertificates = null;
        // Uses this controller's certificate set, matched by position, from the cached record.
        for (SamlSPCtrlCertificates ctrlCertificates : getFileDataRecord().getSpCertificates()) {
            if (controllerPosition.equals(ctrlCertificates.getControllerPosition())) {
                controllerCertificates = ctrlCertificates.getCertificates();
                break;
            }
        }
        if (controllerCertificates == null) {
            LOG.warn("Controller does not have service provider certificates: controller {}",
                controllerPosition);
            return;
        }

        // Loop through each of the certificates for this controller and convert them into credentials
        for (SamlSPCertificate spCertificate : controllerCertificates) {
            // Make sure we can decode the X.509 certificate and it's valid/not expired
            SamlCertificate samlCertificate = new SamlCertificate(spCertificate.getX509Certificate());
            // Certificates that cannot be decoded or have expired are skipped without failing the
            // build.
            if (!samlCertificate.isValidData()) {
                LOG.warn("Error converting X.509 certificate", samlCertificate.getDataException());
                continue;
            }
            if (samlCertificate.isExpired()) {
                LOG.warn("Service provider X.509 certificate is expired");
                continue;
            }

            // Convert the certificate and private key into a credentials object
            BasicX509Credential credential = null;
            try {
                // The key is decrypted with the provider's current domain; it must be the same
                // domain used when the certificate was generated.
                PrivateKey privateKey = SamlUtilities.decryptPrivateKey(
                    spCertificate.getPrivateKey(), serviceProvider.getDomainName());
                credential = new BasicX509Credential(samlCertificate.getX509Certificate(), privateKey);
            } catch (GeneralSecurityException | IOException exception) {
                LOG.warn("Error generating the X.509 credentials", exception);
            }
            // A key that cannot be decrypted skips this certificate.
            if (credential == null) {
                continue;
            }

            // Add the credentials to the list for this usage type
            SamlSPCertificate.UsageType usageType = spCertificate.getUsageType();
            if ((usageType == SamlSPCertificate.UsageType.both)
                || (usageType == SamlSPCertificate.UsageType.signing)
            ) {
                // The first signing-capable certificate becomes the only signing credential; later
                // ones are ignored.
                if (this.spSigningCredential == null) {
                    this.spSigningCredential = credential;
                }
            }
            if ((usageType == SamlSPCertificate.UsageType.both)
                || (usageType == SamlSPCertificate.UsageType.encryption)
            ) {
                // Every encryption-capable certificate is added in stored order, so decryption
                // tries them in that order. The list stays null if none qualify.
                if (this.spEncryptCredentials == null) {
                    this.spEncryptCredentials = new ArrayList<>();
                }
                this.spEncryptCredentials.add(credential);
            }
        }
    }

    private KeyDescriptor buildX509KeyDescriptor(
        UsageType usageType, String encodedCertificate
    ) {
        // The certificate text is nested as KeyDescriptor, then KeyInfo, then X509Data, then
        // X509Certificate, the layout metadata uses for a public certificate.
        X509CertificateBuilder certificateBuilder = new X509CertificateBuilder();
        X509Certificate certificate = certificateBuilder.buildObject();
        certificate.setValue(encodedCertificate);
        X509DataBuilder x509Builder = new X509DataBuilder();
        X509Data x509Data = x509Builder.buildObject();
        x509Data.getX509Certificates().add(certificate);
        KeyInfoBuilder keyInfoBuilder = new KeyInfoBuilder();
        KeyInfo keyInfo = keyInfoBuilder.buildObject();
        keyInfo.getX509Datas().add(x509Data);
        KeyDescriptorBuilder keyDescriptorBuilder = new KeyDescriptorBuilder();
        KeyDescriptor keyDescriptor = keyDescriptorBuilder.buildObject();
        // The use attribute tells the IdP whether to encrypt to this key or verify signatures with
        // it.
        keyDescriptor.setUse(usageType);
        keyDescriptor.setKeyInfo(keyInfo);
        return keyDescriptor;
    }

    private String getControllerLabel(int controllerPosition) {
        String ret = null;
        try {
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            // Controllers are read from device "1"; the last one whose physical position matches
            // supplies the label.
            ObjectBundle graph = deviceManager.getDevice("1").getGraph();
            for (Controller controller : graph.getController()) {
                if (controller.getPhysicalLocation().getLocationPosition() == controllerPosition) {
                    ret = controller.getPhysicalLocation().getLabel();
                }
            }
        } catch (Exception e) {
            LOG.error("Caught exception finding controller label", e);
        }
        // If no controller matches or the lookup fails, the position number is used as the label;
        // for example position 2 gives "2".
        return ret == null ? Integer.toString(controllerPosition) : ret;
    }
}
