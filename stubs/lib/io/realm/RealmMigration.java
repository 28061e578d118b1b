/** Stand-in for Realm's migration hook (not served): run by Realm.getInstance when the schema version rises. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
