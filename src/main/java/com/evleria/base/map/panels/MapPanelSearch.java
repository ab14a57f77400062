/*
 * Builds the map screen's search bar and turns typed or spoken text into a route search or a
 * switch to the search screen. The bar is a city button, a search text field and a voice button,
 * all inflated from one layout. The constructor inflates the views, then calls refreshCityName,
 * which picks the current city, pushes its code into the map controller and writes a "在…搜索" prompt
 * into the field. searchWithType and searchWithSetting both use AppState.keyword as the working
 * query and normalize it before passing it to NaviManager.startRouteTask. Voice input first
 * requests the record-audio permission under requestId. handlePermissionResult and
 * handleVoiceResult are the entry points for the permission and activity results that follow.
 */
package com.evleria.base.map.panels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.pubobj.RegionNode;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.PermissionManager;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.ReportExecutor;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

/**
 * 搜索
 */

public class MapPanelSearch extends LinearLayout {

    private Activity activity = null;

    private ImageView soundButton;

    private TextView cityButton = null;// 切换城市
    private TextView infoText;// 输入搜索信息

    private RelativeLayout inputLayout;
    private String cityName = null;

    /**
     * Application object cast from NaviManager's context; refreshCityName reads the city choices
     * from it, and a context of any other application type makes construction fail with a
     * ClassCastException.
     */
    private EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

    /**
     * Identifies this panel's microphone permission request; handlePermissionResult ignores every
     * result unless PermissionManager.fallbackMode equals this value.
     */
    private int requestId = MapPanelSearch.class.hashCode();
    boolean enabled = false;

    public MapPanelSearch(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        activity = NaviManager.getInstance().getMapActivity();
        initViews(context);
        // Must run after initViews because it writes into cityButton and infoText, which are still
        // null before inflation.
        refreshCityName();
    }

 /**
  * @param section 搜索文本
  * @param searchType 搜索类型
  */

    public void searchWithType(String section,int searchType) {
        infoText.setText(section);
        // The keyword is read back from the field, so the bar always shows the text that is
        // checked and searched.
        AppState.keyword = infoText.getText().toString();
        // Blank input such as three spaces shows dialog 84 and starts no search.
        if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
            NaviManager.getInstance().getMapActivity().showDialog(84);
        } else {
            AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
            // If normalization leaves an empty string, dialog 120 is shown instead of starting an
            // empty search.
            if (TextUtils.isEmpty(AppState.keyword)) {
                NaviManager.getInstance().getMapActivity().showDialog(120);
            } else {
                // searchType is passed through unchanged as the last argument.
                NaviManager.getInstance().startRouteTask(NaviManager.getInstance().getMapActivity().getMapHandler(), NaviManager.getInstance().getMapActivity(), AppState.keyword,searchType);
            }
        }
    }

    /**
     * init views
     * @param context
     */
    private void initViews(Context context){

        DisplayMetrics dm = getResources().getDisplayMetrics();
        //获取宽度和高度
        int screenWidth = dm.widthPixels;
        int screenhigh = dm.heightPixels;
        // Portrait gets 1 and landscape gets 2, the values of Configuration.ORIENTATION_PORTRAIT
        // and ORIENTATION_LANDSCAPE; for example, 1080x1920 gives 1, and a square screen counts as
        // landscape.
        if(screenWidth < screenhigh){
            orientation = 1;
        }
        else{
            orientation = 2;
        }
        View view;
        // Inflated with no parent, so the layout root's own params are dropped and the
        // LayoutParams given to addView below decide its size.
        view = LayoutInflater.from(context).inflate(R.layout.ui_map_panel_search_map02, null);

        inputLayout = (RelativeLayout) view.findViewById(R.id.InputLayout);

        cityButton = (TextView) view.findViewById(R.id.btn_city);
        infoText = (TextView) view.findViewById(R.id.txt_info);

        inputLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps anywhere on the input row are routed to the text field's listener, so both
                // open the search screen the same way.
                infoText.performClick();
            }
        });

       infoText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (FeatureFlags.getStatEnabled()) { 
                    NetStat.onEvent("0070021002", "搜索框", "地图");
               }
               // Each tap on the field submits a ZoneKey(1, 2) report, whether or not stat events
               // are enabled.
               ZoneKey submit = new ZoneKey(1, 2);
               ReportExecutor.getInstance().submit(submit);
               getSearch();
           }
       });
        soundButton = (ImageView) view.findViewById(R.id.Img_sound);

        int mTopBarHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight() - (int) (12 * EnaviAplication.getInstance().getResources().getDisplayMetrics().density);
        int height = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ic_btn_layer).getIntrinsicHeight();
        int itemHeight = (mTopBarHeight - height) / 2 + height + 12;

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // Full width and wrap-content height, with 10dp margins on the left, top and right and
        // none at the bottom.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(margin, margin, margin, 0);
        addView(view, lp);

        setBtnOnTouchListener(context);

    }

    /**
     * 启动搜索activity
     */
    private void getSearch(){
        // The field's current text becomes the keyword, and that text can be the "在<city>搜索"
        // prompt from refreshCityName rather than user input.
        AppState.keyword = infoText.getText().toString();
        Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), MapSearchAct.class);
        // Started for a result with request code 0, from the map activity rather than from this
        // view's context.
        NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
    }

    /**
     * Same checks as searchWithType, but the city comes from the map controller: the one that
     * refreshCityName has set from the current city choice.
     */
    public void searchWithSetting(String keyword) {
        infoText.setText(keyword);
        AppState.keyword = infoText.getText().toString();
        if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
            NaviManager.getInstance().getMapActivity().showDialog(84);
        } else {
            AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
            if(TextUtils.isEmpty(AppState.keyword)){
                NaviManager.getInstance().getMapActivity().showDialog(120);
            }else {
                NaviManager.getInstance().startRouteTask(NaviManager.getInstance().getMapActivity().getMapHandler(), NaviManager.getInstance().getMapActivity(), AppState.keyword, NaviManager.getInstance().getMapController().getCityCode());
            }
        }
    }

    private void setBtnOnTouchListener(Context context) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch unconsumed, so the child views and their click
                // handling still receive it.
                return false;
            }
        });
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneKey submit = new ZoneKey(1, 3);
                ReportExecutor.getInstance().submit(submit);
                // The voice dialog is shown here only when requestPermission returns true;
                // handlePermissionResult opens the same dialog for request code 124.
                if(PermissionManager.getInstance().requestPermission(NaviManager.getInstance().getMapActivity()
                        , "语音输入"
                        , Manifest.permission.RECORD_AUDIO
                        , requestId)){
                    VoiceRecognitionDialog.showVoiceDialog(NaviManager.getInstance().getMapActivity(), new RecognitionCallback() {
                        @Override
                        public void doAfter() {
                            Intent intent = new Intent(soundButton.getContext(), MapSearchAct.class);
                            // NEW_TASK lets startActivity work even when the button's context is
                            // not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            soundButton.getContext().startActivity(intent);
                        }
                    }).show();
                }
            }
        });

        cityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneKey submit = new ZoneKey(1, 1);
                ReportExecutor.getInstance().submit(submit);

                // Only reports the tap and shows dialog 86 on the map activity; this panel changes
                // no city state here.
                NaviManager.getInstance().getMapActivity().showDialog(86);
            }
        });



    }

    public void handleConfigChange(Configuration newConfig) {
    }

    public void showPanel(Activity activity) {
        // setVisibility is called only when the activity is non-null and the visibility actually
        // changes; the activity is not otherwise used.
        if( activity != null
                && getVisibility()!= View.VISIBLE ){

            setVisibility(View.VISIBLE);
        }
    }
    public void hidePanel(Activity activity) {
        if( activity != null
                && getVisibility() == View.VISIBLE ){

            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            setVisibility(View.INVISIBLE);
        }
    }

    public void setSearchText(String text){
        // Null or empty text restores the city label and the prompt instead of clearing the field.
        if(TextUtils.isEmpty(text)){
            refreshCityName();
        }else {
            infoText.setText(text);
        }

    }

    public void refreshCityName(){

        RegionNode cityInfo = null;
        // In nationwide mode the label becomes "全国" and the controller's city code is left as it
        // was.
        if (NaviManager.getInstance().getMapController().isNationwide()){
            cityName = "全国";
        } else {
            try {
                // The first city choice is used. If it is null, or the lookup throws (e.g. an
                // empty list), the built-in fallback RegionNode is used instead.
                if (app.getCityChoices().get(0) != null) {
                    cityInfo = (RegionNode) app.getCityChoices().get(0);
                } else {
                    cityInfo = new RegionNode((byte) 0, "京", "北京市", "13824",  110000, new int[]{419031529, 143659566}, (short) 0, (byte) 1, (byte) 1, (byte) 0);
                }
            } catch (Exception e) {
                cityInfo = new RegionNode((byte) 0, "京", "北京市", "13824",  110000, new int[]{419031529, 143659566}, (short) 0, (byte) 1, (byte) 1, (byte) 0);
            }
            // The chosen city's AC value becomes the controller's city code, which
            // searchWithSetting later sends with each query.
            NaviManager.getInstance().getMapController().setCityCode(cityInfo.AC);
            cityName = cityInfo.name;
        }

        // Names longer than four characters keep their first three characters plus an ellipsis, so
        // a six-character name becomes four characters, while a four-character name stays whole.
        if(cityName.length() > 4){
            cityName = cityName.substring(0, 3) + "…";
        }

        cityButton.setText(cityName);
        // AppState.userId receives the displayed city label, which may be the shortened one.
        AppState.userId = cityButton.getText().toString();

        String info = "在" + cityName + "搜索";
        infoText.setText(info);
    }


    protected boolean handleVoiceResult(int requestCode, int resultCode, Intent data) {
        boolean state = false;

        // 语音识别返回
        if (requestCode == 4096) {
            // Any result for request code 4096 is reported as handled, even when it was cancelled.
            state = true;
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = NaviManager.getInstance().getVoiceRecognition().getVoiceRecognitionResult(requestCode, resultCode, data);
                // Exactly one non-blank match searches directly; null, empty, blank or multiple
                // matches go to the recent-names list and to dialog 109.
                if (matches != null && matches.size() == 1 && matches.get(0)!= null && !matches.get(0).trim().equals("")) {
                    searchWithSetting(matches.get(0));
                }
                else {
                     NaviManager.getInstance().getMapController().replaceRecentNames(matches);
                    // Removing the dialog before showing it discards the cached managed dialog, so
                    // it is rebuilt with the matches just stored instead of being reused.
                    NaviManager.getInstance().getMapActivity().removeDialog(109);
                    NaviManager.getInstance().getMapActivity().showDialog(109);
                }
            }
        }
        return state;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults){
        boolean result = false;
        // Results for requests not issued under this panel's requestId are left alone, and the
        // method returns false.
        if(PermissionManager.getInstance().fallbackMode != requestId){
            return result;
        }
        // When PermissionManager consumes the result itself, true is returned and no voice dialog
        // is opened here.
        if(PermissionManager.getInstance().onRequestPermissionsResult(NaviManager.getInstance().getMapActivity(),
                requestCode, permissions, grantResults,this.hashCode())){
            return true;
        }

        switch (requestCode){
            // For request code 124 the voice dialog opens, but the method still returns false.
            case 124:{
                VoiceRecognitionDialog.showVoiceDialog(NaviManager.getInstance().getMapActivity(), new RecognitionCallback() {
                    @Override
                    public void doAfter() {
                        Intent intent = new Intent(soundButton.getContext(), MapSearchAct.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        soundButton.getContext().startActivity(intent);
                    }
                }).show();
            }
            break;
        }
        return result;
    }

    /**
     * Starts as ORIENTATION_UNDEFINED and is overwritten by initViews during construction, because
     * field initializers run before the constructor body.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;

}
