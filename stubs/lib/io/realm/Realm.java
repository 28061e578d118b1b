/** Stand-in for Realm (not served): opens no database and runs no queries; it keeps the default
 * configuration and each configuration's schema version, and runs the migration when that version
 * rises. */
package io.realm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Closeable;

public final class Realm implements Closeable {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return getInstance(defaultConfiguration);
    }

    /** Stores the schema version on first open; a later, higher version runs the migration. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (context != null) {
            SharedPreferences versions = context.getSharedPreferences("io.realm.schema", Context.MODE_PRIVATE);
            String name = configuration.getRealmFileName();
            long stored = versions.getLong(name, -1);
            long version = configuration.getSchemaVersion();
            if (stored >= 0 && stored < version) {
                if (configuration.getMigration() == null) throw new IllegalStateException("Migration is required: " + name);
                configuration.getMigration().migrate(new DynamicRealm(stored), stored, version);
            }
            if (stored != version) versions.edit().putLong(name, version).apply();
        }
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void close() {
    }
}
