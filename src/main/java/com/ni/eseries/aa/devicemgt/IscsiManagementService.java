/*
 * Pushes iSCSI settings to a storage device and reads back what the device then reports. Each
 * setter builds a descriptor in which every optional request field becomes a one-element array
 * when set and a zero-length array when null. The descriptor goes out through a pooled client
 * call, and a return code other than ok is handed to SanModelException. The setter then calls
 * requestAndWaitForUpdate before reading device.getGraph(), so the response is built from the
 * device's refreshed state rather than echoed from the request. getIscsiTarget is the shared
 * lookup that picks the first iSCSI target from that graph.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.IscsiEntityResponse;
import com.ni.eseries.aa.restapi.beans.IscsiEntityUpdateRequest;
import com.ni.eseries.aa.restapi.beans.IscsiTargetResponse;
import com.ni.eseries.aa.restapi.beans.IscsiTargetUpdateRequest;

import devmgr.api.symbol.AuthMethodTypeData;
import devmgr.api.symbol.AuthenticationBundle;
import devmgr.api.symbol.AuthenticationMethod;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IscsiEntityChangeableProperties;
import devmgr.api.symbol.IscsiEntityData;
import devmgr.api.symbol.IscsiEntityPropertiesUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ScsiAlias;
import devmgr.api.symbol.Target;
import devmgr.api.symbol.TargetChangeableProperties;
import devmgr.api.symbol.TargetPropertiesUpdateDescriptor;

import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IscsiManagementService {
    /**
     * Supplies the connection pool, CHAP secret encryption, the refresh call and the object graph
     * used by both setters.
     */
    private StorageDevice device;
    private static final Logger LOG = LoggerFactory.getLogger( IscsiManagementService.class );
    /**
     * Length of the CHAP secret generated when CHAP is enabled without a caller-supplied secret.
     */
    private static final int MAX_SECRET_LEN = 28;

    public IscsiManagementService( StorageDevice device ) {
        this.device = device;
    }

    /**
     * Sets the CHAP configuration on the single iSCSI target
     * Note that we will only return a new chapSecret
     * @param req
     */
    public IscsiTargetResponse setTargetParameters( String targetId, IscsiTargetUpdateRequest req ) throws Exception {
        IscsiTargetResponse ret = new IscsiTargetResponse();
        // Holds the plain-text secret returned to the caller; it is only replaced when CHAP is
        // being enabled, so any other request gets it back unchanged.
        String password = "";

        // When both alias and enableChapAuthentication are null, nothing is sent to the device and
        // the method only reads the current target; targetId is used only inside this block.
        if (req.enableChapAuthentication != null || req.alias != null ) {

            TargetPropertiesUpdateDescriptor desc = new TargetPropertiesUpdateDescriptor();
            desc.setTarget( targetId );
            TargetChangeableProperties props = new TargetChangeableProperties();
            // A null alias is sent as a zero-length alias array, while a set alias is wrapped as a
            // single iSCSI-typed ScsiAlias.
            if ( req.alias == null ) {
                props.setAlias( new ScsiAlias[0] );
            } else {
                ScsiAlias alias = new ScsiAlias();
                alias.setIoInterfaceType( IOInterfaceType.iscsi );
                alias.setIscsiAlias( req.alias );
                props.setAlias( new ScsiAlias[]{alias} );
            }
            // Three cases: null sends no auth bundles, true sends CHAP with a secret, and false
            // sends method none.
            if ( req.enableChapAuthentication == null ) {
                AuthenticationBundle[] authMethods = new AuthenticationBundle[0];
                props.setConfiguredAuthMethods( authMethods );
            } else if ( req.enableChapAuthentication ) {
                // Uses the caller's secret if present, otherwise a generated 28-character one; the
                // device receives only the encrypted form, and the plain value is kept for the
                // response.
                password = req.chapSecret != null ? req.chapSecret : CommonFunctions.generateStrongPassword( MAX_SECRET_LEN );
                AuthenticationBundle auth = new AuthenticationBundle();
                AuthMethodTypeData type = new AuthMethodTypeData();
                type.setAuthMethod( AuthenticationMethod.chap );
                type.setChapSecret( new EncryptedPassword[]{device.encryptChapSecret( password )} );
                auth.setAuthMethodData( new AuthMethodTypeData[]{type} );
                AuthenticationBundle[] authMethods = new AuthenticationBundle[]{auth};
                props.setConfiguredAuthMethods( authMethods );
            } else {
                AuthenticationBundle auth = new AuthenticationBundle();
                AuthMethodTypeData type = new AuthMethodTypeData();
                type.setAuthMethod( AuthenticationMethod.none );
                // The none method still carries a one-element secret array, holding a blank
                // EncryptedPassword.
                type.setChapSecret( new EncryptedPassword[]{new EncryptedPassword()} );
                auth.setAuthMethodData( new AuthMethodTypeData[]{type} );
                AuthenticationBundle[] authMethods = new AuthenticationBundle[]{auth};
                props.setConfiguredAuthMethods( authMethods );
            }

            desc.setSettings( props );

            // try-with-resources closes the client even when the call or the error handling
            // throws.
            try ( FTClient client = device.getConPool().getFTClient() ) {
                ReturnCode result = (ReturnCode) client.call( "setTargetProperties", desc );
                if ( result != ReturnCode.ok ) {
                    SanModelException.makeAndThrowSymbolException( result );
                }
            }
            // Waits for the device refresh so that getIscsiTarget below sees the settings just
            // written.
            device.requestAndWaitForUpdate();
        }

        // The read-back takes the first iSCSI target in the graph; it is not looked up by
        // targetId.
        Target tgt = getIscsiTarget();
        if ( tgt == null ) {
            // Reached when the graph holds no iSCSI target at all, including when no update was
            // sent.
            throw SanModelException.mkAndThrowDevlibException( ExceptionTypes.createdObjectNotFound, null );
        }

        ret.setIqn( tgt.getNodeName().getIscsiNodeName() );
        ret.setAlias( tgt.getAlias().getIscsiAlias() );
        ret.setChapSecret( password );
        AuthMethodTypeData[] authMethods = tgt.getConfiguredAuthMethods().getAuthMethodData();
        // Reports only the first configured auth method, or null when the target lists none.
        ret.setAuthMethod( authMethods.length > 0 ? authMethods[0].getAuthMethod() : null );
        return ret;
    }

    /**
     * Streams the storage pool bundle's targets and returns the first whose node name has
     * interface type iscsi, or null if there is none, so callers must check for null.
     */
    @Nullable
    public Target getIscsiTarget() throws Exception {
        Target[] targets = device.getGraph().getStoragePoolBundle().getTarget();
        Optional<Target> target = Arrays.stream( targets )
                .filter( ( x ) -> x.getNodeName().getIoInterfaceType() == IOInterfaceType.iscsi ).findFirst();
        return target.orElse( null );
    }

    /**
     * Unlike setTargetParameters, always sends a call to the device, even when every request field
     * is null and every setting is a zero-length array.
     */
    public IscsiEntityResponse setEntityParameters( IscsiEntityUpdateRequest req ) throws Exception {
        IscsiEntityResponse ret = new IscsiEntityResponse();

        IscsiEntityPropertiesUpdateDescriptor desc = new IscsiEntityPropertiesUpdateDescriptor();
        IscsiEntityChangeableProperties properties = new IscsiEntityChangeableProperties();

        // The same null-to-empty, value-to-single-element rule is applied to each of the seven
        // settings below.
        if ( req.icmpPingResponseEnabled == null ) {
            properties.setIcmpPingResponseEnabled( new boolean[0] );
        } else {
            properties.setIcmpPingResponseEnabled( new boolean[]{req.icmpPingResponseEnabled} );
        }
        if ( req.isnsServerRegistrationEnabled == null ) {
            properties.setIsnsServerRegistrationEnabled( new boolean[0] );
        } else {
            properties.setIsnsServerRegistrationEnabled( new boolean[]{req.isnsServerRegistrationEnabled} );
        }
        if ( req.unnamedDiscoverySessionsEnabled == null ) {
            properties.setUnnamedDiscoverySessionsEnabled( new boolean[0] );
        } else {
            properties.setUnnamedDiscoverySessionsEnabled( new boolean[]{req.unnamedDiscoverySessionsEnabled} );
        }
        if ( req.ipv4IsnsServerAddress == null ) {
            properties.setIpv4IsnsServerAddress( new String[0] );
        } else {
            properties.setIpv4IsnsServerAddress( new String[]{req.ipv4IsnsServerAddress} );
        }
        if ( req.ipv6IsnsServerAddress == null ) {
            properties.setIpv6IsnsServerAddress( new String[0] );
        } else {
            properties.setIpv6IsnsServerAddress( new String[]{req.ipv6IsnsServerAddress} );
        }
        if ( req.ipv4IsnsServerAddressConfigMethod == null ) {
            properties.setIpv4IsnsServerAddressConfigMethod( new IpV4ConfigMethod[0] );
        } else {
            properties.setIpv4IsnsServerAddressConfigMethod( new IpV4ConfigMethod[]{req.ipv4IsnsServerAddressConfigMethod} );
        }
        if ( req.isnsServerTcpListenPort == null ) {
            properties.setIsnsServerTcpListenPort( new int[0] );
        } else {
            properties.setIsnsServerTcpListenPort( new int[]{req.isnsServerTcpListenPort} );
        }


        desc.setSettings( properties );

        // Same call pattern as setTargetProperties: the client is closed by try-with-resources,
        // and a non-ok code goes to SanModelException.
        try ( FTClient client = device.getConPool().getFTClient() ) {
            ReturnCode result = (ReturnCode) client.call( "setIscsiEntityProperties", desc );
            if ( result != ReturnCode.ok ) {
                SanModelException.makeAndThrowSymbolException( result );
            }
        }
        device.requestAndWaitForUpdate();

        // The response comes from the refreshed system data and also carries fields the request
        // cannot set, such as DHCP use and the iSNS registration state.
        IscsiEntityData iscsiEntityData = device.getGraph().getSa().getIscsiEntityData();
        ret.setHostPortsConfiguredDHCP( iscsiEntityData.isHostPortsConfiguredDHCP() );
        ret.setIcmpPingResponseEnabled( iscsiEntityData.isIcmpPingResponseEnabled() );
        ret.setIpv4IsnsServerAddress( iscsiEntityData.getIpv4IsnsServerAddress() );
        ret.setIpv4IsnsServerAddressConfigMethod( iscsiEntityData.getIpv4IsnsServerAddressConfigMethod() );
        ret.setIpv6IsnsServerAddress( iscsiEntityData.getIpv6IsnsServerAddress() );
        ret.setIpv6IsnsServerAddressConfigMethod( iscsiEntityData.getIpv6IsnsServerAddressConfigMethod() );
        ret.setIsnsRegistrationState( iscsiEntityData.getIsnsRegistrationState() );
        ret.setIsnsServerRegistrationEnabled( iscsiEntityData.isIsnsServerRegistrationEnabled() );
        ret.setIsnsServerTcpListenPort( iscsiEntityData.getIsnsServerTcpListenPort() );
        ret.setUnnamedDiscoverySessionsEnabled( iscsiEntityData.isUnnamedDiscoverySessionsEnabled() );
        return ret;
    }


}
