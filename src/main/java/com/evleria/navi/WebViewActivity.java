/*
 * Hosts a WebView that loads the page at the static strUrl and lets that page drive the app
 * through a JavaScript bridge named "cmd". Page scripts call the public methods here to dial a
 * number, return to other screens, show a point on the map, or ask for navigation or bus transfers
 * to a coordinate. Each bridge call posts its work to mHandler so it runs on the UI thread. The
 * navigation and bus requests first store the target as the shared POI, then start a
 * PositionHelper that reports a location fix to mhl. mhl then either opens NaviControler or runs a
 * BusListThread, whose results come back as messages that open BusListActivity or show one of the
 * dialogs built in onCreateDialog.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tool.ApnHelper;
import com.evleria.tool.ApnInfo;

/**
 * Relies on state shared through the static MainInfo and Constant singletons: the selected POI,
 * map start and end points, the progress dialog, the seek flag and a timer.
 */
public class WebViewActivity extends NavitoActivity {

    /**
     * Must be set before the activity starts: onCreate loads it, and GenericWebClient compares
     * every clicked link's host against its host.
     */
    public static String strUrl = null;
    private WebView m_WebView = null; 
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, which
     * is the UI thread; bridge methods post here because WebView calls JavaScript interface
     * methods on a background thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to 0 by starNaviEndAs and to 1 by setDestinationBus, then read by mhl after the fix
     * arrives to choose between opening NaviControler and querying bus routes.
     */
    private int curSelectedPosition = 0;
    private final int IDX_VNGPS = 0;
    private final int IDX_BUS = 1;
    /**
     * Replaced on every navigation or bus request; mhl stops it when the fix fails and it is still
     * registered.
     */
    private PositionHelper pt;
    /**
     * Kept as a field so the cancel listener of the "connecting" progress dialog can stop the
     * running query.
     */
    private BusListThread busThread;
    /**
     * Shown when a BusListThread message carries "100"; it offers a return to Main.
     */
    private final static int DIALOG_SERVER_ERROR = 100;
 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置请求WEBVIEW进度条支持
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        //实例化webView对象
        m_WebView = new WebView(this); 
        setContentView(m_WebView);
       
        // The WebView is only given HTTP-auth data when the device is not on Wi-Fi and the default
        // APN reports a non-empty proxy; on Wi-Fi, or with no APN or an empty proxy, this step is
        // skipped.
        ApnHelper apnHelper = new ApnHelper(MainInfo.m_oContext);
        int netType = apnHelper.getNetWorkType();
        ApnInfo apn = apnHelper.getDefaultAPN();
        
        String apnProxy = null;
        if(apn != null)
            apnProxy = apn.getProxy();
        
        if((netType != ConnectivityManager.TYPE_WIFI) && (apnProxy != null && !apnProxy.equals("")))
        {
            // Stores an HTTP-auth entry with null realm, user name and password for that fixed
            // proxy host.
            m_WebView.setHttpAuthUsernamePassword("10.0.0.200", null, null, null);         
        }
        //设置webview加载页字体大小
        m_WebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        //设置请求头
        m_WebView.getSettings().setUserAgentString(getString(R.string.userAgent));
        //设置请求加载类
        m_WebView.setWebViewClient(new WebViewClient()
        {
             public boolean shouldOverrideUrlLoading(WebView view, String url)
             {
                 m_WebView.loadUrl(url);
                 return true;
             }
        });
        //请求加载页面滚动条类
        m_WebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) 
            {
                // WebView reports progress as 0 to 100, while the window progress bar runs from 0
                // to 10000, so 45 percent becomes 4500 and 100 fills the bar.
                getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
                super.onProgressChanged(view, newProgress);
            }
        });
        m_WebView.setOnKeyListener(new View.OnKeyListener() {        
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back steps through page history while there is any; returning false once
                    // history is empty lets the activity handle Back as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && m_WebView.canGoBack()) {
                        m_WebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        
        m_WebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page scripts as window.cmd, so methods such as cmd.Call(...) or
        // cmd.showmap(...) run here.
        m_WebView.addJavascriptInterface(this, "cmd");
        m_WebView.loadUrl(strUrl);
        // From here on GenericWebClient decides how clicked links are loaded and reports load
        // errors.
        m_WebView.setWebViewClient(m_GenericWebClient); 
    }
  
      private GenericWebClient m_GenericWebClient = new GenericWebClient();
      //网页加载出错时显示网络连接失败的对话框
     private class GenericWebClient extends WebViewClient
     {
         /**
          * Links on the same host as strUrl, compared ignoring case, return false so the WebView
          * loads them itself. Any other link, including schemes with no host such as tel:, goes to
          * an ACTION_VIEW intent. It returns true even when no app can handle the intent, so the
          * WebView never opens a foreign link.
          */
         public boolean shouldOverrideUrlLoading(WebView view, String url)
         {
             Uri uri = Uri.parse(url);
             if (strUrl != null && uri.getHost() != null
                     && uri.getHost().equalsIgnoreCase(Uri.parse(strUrl).getHost()))
             {
                 return false;
             }
             try
             {
                 startActivity(new Intent(Intent.ACTION_VIEW, uri));
             }
             catch (ActivityNotFoundException e)
             {
             }
             return true;
         }
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
         {
             // Dialog 10 tells the user the connection failed; its button returns to Main.
             showDialog(10);
         }
     }
     
     //拨打电话号码
     public void Call(final String phoneNum)
     { 
         // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
         // place the call; phoneNum is appended to "tel:" unchanged.
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 Intent dial_intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
                 startActivity(dial_intent);
             }
         });
     } 
     //退向信息页面
     public void goBack()
     {
         // CLEAR_TOP finishes every activity above an existing Info instance, this one included,
         // rather than stacking a new Info on top of this one.
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 Intent intent = new Intent();              
                 intent.setClass(WebViewActivity.this, Info.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
             }
         });
     }
     //退向主页面
     public void goToHomepage()
     {
         // Same pattern as goBack, but it clears the stack back to Main.
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 Intent intent = new Intent(WebViewActivity.this,Main.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);                 
             }
         });
     }
     //跳转导航页（公交搜索）
     public void setDestinationBus(final double X,final double Y,final String name, final int areacode)
     {
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 // Coordinates are multiplied by 3.6E06 and truncated to int, for example X =
                 // 116.4 gives 419040000. The bus URL in mhl divides by the same factor to get the
                 // value back. Inputs above about 596.5 would overflow int.
                 MainInfo.GetInstance().setPoiBase(new PoiBase(name,
                         null, null, (int) (X*3.6E06),
                         (int) (Y*3.6E06)));
                 // Must be set before pt starts, because mhl reads it when the fix arrives to take
                 // the bus branch.
                 curSelectedPosition = 1;
                 pt = new PositionHelper(WebViewActivity.this, mhl);
                 pt.start();
                 // Builds Constant.progressDialog tied to pt and mhl; mhl dismisses it and clears
                 // it to null on both success and failure.
                 Constant.getProgressDialog(WebViewActivity.this, pt, mhl);
                 Constant.progressDialog.show();
            }
        });
     }
     //跳转导航页（从起点到终点）
     public void starNaviEndAs(final double X,final double Y)
     {
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 // The POI has no name here, so mhl puts a null "endname" extra into the
                 // navigation intent.
                 MainInfo.GetInstance().setPoiBase(new PoiBase(null,
                         null, null, (int) (X*3.6E06),
                         (int) (Y*3.6E06)));
                 // Selects the branch in mhl that opens NaviControler with setupcode 1.
                 curSelectedPosition = 0;
                 pt = new PositionHelper(WebViewActivity.this, mhl);
                 pt.start();
                 Constant.getProgressDialog(WebViewActivity.this, pt, mhl);
                 Constant.progressDialog.show();
             }
         });
     }
     //跳转导航页（直接显示地图）
     public void showmap(final double X,final double Y,final String name)
     {
         mHandler.post(new Runnable()
         {
             public void run()
             {
                 // Unlike the other two coordinate methods, this one needs no location fix: it
                 // clears the map, stores the point and opens NaviControler straight away with
                 // setupcode 13.
                 MainInfo.GetInstance().clearMap();
                 MainInfo.GetInstance().setPoiBase(new PoiBase(name,
                         null, null, (int) (X*3.6E06),
                         (int) (Y*3.6E06)));
                 Intent intent = new Intent(WebViewActivity.this, NaviControler.class);
                 intent.putExtra("setupcode", 13);
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
             }
         });
     }
     //处理定位结果：失败时提示，成功后发起驾车导航或公交换乘查询
     Handler mhl = new Handler()
     {
         // Gets PositionHelper results. What 1001 means the fix failed; every other what is
         // treated as success and must carry a MapCoordinate in msg.obj, or the cast below throws.
         public void handleMessage(Message msg)
         {
             switch (msg.what)
             {             
                 //gps 查找失败！
                 case 1001:
                     // Clearing the seek flag and closing the shared dialog happen on both paths,
                     // so a later request starts with no dialog left open.
                     Constant.isSeek = false;
                     if (Constant.progressDialog != null)
                     {
                         Constant.progressDialog.dismiss();
                         Constant.progressDialog = null;
                     }
                     if (null != pt && pt.isRegistered())
                     {
                         pt.stop();
                     }
 
                     Toast.makeText(WebViewActivity.this, R.string.toast_gps_fail,
 
                               500).show();
 
                     break;
                 //已获取GPS定位，通过定位数据和webview的当前位置获取请求路线
                 default:
                     Constant.isSeek = false;
                     if (Constant.progressDialog != null)
                     {
                         Constant.progressDialog.dismiss();
                         Constant.progressDialog = null;
                     }
 
                     // Only the success path cancels the shared timer and clears it.
                     if (Constant.timer != null)
                     {
                         Constant.timer.cancel();
                         Constant.timer = null;
                     }
 
                     MapCoordinate cord = (MapCoordinate) msg.obj;
                     Intent intent = new Intent();
 
                     MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
                     // The fix becomes the route start; the end comes from the POI stored by the
                     // bridge method. With no POI, no end point is set and no "endname" extra is
                     // added.
                     MainInfo.GetInstance().GetMapAddons().SetStartPoint(cord);
 
                     if (MainInfo.GetInstance().getPoi() != null)
                     {
                         MainInfo.GetInstance().GetMapAddons()
                                .SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
                         intent.putExtra("endname",
                               MainInfo.GetInstance().getPoi().name);
                     }
                     // Stays -1 for the bus branch, so the intent built above is only started for
                     // the navigation case.
                     int nMod = -1;
                     switch (curSelectedPosition)
                     {
                           case 0:
                         {
                             nMod = 1;
                         }
                         break;
                     //请求公交路线数据
                         case 1:
                         {
                              // These are read back from the map addons after SetStartPoint and
                              // SetEndPointbyPOI above, so they hold the fix and the POI as stored
                              // there.
                              MapCoordinate CoorStart = MainInfo.GetInstance()
                                      .GetMapAddons().GetCurSartPoint();
                              MapCoordinate CoorEnd = MainInfo.GetInstance()
                                      .GetMapAddons().GetCurEndPoint();
                              // Gets BusListThread results on the UI thread. What 2 carries a
                              // dialog id as text, what 7 carries the result for BusListActivity,
                              // what 4 closes the progress dialog, and what 103 opens a new one.
                              // Other codes are ignored.
                              Handler handler = new Handler()
                              {
                                  public void handleMessage(Message msg)
                                  {
                                      switch (msg.what)
                                      {
                                          case 2: 
                                          {
                                              // msg.obj must be a number as text, for example
                                              // "101" shows the unsupported-city dialog and "100"
                                              // the server-maintenance one; other text makes
                                              // parseInt throw NumberFormatException, and an id
                                              // with no case in onCreateDialog gives a null
                                              // dialog.
                                              showDialog(Integer.parseInt(msg.obj
                                                      .toString()));
                                          }
                                              break;
 
                                          case 7:
                                          {
                                              Intent intent = new Intent();
                                              intent.setClass(
                                                      WebViewActivity.this,
                                                      BusListActivity.class);
                                              Bundle bundle = new Bundle();
                                              // The thread's result is passed on as a string under
                                              // "resultValue"; this handler does not parse it.
                                              bundle.putString("resultValue",
                                                      msg.obj.toString());
                                              intent.putExtras(bundle);
                                              startActivity(intent);
                                          }
                                              break;
                                          case 4: {
                                              // The dialog is dismissed but the static field is
                                              // not cleared here.
                                              if (Constant.progressDialog != null) {
                                                  Constant.progressDialog.dismiss();
                                              }
                                          }
                                              break;
 
                                          case 103:
                                          {
                                              // Replaces the shared progress dialog; cancelling it
                                              // with Back stops the bus query through busThread.
                                              Constant.progressDialog = new ProgressDialog(
                                                      WebViewActivity.this);
                                              Constant.progressDialog
                                                      .setTitle(R.string.ui_wait);
                                              Constant.progressDialog
                                                      .setMessage(getString(R.string.ui_connecting));
                                              Constant.progressDialog
                                                  .setOnCancelListener(new DialogInterface.OnCancelListener()
                                                {
                                                     public void onCancel(
                                                             DialogInterface dialog)
                                                     {
                                                         if (null != busThread)
                                                         {                                                           
                                                                   busThread.Stop();
                                                         }
                                                     }
                                                });
                                              Constant.progressDialog.show();
                                          }
                                              break;
 
                                          default:
                                              break;
                                      }
                                  }
                              };
                              // The stored coordinates are divided by 3.6E06 back to decimals, for
                              // example x = 419040000 gives initX=116.4. The query is the bus
                              // server base from Constant, then
                              // "Bus?initX=..&initY=..&descX=..&descY=..", with the fix as start
                              // and the POI as end.
                              busThread = new BusListThread(
                                      handler,
                                      new StringBuffer()
                                              .append(Constant.domain_bus_server_transit)
                                              .append("Bus?initX=")
                                              .append(CoorStart.x
                                                      / 3.6E06)
                                              .append("&initY=")
                                              .append(CoorStart.y
                                                      / 3.6E06)
                                              .append("&descX=")
                                              .append(CoorEnd.x
                                                      / 3.6E06)
                                              .append("&descY=")
                                              .append(CoorEnd.y
                                                      / 3.6E06)
                                              .toString());
                              busThread.start();
 
                         }
 
                         break;
                     }
                     if (-1 != nMod)
                     {
                           intent.setClass(WebViewActivity.this, NaviControler.class);
                           intent.putExtra("setupcode", nMod);

                         startActivity(intent);
                     }
                     break;
             }
         }
     };
     //创建导航页面实体菜单项
     public boolean onCreateOptionsMenu(Menu menu) {
         // Adds one menu item (group 0, id 0, order 0) labeled "Back".
         menu.add(0, 0, 0, "返回");
         return true;
     }
     //添加正确的返回操作
     public boolean onOptionsItemSelected(MenuItem aMenuItem)
     {
         // Any menu item finishes the activity, since only one item exists.
         this.finish();
         return super.onOptionsItemSelected(aMenuItem);
     }
     //自定义对画框

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dg = null;
        // Activity calls this once per id and reuses the dialog for later showDialog calls. Ids 10
        // and 100 send the user to Main; 101, 102 and 7 only close. Any other id returns null.
        switch (id) {
            //网络连接失败的画框
            case 10:
                dg = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("网络连接失败，请稍后再试。")
                        .setPositiveButton(R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Intent intent = new Intent(
                                                WebViewActivity.this,Main.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                // Returning false for Back lets the dialog handle it and cancel
                                // itself; returning true for any other key consumes that key, so
                                // it does nothing while the dialog is up.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }).create();
                break;
            //后台公交接口维护时显示的画框
            case DIALOG_SERVER_ERROR:
                // Built the same way as dialog 10, with a "server under maintenance, try again
                // later" message; it is reached when BusListThread reports "100".
                dg = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("后台服务维护中，请稍后再试。")
                        .setPositiveButton(R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Intent intent = new Intent(WebViewActivity.this,Main.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }).create();
                break;
            //公交接口可用，但不支持城际间换乘的画框
            case 102:
            {
                // Shown for "102": transfers between cities are not supported. The empty click
                // handler still closes the dialog, because AlertDialog buttons dismiss by default.
                dg = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("目前不支持城际间的公交换乘功能。")
                        .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {}
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }).create();
            }
                break;
            //公交接口可用，但不支持当前城市换成功能的画框
            case 101:
            {
                // Shown for "101": bus transfers are not supported in this city. It closes the
                // same way as dialog 102.
                dg = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("目前不支持该城市的公交换乘功能。")
                        .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {}
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }).create();
                break;
            }
            //换乘路线为空的画框
            case 7:
            {
                // Shown for "7" through the what 2 path, when the transfer search finds no route.
                // The number only looks like the what 7 success message; the two are handled
                // separately.
                dg = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("换乘路线搜索失败。")
                        .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {}
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {

                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }).create();
                break;
            }
        }
        // Null for ids with no case, in which case Activity.showDialog throws.
        return dg;
    }
}
