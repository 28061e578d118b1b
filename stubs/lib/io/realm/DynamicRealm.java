/** Stand-in for Realm's schema-level realm handed to a migration (not served): it holds no data,
 * only the stored schema version. */
package io.realm;

public class DynamicRealm {
    private final long version;

    DynamicRealm(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }
}
