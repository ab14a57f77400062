/*
 * Shows a map banner that cycles through one or two ad bitmaps held by AdManager, with a close
 * button, and gives the map's auto-info panel back when the banner goes away. show picks the
 * bitmap for currentIndex and queues a timed message. With one bitmap, the banner closes after 30
 * seconds; with two, the first switches after 20 seconds and the second closes 20 seconds later.
 * The handler advances currentIndex on each switch and either shows the banner again or, if it is
 * hidden, queues a close. Once close sets stopped, show and switches do nothing more;
 * setOnClickListener wires up the taps.
 */
package com.evleria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.WebViewNotForThirdParty;

import unnamed.RequestParams;

public class MapPanelAD extends LinearLayout {

    private static final int MSG_CLOSE = 0;
    private static final int MSG_SWITCH = 1;

    private ImageView closeButton = null;
    private ImageButton adButton = null;

    /**
     * Indexes both the bitmap list and AdManager's ad list; this class only ever increments it.
     */
    private int currentIndex = 0;
    private int adCount = 0;

    private Context context = null;

    /**
     * 10 dp converted to pixels for the screen density, for example 20 px at density 2.0.
     */
    private int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            getResources().getDisplayMetrics());

    /**
     * Set only when show() hid the auto-info panel for the banner, so hide() or close() shows it
     * again just once.
     */
    private boolean resumeNeeded = false;
    /**
     * Set by close. Once it is true, show returns early, and switch messages still advance
     * currentIndex but no longer redisplay anything.
     */
    private boolean stopped = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE:
                    close();
                    break;
                case MSG_SWITCH:
                    // advance to the next ad
                    currentIndex++;
                    if (stopped)
                        break;
                    // A visible banner is shown again with the next bitmap and gets its next
                    // timer. A hidden banner only queues a close 20 seconds later, and only when
                    // bitmaps exist.
                    if (getVisibility() == VISIBLE) {
                        show();
                    } else {
                        if (adButton == null)
                            return;
                        if (AdManager.getInstance().getBitmaps() != null
                                && adCount > 0) {
                            handler.sendEmptyMessageDelayed(MSG_CLOSE, 20000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public MapPanelAD(Context context) {
        super(context);

        this.context = context;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int width;
        // In landscape, the banner is as wide as the screen height; in portrait, it takes the
        // screen width minus 10 dp on each side. Its height is an eighth of its width. For
        // example, a portrait screen 1080 px wide at density 3 gives 1080 - 60 = 1020 px wide by
        // 127 px high.
        if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = screenHeight;
        } else {
            width = screenWidth - padding * 2;
        }

        RelativeLayout adLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width / 8);

        adLayout.setLayoutParams(lp);

        adButton = new ImageButton(context);
        RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        adButton.setScaleType(ImageView.ScaleType.FIT_XY);
        adButton.setBackgroundColor(Color.TRANSPARENT);
        adLayout.addView(adButton, adLp);

        closeButton = new ImageView(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(R.drawable.ui_map_autoinfo_delete_selector);
        int picWidth = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_autoinfo_delete).getIntrinsicWidth();
        int picHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_autoinfo_delete).getIntrinsicHeight();
        // The close button's box is its drawable's intrinsic size plus 2 px, pinned to the right
        // and centred vertically over the ad image.
        MarginLayoutParams mlp = new MarginLayoutParams(picWidth + 2, picHeight + 2);
        mlp.setMargins(padding, 0, padding, 0);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mlp);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);

        adLayout.addView(closeButton, p);

        setGravity(Gravity.TOP);
        addView(adLayout, new RelativeLayout.LayoutParams(width, width / 8));
        // The banner starts hidden; only show makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * An overload that takes an Activity, separate from View's setOnClickListener. No tap does
     * anything until it has been called.
     */
    public void setOnClickListener(final Activity activity) {
        adButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until AdManager has a list whose first entry is non-null.
                if (AdManager.getInstance().getAds() == null)
                    return;
                if (AdManager.getInstance().getAds().get(0) == null)
                    return;
                RequestParams data = new RequestParams();
                data.append("");
                NaviManager.getInstance().reportEvent(2010000, data);
                // currentIndex can run past the ad list, for example index 1 with only one ad. The
                // exception is caught, and the current ad stays whatever it was before.
                try {
                    AdManager.getInstance().setCurrentAd(
                            AdManager
                                    .getInstance()
                                    .getAds()
                                    .get(currentIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (AdManager.getInstance().getCurrentAd().getUrl() != null
                        && URLUtil.isNetworkUrl(AdManager.getInstance()
                        .getCurrentAd().getUrl())) {
                    String url = Uri.parse(
                            AdManager.getInstance().getCurrentAd()
                                    .getUrl()).toString();
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.setClass(context,
                            WebViewNotForThirdParty.class);
                    intent.putExtra("isHideBottom", false);
                    context.startActivity(intent);
                }
                // Every tap on the banner closes it for good, whether or not a page was opened.
                close();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Top padding leaves room for the top search bar drawable plus 10 dp. In landscape, each side
     * gets half the difference between screen width and height, which centres the banner (as wide
     * as the screen height): 1920 by 1080 gives 420 px per side. In portrait, each side gets 10
     * dp.
     */
    public void updatePadding() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int leftPadding = padding;
        int toppadding = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight() + padding;
        int rightPadding = padding;
        setPadding(0, toppadding, 0, 0);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftPadding = (metrics.widthPixels - metrics.heightPixels) / 2;
            rightPadding = (metrics.widthPixels - metrics.heightPixels) / 2;
            setPadding(leftPadding, toppadding, rightPadding, 0);
        } else {
            leftPadding = padding;
            rightPadding = padding;
            setPadding(leftPadding, toppadding, rightPadding, 0);
        }

    }

    public void show() {

        // The bitmaps are counted before any early return, and the handler's hidden branch relies
        // on this count.
        adCount = AdManager.getInstance().getBitmaps() == null ? 0
                : AdManager.getInstance().getBitmaps().size();

        if (stopped)
            return;
        if (adButton == null)
            return;
        if (AdManager.getInstance().getBitmaps() == null)
            return;
        if (adCount <= 0)
            return;
        adButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only counts of 1 and 2 choose an image, and with two bitmaps any index other than 0 uses
        // the second one. With three or more, the button keeps its previous background and no
        // timer is queued below.
        if (adCount == 1) {
            adButton.setBackgroundDrawable(new BitmapDrawable(
                    AdManager.getInstance().getBitmaps().get(0)));
        } else if (adCount == 2) {
            if (currentIndex == 0)
                adButton.setBackgroundDrawable(new BitmapDrawable(AdManager
                        .getInstance().getBitmaps().get(0)));
            else
                adButton.setBackgroundDrawable(new BitmapDrawable(AdManager
                        .getInstance().getBitmaps().get(1)));
        }

        // While the panel flags let the auto-info panel show (0x10000), it gives way to the banner;
        // hide() or close() shows it again.
        if (NaviManager.getInstance().getMapActivity() != null
                && (NaviManager
                .getInstance()
                .getMapActivity()
                .mapPanels
                .getFlags() & 0x10000L) > 0L) {

            NaviManager
                    .getInstance()
                    .getMapActivity()
                    .mapPanels
                    .getAutoInfoPanel()
                    .hide(
                            NaviManager.getInstance().getMapActivity());

            resumeNeeded = true;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        // Both message types are removed first so only one timer is ever pending; repeated show
        // calls restart the countdown instead of stacking closes or switches.
        handler.removeMessages(MSG_CLOSE);
        handler.removeMessages(MSG_SWITCH);
        if (adCount == 1) {
            handler.sendEmptyMessageDelayed(MSG_CLOSE, 30000);
        } else if (adCount == 2) {
            if (currentIndex == 0)
                handler.sendEmptyMessageDelayed(MSG_SWITCH, 20000);
            else
                handler.sendEmptyMessageDelayed(MSG_CLOSE, 20000);
        }
    }

    /**
     * Unlike close, hide leaves stopped false, so show can run again. The auto-info panel is shown
     * again only if this banner hid it and the panel flags still allow it.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }

        if (resumeNeeded
                && NaviManager.getInstance().getMapActivity() != null
                && (NaviManager
                .getInstance()
                .getMapActivity()
                .mapPanels
                .getFlags() & 0x10000L) > 0L) {

            NaviManager
                    .getInstance()
                    .getMapActivity()
                    .mapPanels
                    .getAutoInfoPanel()
                    .show(
                            NaviManager.getInstance().getMapActivity());

            // Cleared so the panel is handed back only once for each show that took it.
            resumeNeeded = false;
        }
    }

    /**
     * Final: stopped stays true, so later show calls and pending switch messages have no visible
     * effect. The auto-info panel is restored on the same terms as in hide.
     */
    public void close() {
        stopped = true;
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }

        if (resumeNeeded
                && NaviManager.getInstance().getMapActivity() != null
                && (NaviManager
                .getInstance()
                .getMapActivity()
                .mapPanels
                .getFlags() & 0x10000L) > 0L) {

            NaviManager
                    .getInstance()
                    .getMapActivity()
                    .mapPanels
                    .getAutoInfoPanel()
                    .show(
                            NaviManager.getInstance().getMapActivity());

            resumeNeeded = false;
        }
    }
}
