/*
 * Declares nine String properties of a record, each as a realmGet$/realmSet$ accessor pair, so
 * code reads and writes a record's values through these calls rather than through its fields.
 */
package io.realm;

public interface CattleRealmRealmProxyInterface {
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
    /**
     * Coordinates are kept as text, so any numeric use needs them parsed first.
     */
    public String realmGet$longitude();
    public void realmSet$longitude(String value);
    public String realmGet$remarks();
    public void realmSet$remarks(String value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
    public String realmGet$latitude();
    public void realmSet$latitude(String value);
}
