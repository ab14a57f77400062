/*
 * Builds a right-aligned map overlay holding a single traffic-layer toggle button inside a square
 * whose side is 2/15 of the screen height in landscape or of the width in portrait. The button's
 * image follows the map's traffic-info state. A touch shows a highlight layer while the finger is
 * down, and on release flips that state. When the fee version type is "201" and traffic is off,
 * the release does not switch traffic on directly. It registers userInfoHhandler with the fee
 * manager and queries the order, and the handler switches traffic on only after a success reply.
 * The button does not respond until setOnClickListener has been called.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.fee.BuyActivity;

//地图交通图层面板
public class MapPanelTraf extends LinearLayout {
    /**
     * Highlight layer, added last to the frame so it draws over the button; it is visible only
     * between ACTION_DOWN and ACTION_UP.
     */
    private LinearLayout oLinearTop;

    private LinearLayout m_layoutBG;
    private LinearLayout m_layout;
    private ImageButton m_obTraf;

    /**
     * Intrinsic size of the traffic icon, used for the inner m_layout so the button keeps its
     * image size inside the larger square.
     */
    private int m_w = 0;
    private int m_h = 0;

    public MapPanelTraf(Context context) {
        super(context);
        final DisplayMetrics dp = getResources().getDisplayMetrics();
        int m_wh = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a height of 1080 px gives a square side of 1080 * 2 / 15 = 144 px.
            m_wh = dp.heightPixels * 2 / 15;
        } else {
            m_wh = dp.widthPixels * 2 / 15;
        }

        m_w = getResources().getDrawable(R.drawable.ui_map_traf).getIntrinsicWidth();
        m_h = getResources().getDrawable(R.drawable.ui_map_traf).getIntrinsicHeight();

        // 主容器
        FrameLayout oFram = new FrameLayout(context);

        // 按钮布局
        LinearLayout oLinearButton = new LinearLayout(context);
        oLinearButton.setLayoutParams(new LayoutParams(m_wh, m_wh));
        oLinearButton.setOrientation(LinearLayout.HORIZONTAL);
        oLinearButton.setGravity(Gravity.CENTER);

        // 顶部背景
        oLinearTop = new LinearLayout(context);
        oLinearTop.setOrientation(LinearLayout.VERTICAL);
        oLinearTop.setLayoutParams(new LayoutParams(m_wh, m_wh));
        oLinearTop.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
        oLinearTop.setVisibility(View.INVISIBLE);

        // 主背景
        m_layoutBG = new LinearLayout(context);
        m_layoutBG.setOrientation(LinearLayout.VERTICAL);
        m_layoutBG.setLayoutParams(new LayoutParams(m_wh, m_wh));
        m_layoutBG.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);

        m_layout = new LinearLayout(context);
        m_layout.setLayoutParams(new LayoutParams(m_w, m_h));
        m_layout.setBackgroundColor(Color.TRANSPARENT);

        // 居中显示
        m_layout.setGravity(Gravity.CENTER);
        m_layout.setWeightSum(1f);

        // 交通图层
        m_obTraf = new ImageButton(context);
        // The starting icon matches the current map state, so a panel built while traffic is
        // already on shows the active image.
        if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
            m_obTraf.setBackgroundResource(R.drawable.ui_map_traf);
        } else {
            m_obTraf.setBackgroundResource(R.drawable.ui_map_traf_p);
        }

        m_layout.addView(m_obTraf);

        // Add order sets the drawing order: background first, then the button row, then the
        // highlight layer on top of both.
        oFram.addView(m_layoutBG);
        oLinearButton.addView(m_layout);
        oFram.addView(oLinearButton);
        oFram.addView(oLinearTop);

        addView(oFram);
        setGravity(Gravity.RIGHT);
    }

    /**
     * Top padding pushes the panel below the menu panel background. Landscape example: height 960
     * and background height 60 give 960/48 + 60 + 2 = 82. Portrait example: width 720 gives 60*2 +
     * 2 + 720/10 = 194.
     */
    public void SetPos() {
        final DisplayMetrics dp = getResources().getDisplayMetrics();
        int top = 0;
        int right = 5;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top = dp.heightPixels / 48
                    + getResources().getDrawable(R.drawable.ui_map_menu_panel_bg)
                            .getIntrinsicHeight()
                    + 2;
            right = 5;
        } else {
            top = getResources().getDrawable(R.drawable.ui_map_menu_panel_bg)
                            .getIntrinsicHeight()
                    * 2
                    + 2
                    + dp.widthPixels / 10;
            right = 5;
        }
        setPadding(0, top, right, 0);
    }

    /**
     * Only changes the image; the map's traffic state is left as it is.
     */
    public void SetTrafIconOpen() {
        m_obTraf.setBackgroundResource(R.drawable.ui_map_traf_p);
    }

    /**
     * Despite its name, this installs a touch listener on the button; act is needed only for the
     * fee order query.
     */
    public void setOnClickListener(final Activity act) {
        m_obTraf.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 显示背景	
                        oLinearTop.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        oLinearTop.setVisibility(View.INVISIBLE);

                        // Only switching traffic on goes through the fee check; switching it off
                        // always happens at once.
                        if (NaviManager.getInstance().getMap().getTrafInfoStat() == false) {
                            if (AppModel.getCurAppFeeVersionType().equals("201")) {
                                NaviManager.getInstance().getFeeManager().setHandler(userInfoHhandler);
                                // Returning here leaves both the icon and the map state unchanged.
                                // The outcome arrives later in userInfoHhandler, where 8206 comes
                                // back in msg.obj to identify this request.
                                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(act, 8206);
                                return true;
                            }

                            NaviManager.getInstance().getMap().setTrafInfoStat(true);
                            m_obTraf.setBackgroundResource(R.drawable.ui_map_traf_p);
                        } else {
                            NaviManager.getInstance().getMap().setTrafInfoStat(false);
                            m_obTraf.setBackgroundResource(R.drawable.ui_map_traf);
                        }
                        break;
                    default:
                        break;

                }

                // Every event is consumed, so the ImageButton's own click handling never runs.
                return true;
            }
        });
    }

    public void ShowPanel(Activity act) {//显示面板，从不可见到可见
        if (act != null) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void HidePanel(Activity act) {
        if (act != null) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    //收费鉴权结果处理
    private Handler userInfoHhandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            boolean retValue = false;
            switch (msg.what) {
                case 8196:	//鉴权成功
                {
                    // msg.obj is unboxed as an Integer; only 8206, the traffic-layer request, is
                    // acted on.
                    switch ((Integer) msg.obj) {
                        case 8206:	//交通图
                            m_obTraf.setBackgroundResource(R.drawable.ui_map_traf_p);

                            NaviManager.getInstance().getMap().setTrafInfoStat(true);
                            retValue = true;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 8197: //跳转到收费流程
                {
                    // The request code for BuyActivity is taken from msg.obj.
                    NaviManager.getInstance().getMapActivity().startActivityForResult(
                            new Intent(NaviManager.getInstance().getMapActivity(),
                                    BuyActivity.class), (Integer) msg.obj);
                    retValue = true;
                    break;
                }
                case 8198:  //网络连接超时错误
                    Toast.makeText(NaviManager.getInstance().getMapActivity(),
                            "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT)
                            .show();

                    retValue = true;
                    break;
                default:
                    break;
            }

            // Returning false for unmatched codes lets the Handler fall through to its own
            // handleMessage.
            return retValue;
        }
    });
}
