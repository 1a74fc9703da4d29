/*
 * Declares getter and setter pairs for five string ad fields, named with Realm's realmGet$ and
 * realmSet$ proxy convention for field access.
 */
package io.realm;

public interface AdRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$screenID();
    public void realmSet$screenID(String value);
    public String realmGet$size();
    public void realmSet$size(String value);
    public String realmGet$position();
    public void realmSet$position(String value);
    public String realmGet$adID();
    public void realmSet$adID(String value);
}
