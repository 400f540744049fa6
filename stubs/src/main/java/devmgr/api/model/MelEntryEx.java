// Stand-in for the vendor library's devmgr.api.model.MelEntryEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.MelEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** An event log entry with its decoded component location and description. */
public class MelEntryEx extends MelEntry {
    private String location;
    private String description;

    /** A copy of every field of the entry, with no location or description yet. */
    public static MelEntryEx fromMelEntry(MelEntry entry) {
        MelEntryEx ex = new MelEntryEx();
        try {
            for (Field f : MelEntry.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(ex, f.get(entry));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return ex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
