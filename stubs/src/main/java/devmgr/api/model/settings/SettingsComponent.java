// Stand-in for the vendor library's devmgr.api.model.settings.SettingsComponent: only the members this project calls.
package devmgr.api.model.settings;

import java.io.Serializable;

/** One section of the settings document; the settings services pick the section by class name. */
public interface SettingsComponent extends Serializable {
}
