/*
 * Exposes nine String properties, each through a realmGet$ getter and realmSet$ setter, so a
 * record's values are read and written by these method calls instead of by direct field access.
 */
package io.realm;

public interface DryWasteRealmRealmProxyInterface {
    public String realmGet$uid();
    public void realmSet$uid(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$panchayat();
    public void realmSet$panchayat(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$landmark();
    public void realmSet$landmark(String value);
    public String realmGet$longitude();
    public void realmSet$longitude(String value);
    public String realmGet$remarks();
    public void realmSet$remarks(String value);
    /**
     * The timestamp is held as a String, so sorting or arithmetic on it needs parsing first.
     */
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
    public String realmGet$latitude();
    public void realmSet$latitude(String value);
}
