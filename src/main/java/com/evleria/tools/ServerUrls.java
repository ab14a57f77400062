/*
 * Gives named access to server addresses and related settings kept as Android string resources.
 * The singleton is built on the first getInstance call. Each getInstance call also refreshes the
 * shared static Context from NaviManager. Every getter reads its resource from that Context at
 * call time, so values follow the app's current resource configuration rather than being cached.
 * Code must go through getInstance after NaviManager has a Context before calling most getters.
 */
package com.evleria.tools;

import android.content.Context;

import com.evleria.NaviManager;
import com.evleria.R;

public class ServerUrls {

    /**
     * Built once, on the first getInstance call.
     */
    private static ServerUrls instance  = null;
    /**
     * Static and shared by every caller. The constructor and getInstance both write it, and
     * getInstance overwrites it on every call, even after the instance exists.
     */
    private static Context    context   = null;
    private ServerUrls(Context context) {
        ServerUrls.context = context;
    }

    /**
     * Refreshes the context on every call, so a Context that NaviManager later replaces is picked
     * up by the getters.
     */
    public static ServerUrls getInstance() {
        context = NaviManager.getInstance().getContext();
        if (instance == null) {
            instance = new ServerUrls(context);
        }
        return instance;
    }

    /**
     * Every getter like this one resolves its resource through the shared context on each call.
     * Apart from the two dynamic-config getters, none checks for null, so a null context there
     * throws.
     */
    public String getFootServer() {
        return context.getString(R.string.foot_server);
    }

    public String getAroundServer() {
        return context.getString(R.string.around_server);
    }

    public String getCarsistantServer() {
        return context.getString(R.string.carsistant_server);
    }

    public String getCarsistantUrl() {
        return context.getString(R.string.carsistant_url);
    }

    public String getBannerServer() {
        return context.getString(R.string.banner_server);
    }

    public String getShorturlServer() {
        return context.getString(R.string.shorturl_server);
    }

    public String getChatSearchAddFriendServer() {
        return context.getString(R.string.chat_search_add_friend_server);
    }

    public String getChatContactAddFriendServer() {
        return context.getString(R.string.chat_contact_add_friend_server);
    }

    public String getPoiDetailServer() {
        return context.getString(R.string.poi_detail_server);
    }

    public String getPoiErrorServer() {
        return context.getString(R.string.poi_error_server);
    }

    /**
     * Each getter maps to one R.string key. Adding a server means adding a string resource of that
     * name, or the R reference will not compile.
     */
    public String getEnaviServer() {
        return context.getString(R.string.enavi_server);
    }

    public String getUpdateServer() {
        return context.getString(R.string.update_server);
    }

    public String getUpdateBootServer() {
        return context.getString(R.string.update_boot_server);
    }

    public String getUpdateBootDownloadServer() {
        return context.getString(R.string.update_boot_download_server);
    }

    public String getUpdateGpstestServer() {
        return context.getString(R.string.update_gpstest_server);
    }

    /**
     * The four bus engine getters differ only in their resource key. Each returns whatever that
     * string resource holds for the current configuration.
     */
    public String getBusPlanEngineServer() {
        return context.getString(R.string.bus_plan_engine_server);
    }

    public String getBusStationEngineServer() {
        return context.getString(R.string.bus_station_engine_server);
    }

    public String getBusLineEngineServer() {
        return context.getString(R.string.bus_line_engine_server);
    }

    public String getBusRouteEngineServer() {
        return context.getString(R.string.bus_route_engine_server);
    }

    public String getWeatherAutoServer() {
        return context.getString(R.string.weather_auto_server);
    }

    public String getAdMsgServer() {
        return context.getString(R.string.ad_msg_server);
    }

    public String getSpecialtopicChannelServer() {
        return context.getString(R.string.specialtopic_channel_server);
    }

    public String getDefaultmaptopicServer() {
        return context.getString(R.string.defaultmaptopic_server);
    }

    public String getSpecialtopicDetailServer() {
        return context.getString(R.string.specialtopic_detail_server);
    }

    public String getFeedbackNavilogServer() {
        return context.getString(R.string.feedback_navilog_server);
    }

    public String getFeedbackUnsubscribe() {
        return context.getString(R.string.feedback_unsubscribe);
    }

    /**
     * The map, map-offline and mp addresses are three separate resources. Changing one does not
     * affect the others.
     */
    public String getMapServer() {
        return context.getString(R.string.map_server);
    }
    public String getMpServer() {
        return context.getString(R.string.mp_server);
    }

    public String getMapServerOffline() {
        return context.getString(R.string.map_server_offline);
    }

    public String getTrafficServer() {
        return context.getString(R.string.traffic_server);
    }

    public String getLocationServer() {
        return context.getString(R.string.location_server);
    }

    public String getWalkServer() {
        return context.getString(R.string.walk_server);
    }

    public String getRouteServer() {
        return context.getString(R.string.route_server);
    }

    public String getRouteBinddistServer() {
        return context.getString(R.string.route_binddist_server);
    }

    public String getNaviLogServer() {
        return context.getString(R.string.navi_log_server);
    }

    /**
     * The same resource is returned by getAdviseUrl further down, so editing navi_feed_back
     * changes both.
     */
    public String getNaviFeedBack() {
        return context.getString(R.string.navi_feed_back);
    }

    public String getChewaysServer() {
        return context.getString(R.string.cheways_server);
    }

    public String getRouteImage() {
        return context.getString(R.string.route_image);
    }

    public String getTrafficNaviVoiceServer() {
        return context.getString(R.string.traffic_navi_voice_server);
    }

    /**
     * Reads the same traffic_server key as getTrafficServer, so the two always return the same
     * string.
     */
    public String getTrafficServerEndpoint() {
        return context.getString(R.string.traffic_server);
    }

    public String getTtsUpdate() {
        return context.getString(R.string.tts_update);
    }

    public String getSubwayServer() {
        return context.getString(R.string.subway_server);
    }

    public String getPoiAroundServer() {
        return context.getString(R.string.poi_around_server);
    }

    public String getPoiPrearoundServer() {
        return context.getString(R.string.poi_prearound_server);
    }

    public String getPoiSearchServer() {
        return context.getString(R.string.poi_search_server);
    }

    public String getHybridServer() {
        return context.getString(R.string.hybrid_server);
    }

    public String getPoiPresearchServer() {
        return context.getString(R.string.poi_presearch_server);
    }

    public String getCitylistUpdateServer() {
        return context.getString(R.string.citylist_update_server);
    }

    /**
     * The registration and user-account getters below read one resource each, with no parameters
     * or concatenation. Any query string must be added by the caller.
     */
    public String getRegCheckServer() {
        return context.getString(R.string.reg_check_server);
    }

    public String getRegUpdateServer() {
        return context.getString(R.string.reg_update_server);
    }

    public String getRegGetinfoByNick() {
        return context.getString(R.string.reg_getinfo_by_nick);
    }

    public String getRegGetPhotoData() {
        return context.getString(R.string.reg_get_photo_data);
    }

    public String getRegGetPhotoDataByName() {
        return context.getString(R.string.reg_get_photo_data_byname);
    }

    public String getRegPostPhotoData() {
        return context.getString(R.string.reg_post_photo_data);
    }

    public String getVerification() {
        return context.getString(R.string.get_verification);
    }

    public String getUserGetPassword() {
        return context.getString(R.string.user_get_password);
    }

    public String getUserLoad() {
        return context.getString(R.string.user_load);
    }

    public String getUserRegSystem() {
        return context.getString(R.string.user_reg_system);
    }

    public String getRegByPhoneNumber() {
        return context.getString(R.string.reg_by_phone_number);
    }

    public String getRegReboundingByPhoneNumber() {
        return context.getString(R.string.reg_rebounding_by_phone_number);
    }

    public String getUserBackupPoi() {
        return context.getString(R.string.user_backup_poi);
    }

    public String getUserRecoverPoi() {
        return context.getString(R.string.user_recover_poi);
    }

    public String getUserSistantPoi() {
        return context.getString(R.string.user_sistant_poi);
    }

    public String getUserGetOrderinfo() {
        return context.getString(R.string.user_get_orderinfo);
    }

    public String getUserBuyServer() {
        return context.getString(R.string.user_buy_server);
    }

    public String getUserGnetBuyServer() {
        return context.getString(R.string.user_gnet_buy_server);
    }

    public String getUserActiveServer() {
        return context.getString(R.string.user_active_server);
    }

    public String getUserActiveMessageServer() {
        return context.getString(R.string.user_active_message_server);
    }

    public String getShareFriendMsgServer() {
        return context.getString(R.string.getShareFriendMsg_server);
    }

    public String getFlowCountServer() {
        return context.getString(R.string.flowCount_server);
    }

    public String getPushMessageServer() {
        return context.getString(R.string.pushMessage_server);
    }

    public String getMessageServer() {
        return context.getString(R.string.message_server);
    }

    public String getInsuranceServer() {
        return context.getString(R.string.insurance_server);
    }

    public String getMyInsuranceServer() {
        return context.getString(R.string.my_insurance_server);
    }

    public String getMyGiftServer() {
        return context.getString(R.string.my_gift_server);
    }

    public String getMyCarwashOrderServer() {
        return context.getString(R.string.my_carwash_order_server);
    }

    public String getCarwashServer() {
        return context.getString(R.string.carwash_server);
    }

    /**
     * Unlike most getters, this one and getDynamicBlockdataServer return an empty string when the
     * context is null instead of dereferencing it.
     */
    public String getDynamicConfigServer() {
        return context == null ? "" : context.getString(R.string.dynamic_config_server);
    }

    public String getDynamicBlockdataServer() {
        return context == null ? "" : context.getString(R.string.dynamic_blockdata_server);
    }

    /**
     * The three violation-query getters read separate resources. The keywords filter is returned
     * as raw text, and callers interpret it.
     */
    public String getViolationQueryServer() {
        return context.getString(R.string.violation_query_server);
    }

    public String getViolationQueryCityServer() {
        return context.getString(R.string.violation_query_city_server);
    }

    public String getViolationQueryKeywordsFilter() {
        return context.getString(R.string.violation_query_keywords_filter);
    }

    /**
     * The integral getters follow the same one-key pattern. Total, add, activity and my each have
     * their own resource.
     */
    public String getIntegralTotalServer() {
        return context.getString(R.string.integral_total_server);
    }

    public String getIntegralAddServer() {
        return context.getString(R.string.integral_add_server);
    }

    public String getIntegralActivityServer() {
        return context.getString(R.string.integral_activity_server);
    }

    public String getIntegralMyServer() {
        return context.getString(R.string.integral_my_server);
    }

    public String getPoiDetailDepthsServer() {
        return context.getString(R.string.poi_detail_depths_server);
    }

    public String getEnaviHome() {
        return context.getString(R.string.enavi_home);
    }

    public String getWeatherBesttone() {
        return context.getString(R.string.weather_besttone);
    }

    public String getCitycodeByPosition() {
        return context.getString(R.string.get_citycode_by_position);
    }

    public String getAutonaviNlp() {
        return context.getString(R.string.autonavi_nlp);
    }

    public String getWeiboSina() {
        return context.getString(R.string.weibo_sina);
    }

    public String getWeiboTencent() {
        return context.getString(R.string.weibo_tencent);
    }

    public String getPoiNoExist() {
        return context.getString(R.string.poi_no_exist);
    }

    public String getUserSatisfactory() {
        return context.getString(R.string.user_satisfactory);
    }

    public String getUserReq() {
        return context.getString(R.string.user_req);
    }

    public String getUserRegList() {
        return context.getString(R.string.user_reg_list);
    }

    public String getQueryByContent() {
        return context.getString(R.string.query_by_content);
    }

    public String getInverseComplexServlet() {
        return context.getString(R.string.inverse_complex_servlet);
    }

    public String getUserBehaviour() {
        return context.getString(R.string.user_behaviour);
    }

    public String getTraficUpload() {
        return context.getString(R.string.trafic_upload);
    }

    /**
     * Host and port live in separate resources. A caller needs both getXmppHost and getXmppPort to
     * build a connection target.
     */
    public String getXmppHost() {
        return context.getString(R.string.xmpp_host);
    }

    public int getXmppPort() {
        // The port resource must hold a plain decimal integer. Otherwise Integer.parseInt throws
        // NumberFormatException to the caller.
        return Integer.parseInt(context.getString(R.string.xmpp_port));
    }

    public String getGatewayServer() {
        return context.getString(R.string.gateway_server);
    }

    public String getCarlimitServer() {
        return context.getString(R.string.carlimit_server);
    }

    public String getEIService501() {
        return context.getString(R.string.EIService_501);
    }

    /**
     * Returned straight from the string resource, with no processing.
     */
    public String getPassword() {
        return context.getString(R.string.password);
    }

    public String getRouteImgXmlServer() {
        return context.getString(R.string.route_img_Xml_server);
    }

    public String getCameraAllXmlServer() {
        return context.getString(R.string.camera_all_Xml_server);
    }

    public String getPeccancyqueryServer() {
        return context.getString(R.string.peccancyquery_server);
    }

    public String getSyncDeviceServer() {
        // The only getter that builds its value. It appends "/syncDevice" to the
        // pushService_server resource, so that resource should not end with a slash if a single
        // separator is wanted.
        return context.getString(R.string.pushService_server) + "/syncDevice";
    }

    public String getCustomSignServer() {
        return context.getString(R.string.CustomSign_server);
    }

    public String getSearchway() {
        return context.getString(R.string.searchway);
    }

    public String getNmscOrderServer() {
        return context.getString(R.string.nmsc_order_server);
    }

	/**
	 * The two weather-map getters read separate resources, one for the map and one for its click
	 * action.
	 */
	public String getWeatherMap() {
		return context.getString(R.string.weather_map);
	}
	
	public String getWeatherMapClick() {
		return context.getString(R.string.weather_map_click);
	}

    /**
     * The car list and add-car getters read the querycars and addcar resources.
     */
    public String getQuerycars(){
        return context.getString(R.string.querycars);
    }
    public String getAddcar(){
        return context.getString(R.string.addcar);
    }
    /**
     * Shares the navi_feed_back resource with getNaviFeedBack, so both return the same string.
     */
    public String getAdviseUrl() {
        return context.getString(R.string.navi_feed_back);
    }
}
