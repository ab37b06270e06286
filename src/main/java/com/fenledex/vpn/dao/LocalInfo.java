/*
 * Two-level holder for the geo-IP lookup. The outer object carries one LocalInfoFromMain, whose
 * string fields fastjson fills through the getters and setters by their JSON names. Every field
 * starts null and stays so until a setter runs.
 */
package com.fenledex.vpn.dao;

/**
 * The user's location as the geo-IP service reports it.
 */
public class LocalInfo {

    /**
     * Null until set, so code reading the nested fields must check it first.
     */
    private LocalInfoFromMain localInfoFromMain;

    public LocalInfoFromMain getLocalInfoFromMain() { return localInfoFromMain; }
    public void setLocalInfoFromMain(LocalInfoFromMain localInfoFromMain) { this.localInfoFromMain = localInfoFromMain; }

    /** The geo-IP answer, read by fastjson; field names are the service's JSON names. */
    public static class LocalInfoFromMain {
        private String ip;
        private String country_code;
        private String city;
        private String country;
        private String region;
        /**
         * Coordinates are kept as strings; nothing here parses them into numbers.
         */
        private String latitude;
        private String longitude;

        public String getIp() { return ip; }
        public void setIp(String ip) { this.ip = ip; }
        public String getCountry_code() { return country_code; }
        public void setCountry_code(String country_code) { this.country_code = country_code; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public String getCountry() { return country; }
        public void setCountry(String country) { this.country = country; }
        public String getRegion() { return region; }
        public void setRegion(String region) { this.region = region; }
        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
    }
}
