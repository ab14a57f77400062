/*
 * Describes one POST to the push server's push.do endpoint, carrying device, location and app
 * fields. Callers fill the fields through setters. RequestSender then reads getUrl, getMethod and
 * getParams, and builds the reply object from getResponseType. getParams adds the twenty fields in
 * a fixed order under server-side keys and runs them through the inherited sanitize, so unset
 * fields are sent as empty strings rather than null.
 */
package unnamed;

import android.os.Build;

import com.evleria.tools.ServerUrls;

/**
 * Inherits sanitize, which getParams applies to its output.
 */
public class PushRequest extends ParamsSanitizer implements Request {
    private String imei;
    private String imsi;
    private String areaName;
    private String lat;
    private String lng;
    private String phoneNumber;
    private String areaCode;
    private String manufacturer;
    private String model;
    /**
     * Preset, so os is sent as "android" unless setOs overrides it.
     */
    private String os = "android";
    private String pixel;
    /**
     * Filled once at construction from the platform's SDK string; besides os, it is the only field
     * that has a value without a setter call.
     */
    private String sdkVersion = new StringBuilder(String.valueOf(Build.VERSION.SDK)).toString();
    private String cityName;
    private String cityCode;
    private String messageId;//推送消息ID
    private String productId;//产品ID
    private String channelName; //渠道名称
    private String versionName;
    private String tag;
    private String networkType;	//网络类型

    @Override
    public String getMethod() {
        return "POST";
    }

    public PushRequest() {
    }

    @Override
    public String getUrl() {
        // Appends "push.do" directly to the push server base from ServerUrls with no separator, so
        // that base must already end in one.
        return ServerUrls.getInstance().getPushMessageServer() + "push.do";
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Some keys differ from the field names, such as "areaname" for areaName and "productID" for
     * productId. Renaming a field leaves the sent parameters unchanged, but changing a key string
     * does not.
     */
    @Override
    public Params getParams() {
        Params params = new Params();
        params.add("imei", this.imei);
        params.add("imsi", this.imsi);
        params.add("areaname", this.areaName);
        params.add("lat", this.lat);
        params.add("lng", this.lng);
        params.add("phoneNumber", this.phoneNumber);
        params.add("areacode", this.areaCode);
        params.add("manufacturer", this.manufacturer);
        params.add("model", this.model);
        params.add("os", this.os);
        params.add("pixel", this.pixel);
        params.add("sdkVersion", this.sdkVersion);
        params.add("cityname", this.cityName);
        params.add("citycode", this.cityCode);
        params.add("messageid", this.messageId);
        params.add("productID", this.productId);
        params.add("channelName", this.channelName);
        params.add("versionName", this.versionName);
        params.add("tag", this.tag);
        params.add("networkType", this.networkType);
        // sanitize builds a new Params, so trimming and null-to-empty apply to the sent values
        // without altering the fields.
        return sanitize(params);
    }

    @Override
    public Class getResponseType() {
        return PushResponse.class;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
