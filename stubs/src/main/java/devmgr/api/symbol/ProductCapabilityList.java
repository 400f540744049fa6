// Stand-in for the vendor library's devmgr.api.symbol.ProductCapabilityList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ProductCapabilityList implements Serializable {
    private ProductCapability[] productCapabilities;

    public ProductCapability[] getProductCapabilities() {
        return productCapabilities;
    }

    public void setProductCapabilities(ProductCapability[] productCapabilities) {
        this.productCapabilities = productCapabilities;
    }
}
