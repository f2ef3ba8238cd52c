package com.galsavio.dell.swminspectionjava.Bean;

/**
 * The nine columns of a stored record, in the Realm models' order, set only in the constructor
 * and never changed, with no null checks. The adapters read uid, landmark, remarks and image.
 */
public class Bean9 {

    private String uid;
    private String panchayat;
    private String latitude;
    private String longitude;

    private String landmark;
    private String remarks;
    private String image;
    private String username;
    private String timestamp;

    public Bean9(String uid, String panchayat, String latitude,String longitude,String landmark,String remarks,String image,String username,String timestamp){
        this.uid = uid;
        this.panchayat = panchayat;
        this.latitude = latitude;
        this.longitude = longitude;

        this.landmark = landmark;
        this.remarks = remarks;
        this.image = image;
        this.username = username;
        this.timestamp = timestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getPanchayat() {
        return panchayat;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getImage() {
        return image;
    }

    public String getUsername() {
        return username;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
