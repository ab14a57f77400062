/*
 * Holds ten String values with plain getters and setters; every setter stores its argument as
 * given, with no check, trimming or conversion, so any field can be null or empty and stays so
 * until set.
 */
package unnamed;

/**
 * The place and client details that the push service filters on (PushPrefs keeps them).
 */
public class Region {
    /**
     * Name and code are set separately: nothing ties provinceCode to provinceName, or cityCode to
     * cityName, so a caller changing one must change the other.
     */
    private String provinceName;
    private String provinceCode;
    private String cityName;
    private String cityCode;
    /**
     * Latitude and longitude are kept as text, not numbers; no range or format is checked here, so
     * parsing is left to whoever reads them.
     */
    private String lat;
    private String lng;
    /**
     * These four fields describe the client rather than the place, yet travel in the same object.
     */
    private String phoneNumber;
    private String versionName;
    private String channelName;
    private String tag;

    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getProvinceCode() { return provinceCode; }
    public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
}
