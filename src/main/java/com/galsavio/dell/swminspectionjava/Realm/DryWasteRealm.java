/*
 * Describes one dry waste record for Realm storage as nine string fields. It holds an identifier,
 * location, landmark, remarks, image, user and time. Callers can address a field by name through
 * getKey and setKey, which forward to the realmGet$ and realmSet$ accessors. Those accessors in
 * turn read or assign the public fields. Both by-name methods share the same name matching, so a
 * name that getKey recognises is also one that setKey writes.
 */
package com.galsavio.dell.swminspectionjava.Realm;

import io.realm.DryWasteRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DryWasteRealm extends RealmObject implements DryWasteRealmRealmProxyInterface {

    /**
     * Every value, including latitude, longitude and timestamp, is a String, so any numeric
     * conversion happens outside this class.
     */
    public String uid;
    public String panchayat;
    public String latitude;
    public String longitude;
    public String landmark;
    public String remarks;
    public String image;
    public String username;
    public String timestamp;


    /**
     * A public no-argument constructor is required for Realm to create objects of this type.
     */
    public DryWasteRealm() {
        // Managed proxies bind to their realm context on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Tests the name against each field in turn and stops at the first match. Only latitude,
     * landmark and username ignore letter case. For example, "Landmark" finds the landmark, but
     * "Remarks" with a capital R matches nothing. Passing null throws NullPointerException on the
     * first comparison.
     */
    public String getKey(String field) {
        if (field.equals("image")) {
            return realmGet$image();
        } else if (field.equals("panchayat")) {
            return realmGet$panchayat();
        } else if (field.equals("uid")) {
            return realmGet$uid();
        } else if (field.equalsIgnoreCase("latitude")) {
            return realmGet$latitude();
        } else if (field.equals("remarks")) {
            return realmGet$remarks();
        } else if (field.equalsIgnoreCase("landmark")) {
            return realmGet$landmark();
        } else if (field.equals("timestamp")) {
            return realmGet$timestamp();
        } else if (field.equals("longitude")) {
            return realmGet$longitude();
        } else if (field.equalsIgnoreCase("username")) {
            return realmGet$username();
        }
        // Reached only when no name matched. It returns an empty string, while a recognised but
        // unset field returns null instead.
        return "";
    }

    /**
     * Uses the same name rules as getKey. An unrecognised name leaves the object unchanged and
     * reports nothing.
     */
    public void setKey(String field, String value) {
        if (field.equals("image")) {
            realmSet$image(value);
        } else if (field.equals("panchayat")) {
            realmSet$panchayat(value);
        } else if (field.equals("uid")) {
            realmSet$uid(value);
        } else if (field.equalsIgnoreCase("latitude")) {
            realmSet$latitude(value);
        } else if (field.equals("remarks")) {
            realmSet$remarks(value);
        } else if (field.equalsIgnoreCase("landmark")) {
            realmSet$landmark(value);
        } else if (field.equals("timestamp")) {
            realmSet$timestamp(value);
        } else if (field.equals("longitude")) {
            realmSet$longitude(value);
        } else if (field.equalsIgnoreCase("username")) {
            realmSet$username(value);
        }
    }

    /**
     * These accessors are the single path getKey and setKey use to reach the fields; an override
     * in a subclass is therefore what both methods see.
     */
    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public String realmGet$panchayat() {
        return panchayat;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$landmark() {
        return landmark;
    }

    @Override
    public String realmGet$remarks() {
        return remarks;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    /**
     * Setters assign the value unchanged; null or empty strings are stored as given.
     */
    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$panchayat(String panchayat) {
        this.panchayat = panchayat;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {

        this.longitude = longitude;
    }

    @Override
    public void realmSet$landmark(String landmark) {

        this.landmark = landmark;
    }

    @Override
    public void realmSet$remarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$username(String username) {

        this.username = username;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {

        this.timestamp = timestamp;
    }
}
