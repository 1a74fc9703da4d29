// Replacement for Realm's query results (in-memory Realm replacement in stubs/realm): the stored objects
// that matched, so changes made to them inside a transaction stay, as with Realm's managed objects.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> matches) {
        super(matches);
    }
}
