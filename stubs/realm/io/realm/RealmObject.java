// Replacement for Realm's base class (in-memory Realm replacement in stubs/realm).
package io.realm;

public abstract class RealmObject {
}
