/*
 * Shows the computed navigation route as a list of steps beside a small map preview. In onCreate
 * it reads the route info, builds one RouteItem per step and draws the first map image. Prev and
 * next buttons, list taps and up/down keys all move the shared index n, then call showMap to
 * redraw the preview. A list tap also opens NaviControler. The preview bitmap and the
 * per-direction icon cache live in the activity, and onDestroy releases them.
 */
package com.evleria.navi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.NavitoListView;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.maper.NaviControler;
import com.evleria.base.map.NaviDirRes;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;

import java.util.Vector;

public class RouteBook extends NavitoActivity {
    private NavitoListView lv;
    private RouteItemArrayAdapter adapter;
    private ImageView img;
    private Button prevBut, nextBut;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private HelloMap map;

    private Bitmap m_Bitmap;

    /**
     * Index that showMap last drew; it starts at 0 because onCreate already draws step 0.
     */
    private int _selectNum = 0;

    /**
     * Currently selected step index, shared by the buttons, list taps, the key listener and the
     * saved state; -1 is treated like 0 by setBut and showMap.
     */
    public int n = 0;

    private int mapWidth = 0;

    private int mapHeight = 0;

    private NaviRouteInfo m_RouteInfo;

    /**
     * Set once a list tap has started NaviControler, so that further taps only move the selection;
     * onResume clears it again.
     */
    private boolean m_bTrans = false;

    /**
     * Marks whether the next key event is the first or the second half of a key press.
     */
    private boolean isSingle = true;

    /**
     * Pairs a drawable resource id with its decoded bitmap, which is decoded through the enclosing
     * activity's resources when constructed.
     */
    public class BitmapObj {

        public int m_ResID = -1;

        public Bitmap m_bp = null;

        public BitmapObj(int nID) {
            m_ResID = nID;
            m_bp = BitmapFactory.decodeResource(getResources(), nID);
        }
    }

    /**
     * Icon cache kept in ascending m_ResID order by GetBitmapbyresID; it starts with capacity 12
     * and grows by 4.
     */
    private Vector<BitmapObj> m_vBitmap = new Vector<BitmapObj>(12, 4);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "ID", the key onCreate checks to restore n.
        outState.putInt("ID", n);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        m_bTrans = false;

        MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Highlights n again when the user comes back from another activity.
        lv.setSelect(n);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewWidth = this.getResources().getDisplayMetrics().widthPixels;
        viewHeight = this.getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.uiresult);

        // restore the selected item after a configuration change
        if (savedInstanceState != null && savedInstanceState.containsKey("ID"))
            n = savedInstanceState.getInt("ID");
        else
            n = 0;

        TextView tv = (TextView) this.findViewById(R.id.title);
        tv.setText("  \u7ebf\u8def\u6458\u8981");

        // map area: top half in portrait, left half in landscape
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mapWidth = viewWidth;
            // Example in portrait on a 480x800 screen: mapWidth is 480 and mapHeight is 400 minus
            // TIPHEIGHT minus the title height.
            mapHeight = viewHeight / 2 - Constant.TIPHEIGHT - tv.getHeight();
        } else {
            mapWidth = viewWidth / 2;
            mapHeight = viewHeight - tv.getHeight();
        }
        View layout = this.findViewById(R.id.mapLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(mapWidth, mapHeight));
        img = (ImageView) this.findViewById(R.id.map);

        map = MainInfo.GetInstance().GetMap();
        adapter = new RouteItemArrayAdapter(this);
        VNInterface m_Navi = MainInfo.GetInstance().GetVNavi();
        m_RouteInfo = m_Navi.VNInterfaceGetNaviRouteInfo();
        // With no route there is nothing to show, so the activity finishes before the list or any
        // listener is created.
        if (m_RouteInfo == null) {
            finish();
            return;
        }
        int nRouteNum = m_RouteInfo.m_nRouteNum;
        for (int i = 0; i < nRouteNum; i++) {
            NaviRoute m_pNaviRoute = m_RouteInfo.m_pNaviRoute[i];

            String strDist;
            String strRouteName;
            // Step 0 gets fixed labels instead of a distance, and its end point centres the first
            // map image.
            if (i == 0)
            {
                strDist = "\u4ece";
                strRouteName = "\u51fa\u53d1\u884c\u9a76\u5927\u7ea6";

                map.setCenter(m_pNaviRoute.m_corEndPoint.x, m_pNaviRoute.m_corEndPoint.y);
                // A bitmap whose width differs from the screen width is recycled before a new one
                // is made.
                if (m_Bitmap != null && viewWidth != m_Bitmap.getWidth()) {
                    m_Bitmap.recycle();
                    m_Bitmap = null;
                }
                if (m_Bitmap == null) {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        m_Bitmap = Bitmap.createBitmap(viewWidth, viewHeight / 2 - Constant.TIPHEIGHT,
                                Bitmap.Config.RGB_565);
                    } else {
                        m_Bitmap = Bitmap.createBitmap(viewWidth / 2, viewHeight, Bitmap.Config.RGB_565);
                    }
                }

                // Sets the text overlay to step 0 before the first draw, which is the same order
                // showMap uses for later steps.
                MainInfo.GetInstance().GetMapAddons().NaviTextMove(0);
                map.drawToBitmap(m_Bitmap.getWidth(), m_Bitmap.getHeight(), m_pNaviRoute.m_corEndPoint.x, m_pNaviRoute.m_corEndPoint.y, m_Bitmap);
                img.setImageBitmap(m_Bitmap);

            } else {
                int nDist = m_pNaviRoute.m_nRouteDist;
                // Examples: 850 gives "850" plus the short suffix; 1500 becomes 1 + 1 = 2 and 2000
                // stays 2, each with the longer suffix.
                if (nDist < 1000) {
                    strDist = new StringBuffer().append(nDist).append("\u7c73").toString();
                } else {
                    // round up to whole kilometres
                    nDist = (nDist / 1000) + (nDist % 1000 == 0 ? 0 : 1);
                    strDist = new StringBuffer().append(nDist).append("\u5343\u7c73").toString();
                }

                strRouteName = m_pNaviRoute.m_paeRouteName;
            }

            // Steps with the same direction share one cached icon; resid -1 makes RouteItemView
            // use its default background and a marquee.
            adapter.addItem(new RouteItem(strDist, GetBitmapbyresID(NaviDirRes.getResID(m_pNaviRoute.m_nRouteDir)),
                    strRouteName, -1));
        }

        lv = new NavitoListView(this.getBaseContext());

        ((LinearLayout) this.findViewById(R.id.container)).addView(lv);
        lv.setAdapter(adapter);
        lv.setFocusable(true);
        lv.requestFocus();

        // n is either the restored index or 0 at this point.
        if (n != -1)
            lv.setSelect(n);

        prevBut = (Button) this.findViewById(R.id.prev);
        nextBut = (Button) this.findViewById(R.id.next);

        setBut();

        // Going back from step 0 wraps around to the last step.
        prevBut.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                if (n != -1) {
                    lv.unSelect(n);
                    if (n == 0)
                        n = lv.getCount() - 1;
                    else
                        n--;
                    lv.setSelect(n);
                    showMap();
                }
            }
        });

        // An index past the end is pulled back, e.g. count 5 and n 7 give 3, which then becomes 4;
        // on the last step the click does nothing.
        nextBut.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                if (n > lv.getCount() - 1) {
                    n = lv.getCount() - 2;
                } else if (n == lv.getCount() - 1) {
                    return;
                }
                lv.unSelect(n);
                if (n == lv.getCount() - 1)
                    n = 0;
                else
                    n++;
                lv.setSelect(n);
                showMap();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The list's item id equals the position, so focusedid tells NaviControler which step
            // was tapped.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                lv.setSelect(position);
                n = position;
                showMap();
                if (!m_bTrans) {
                    Intent intent = new Intent(RouteBook.this, NaviControler.class);
                    intent.putExtra("setupcode", 11);
                    intent.putExtra("focusedid", (int) id);
                    startActivity(intent);
                    m_bTrans = true;
                    MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
                }
            }

        });

        lv.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only up and down are consumed; any other key returns false so the list handles
                // it.
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    handled = true;
                } else {
                    return handled;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // At either end the key is consumed without moving; this check uses the list's
                    // own selected position, not n.
                    if (lv.getSelectedItemPosition() == lv.getCount() - 1) {
                        return true;
                    }
                } else {
                    if (lv.getSelectedItemPosition() == 0) {
                        return true;
                    }
                }

                // each key press arrives twice; the first moves the index, the second applies it
                if (isSingle == true) {
                    lv.unSelect(n);
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (n != lv.getCount() - 1) {
                            n++;
                        }
                    } else {
                        if (n != -1) {
                            if (n != 0) {
                                n--;
                            }
                        }
                    }
                    isSingle = false;
                } else {
                    isSingle = true;
                    lv.setSelect(n);
                    showMap();
                }

                return handled;
            }
        });
    }

    /**
     * Hides prev on the first step (or at -1) and next on the last step, measured against
     * m_nRouteNum.
     */
    private void setBut() {
        if (n == -1 || n == 0) {
            prevBut.setVisibility(View.INVISIBLE);
            nextBut.setVisibility(View.VISIBLE);
        } else if (n == m_RouteInfo.m_nRouteNum - 1) {
            nextBut.setVisibility(View.INVISIBLE);
            prevBut.setVisibility(View.VISIBLE);
        } else {
            prevBut.setVisibility(View.VISIBLE);
            nextBut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buttons are updated before -1 is normalised, so setBut still sees the raw index.
     */
    private void showMap() {
        setBut();

        if (n == -1) {
            n = 0;
        }

        // Redraws only when the step changed; e.g. selecting step 0 before any other skips the
        // draw because onCreate already made it.
        if (n != _selectNum) {
            MainInfo.GetInstance().GetMapAddons().NaviTextMove(n);

            if (m_Bitmap != null && viewWidth != m_Bitmap.getWidth()) {
                m_Bitmap.recycle();
                m_Bitmap = null;
            }
            if (m_Bitmap == null) {
                m_Bitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.RGB_565);
            }
            // The centre is read back from the map after NaviTextMove(n) rather than taken from
            // the route data.
            Point2 center = new Point2(0, 0);
            map.getCenter(center);
            map.drawToBitmap(m_Bitmap.getWidth(), m_Bitmap.getHeight(), center.x, center.y, m_Bitmap);
            img.setImageBitmap(m_Bitmap);
        }
        _selectNum = n;
    }

    @Override
    public void onDestroy() {
        if (m_Bitmap != null) {
            m_Bitmap.recycle();
            m_Bitmap = null;
        }
        // While the app keeps running, the step text and lines are cleared, the route line is
        // added back and the shared map is refreshed.
        if (!MainInfo.GetInstance().IsExit()) {
            MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
            MainInfo.GetInstance().GetMapAddons().ClearNaviText();
            MainInfo.GetInstance().GetMapAddons().AddNaviLine();
            MainInfo.GetInstance().GetMap().refresh();
        }
        // Drops the cached icon references so the bitmaps are no longer held by this activity.
        int nSize = m_vBitmap.size();
        for (int i = 0; i < nSize; ++i) {
            BitmapObj oBm = m_vBitmap.get(i);
            oBm.m_bp = null;
        }

        super.onDestroy();
    }

    // bitmap cache kept sorted by resource id
    private Bitmap GetBitmapbyresID(int nID) {
        BitmapObj oBm;
        int nSize = m_vBitmap.size();
        // Linear scan that stops at the first larger id and inserts there, keeping the order; e.g.
        // cache [5, 9] and request 7 gives [5, 7, 9].
        for (int i = 0; i < nSize; ++i) {
            oBm = m_vBitmap.get(i);
            if (nID < oBm.m_ResID) {
                oBm = new BitmapObj(nID);
                m_vBitmap.add(i, oBm);
                return oBm.m_bp;
            } else if (nID == oBm.m_ResID) {
                return oBm.m_bp;
            }
        }

        oBm = new BitmapObj(nID);
        m_vBitmap.add(oBm);

        return oBm.m_bp;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Moves focus back to the list before normal key handling; always reports the key as not
        // handled.
        lv.requestFocus();
        super.onKeyDown(keyCode, event);
        return false;
    }

}
