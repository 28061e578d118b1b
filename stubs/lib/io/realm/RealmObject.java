/** Stand-in for Realm's model base class (not served): a plain superclass, nothing is stored. */
package io.realm;

public abstract class RealmObject {
}
