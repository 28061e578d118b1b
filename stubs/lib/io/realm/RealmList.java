/** Stand-in for Realm's list (not served): a plain java.util list. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
