/*
 * Declares Realm-style realmGet$ and realmSet$ pairs for a chef's three string fields: id, image
 * and title.
 */
package io.realm;

public interface ChefRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
}
