// Stand-in for the vendor library's devmgr.api.symbol.ProductCapability: only the members this project calls.
package devmgr.api.symbol;

public enum ProductCapability {
    capabilityApplicationAwareness,
    capabilityAutoLoadBalancing,
    capabilityCacheMirroringProtectionInformation,
    capabilityIntegratedHealthCheck
}
