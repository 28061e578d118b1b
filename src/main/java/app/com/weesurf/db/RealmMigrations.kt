package app.com.weesurf.db

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Steps a stored schema up to the configured version. The app keeps its data in Hawk and reads no
 * Realm table, so no version step has data to move.
 */
class RealmMigrations : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    }
}
