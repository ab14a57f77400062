/*
 * Builds the dialogs that the map, navigation and help screens request through
 * Activity.showDialog. onCreateDialog maps a numeric id to a private factory method, and each
 * factory assembles its views in code. Each factory also wires listeners that call back into the
 * NaviManager singleton, MapData, MapStatus and the application object. Most dialogs remove
 * themselves by their own id when closed, so the activity builds them again on the next showDialog
 * and picks up the current map state. Static fields carry the layer toggle states, the pending map
 * snapshot bitmap and the simple navigation panel from a dialog's creation to its later callbacks.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.besttone.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapData;
import com.evleria.base.map.MapStatus;
import com.evleria.base.map.NaviDirRes;
import com.evleria.base.map.panels.MapPanelSimpNaviView;
import com.evleria.bus.BusPlanActivity;
import com.evleria.data.TransferData;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.MainPage;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.PhoneInfo;
import com.evleria.weibo.WeiboInterface;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;
import com.evleria.navi.maper.MapExMenuItemCheckable;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RoutePoiBase;
import com.evleria.widget.SelectItem;
import com.evleria.widget.SelectItemArrayAdapter;

import java.util.ArrayList;

import unnamed.MapDialogs;

public class MapDlgs {
    /**
     * Ids passed to showDialog, removeDialog and onCreateDialog. DIALOG_MAP_ROUTEBOOK has the same
     * value as DIALOG_BASE_MAP, so a request for either id lands in the DIALOG_MAP_ROUTEBOOK case
     * of the switch.
     */
    public static final int DIALOG_BASE_MAP = 0x0100;
    public static final int DIALOG_MAP_ROUTEBOOK = 0x0100;
    public static final int DIALOG_MAP_SIMPLE = 0x0101;
    public static final int DIALOG_MAP_COMPASS = 0x0103;
    public static final int DIALOG_MAP_LAYER = 0x012C;
    public static final int DIALOG_DETAIL = 0x012D;
    public static final int DIALOG_NAVI_OPTIONS = 0x012E;
    public static final int DIALOG_ABOUYHELP_MAIN = 0x0132;
    public static final int DIALOG_ABOUYHELP_ABOUT = 0x0133;
    public static final int DIALOG_ABOUYHELP_VERSION = 0x0134;
    public static final int DIALOG_ABOUYHELP_MIANZE = 0x0135;
    public static final int DIALOG_MAP_ROUTEBOOK_BUS = 0x0136;
    public static final int DIALOG_SYSTEM_MIANZE	=0x0137;
    public static final int DIALOG_MAP_SMPL_NAVI = 0X0138;
    public static final int DIALOG_NAVI_CONTINUE = 0X0139;
    
    public static final int DIALOG_ENDPOI_NOTEXIST = 0X013A;

    /**
     * Used as a dialog id for the close-or-return choice, and removed by that same id; its value
     * is far above the other ids here, so it does not collide with them.
     */
    public static final int DIALOG_MAP_FLAG_FLIP_INTERACTION = 0x800000;

    
    
	/**
	 * Layer toggle states. The layer dialog fills them from the map when it is built and changes
	 * them in its item handlers; being static, they outlive each dialog instance.
	 */
	static boolean m_iTraffic = false;
	static boolean m_iCollecton = false;
	static boolean m_iWorloeyes = false;
	/**
	 * Target of a map snapshot. The share branch of the layer dialog allocates it and the map
	 * draws into it; doodle then merges it in the snapshot handler and recycles it.
	 */
	static Bitmap m_bitmap = null;
	/**
	 * Simple navigation panel shown by GetSmplNvDlg. It is set to null when that dialog is
	 * cancelled, and SmplNaviInfoReset checks for that before touching it.
	 */
	public static MapPanelSimpNaviView m_MPSimpNavi = null;
	
	/**
	 * Returns null when act is null or when nID matches no case, so an unknown id yields no
	 * dialog. DIALOG_SYSTEM_MIANZE and DIALOG_ABOUYHELP_MIANZE share one builder, which receives
	 * nID to decide whether to add the accept and decline controls.
	 */
	public static Dialog onCreateDialog(Activity act, int nID) {
		
		if(null == act)
			return null;
		Dialog dialog = null;
		
		switch(nID)
		{
		case DIALOG_MAP_FLAG_FLIP_INTERACTION:
			dialog = getFlipCloseDlg(act);
			break;
		case DIALOG_MAP_LAYER:
			dialog = getMapLayerDialog(act);
			break;
		case DIALOG_ABOUYHELP_MAIN:
			dialog = getAboutHelpMain(act);
			break;
		case DIALOG_MAP_ROUTEBOOK_BUS:
			dialog = getRouteBus(act);
			break;
			
		case DIALOG_NAVI_OPTIONS: 
			dialog = getRouteNaviMenu(act);
			break;
			
		case DIALOG_MAP_ROUTEBOOK:
			// The route book dialog is built by MapDialogs, which receives the same id.
			dialog = MapDialogs.createDialog(act, nID);
			break;
		case DIALOG_SYSTEM_MIANZE:
		case DIALOG_ABOUYHELP_MIANZE:
			// Both disclaimer ids pass nID on, because only the system variant gets the checkbox
			// and buttons.
			dialog = getMianZe(act,nID);
			break;
		case DIALOG_ABOUYHELP_ABOUT:
			dialog=getAbout(act);
			break;
		case DIALOG_ABOUYHELP_VERSION:
			dialog = getVersion(act);
			break;
		case DIALOG_DETAIL:
			dialog = getDetailDlg(act);
			break; 
      case DIALOG_MAP_SMPL_NAVI:
         // Creating this dialog also shows the panel and switches the activity to portrait; see
         // GetSmplNvDlg.
         dialog = GetSmplNvDlg(act);
        	break;  
      case DIALOG_NAVI_CONTINUE:
	        	dialog = getNaviContinue(act);
	        	break;         	
      case DIALOG_ENDPOI_NOTEXIST:
           dialog = getEndPoiNExist(act);
           break;            	
		}
		
		return dialog;
		
	}
	
	
	/**
	 * Offers two list entries and a neutral button. The first entry finishes the activity. The
	 * second entry and the neutral button remove the dialog by its id, so the next showDialog
	 * builds a new one.
	 */
	public static Dialog getFlipCloseDlg(final Activity act)
	{
		String[] setting={"关闭应用","返回"};
		AlertDialog CloseFlipDlg=new AlertDialog.Builder(act)
		.setTitle("请选择")
		.setItems(setting,new DialogInterface.OnClickListener(){
			protected void onPrepareDialog(int id, Dialog dialog)
			{
				dialog.getWindow().addFlags(MapDlgs.DIALOG_MAP_FLAG_FLIP_INTERACTION);
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which){
				// which is the position of the tapped entry in the setting array: 0 for the first
				// string, 1 for the second.
				switch(which)
				{
				case 0:							
					act.finish();
					break;
				case 1:				
					act.removeDialog(DIALOG_MAP_FLAG_FLIP_INTERACTION);
					break;
				}				
			}
		})
		.setNeutralButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				  
				act.removeDialog(DIALOG_MAP_FLAG_FLIP_INTERACTION);
			}
		}).create();
		return CloseFlipDlg;		
	}
    /**
     * Renders a view into a new bitmap through its drawing cache. Caching is forced on and the
     * cache background is set to 0, which keeps transparency in the copy; a cache that was built
     * with another background colour is destroyed first so that it gets rebuilt. Returns null when
     * no cache could be built.
     */
    static Bitmap getViewBitmap( View v ) {   
        v.clearFocus();  
        v.setPressed(false);   
        boolean willNotCache = v.willNotCacheDrawing();  
        v.setWillNotCacheDrawing(false);    
        int color = v.getDrawingCacheBackgroundColor();  
        v.setDrawingCacheBackgroundColor(0);  
        if( color != 0 ){     
            v.destroyDrawingCache();     
        }
        v.buildDrawingCache(); 
        Bitmap cacheBitmap = v.getDrawingCache();  
        if(null == cacheBitmap) {     
            return null;     
        }   
        // The cache is copied before destroyDrawingCache runs, so the returned bitmap does not
        // depend on the view's cache; the view's original cache settings are restored afterwards.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);    
        v.destroyDrawingCache();   
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);  
        return bitmap;   
    }  
	/**
	 * Draws watermark over src at the origin into a new ARGB_8888 bitmap the size of src, so any
	 * part of watermark beyond src's bounds is clipped. Both inputs are recycled, so callers must
	 * not use them afterwards.
	 */
	static Bitmap doodle(Bitmap src, Bitmap watermark) 
    {
        Bitmap newb = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( newb );
        canvas.drawBitmap( src, 0, 0, null );
        canvas.drawBitmap( watermark, 0, 0, null );

        canvas.save( Canvas.ALL_SAVE_FLAG );
        canvas.restore();

        src.recycle();
        watermark.recycle();

        return newb;
    }
    /**
     * Builds the single-choice layer menu. The check marks start from the live map: traffic
     * follows the map's traffic flag, and favourites count as shown only when map status bit
     * 0x4000 and layer bit 1 are both set. Item positions 0 to 3 drive the click switch below; the
     * two extra rows added in demo builds have no case and fall to default.
     */
    private static Dialog getMapLayerDialog(final Activity act) {
    	final MapExMenuAdapter menuAdapter = new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
        final EnaviAplication m_App = (EnaviAplication)act.getApplicationContext();
    	final MapData mapData = NaviManager.getInstance().GetMapData(); 
    	
    	if(NaviManager.getInstance().getMap().getTrafInfoStat())
    	{
    		m_iTraffic = true;
    	}
    	else
    		m_iTraffic = false;
    	
    	// For example, a status of 0x4001 with layer status 1 checks the favourites row, while a
    	// status of 0x0001 leaves it unchecked whatever the layer bits are.
    	if((MapStatus.GetMapStatus() & 0x4000) > 0)
    	{
    		if((MapData.GetMapLayerStatus() & 1) > 0)
    		{
    			m_iCollecton = true;
    		}
    		else
    			m_iCollecton = false;
    	}
    	else
    		m_iCollecton = false;

    	
    	
        // Only the first two rows are MapExMenuItemCheckable; the later casts in the click handler
        // and the reset loop depend on this.
        menuAdapter.addItem(new MapExMenuItemCheckable(0, act.getResources().getDrawable(R.drawable.ui_map_layer_1), "路况",null,m_iTraffic,true,Color.BLACK));
        menuAdapter.addItem(new MapExMenuItemCheckable(1, act.getResources().getDrawable(R.drawable.ui_map_layer_2), "收藏夹",null,m_iCollecton,true,Color.BLACK));
        menuAdapter.addItem(new MapExMenuItem(2,act.getResources().getDrawable(R.drawable.ui_map_layer_4), "分享当前地图",null,Color.BLACK));
        menuAdapter.addItem(new MapExMenuItem(3,act.getResources().getDrawable(R.drawable.ui_map_layer_5), "清空地图",null,Color.BLACK));
        if(AppModel.IsDemonVersion())
        {
        	menuAdapter.addItem(new MapExMenuItem(4,act.getResources().getDrawable(R.drawable.ui_map_layer_4), "2011北京十大滑雪地点",null,Color.BLACK));
        	menuAdapter.addItem(new MapExMenuItem(5,act.getResources().getDrawable(R.drawable.ui_map_layer_4), "2011北京特色烤肉",null,Color.BLACK));
        }
    	// -1 means no row starts out selected in the single-choice list.
    	AlertDialog dlgAlert = new AlertDialog.Builder(act)
                .setTitle("图层选择")
                .setSingleChoiceItems(menuAdapter, -1, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                switch(which)
                                {
                                case 0:
                                	// Turning traffic off clears the map flag at once. Turning it
                                	// on with fee version type "201" gives the map activity's
                                	// handler to the fee module and starts a delayed charge check
                                	// instead of enabling traffic here, yet the row and m_iTraffic
                                	// are still marked as on.
                                	if(((MapExMenuItemCheckable)menuAdapter.getItem(which)).getCheckStat())
                                	{
                                		((MapExMenuItemCheckable)menuAdapter.getItem(which)).setCheckStat(false);
                                		NaviManager.getInstance().getMap().setTrafInfoStat(false);
                                		m_iTraffic = false;	
                                	}
                                	else
                                	{
                                		((MapExMenuItemCheckable)menuAdapter.getItem(which)).setCheckStat(true);
                        				if(AppModel.getCurAppFeeVersionType().equals("201"))
                        				{
                        					NaviManager.getInstance().getAppFeeModule().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
                        					NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(act, 8206);
                        				}
                        				else
                        				{
                        					NaviManager.getInstance().getMap().setTrafInfoStat(true);
                        				}
                                		m_iTraffic = true;
                                	}
                                	dialog.dismiss();
                                	break;
                                case 1:
                                	// Turning favourites on copies the poi of each cached
                                	// collection entry into a list, marks layer bit 1, loads the
                                	// list as POI list type 1 with item 0 selected, then asks the
                                	// addons to draw the list, sends panel message 5 and requests
                                	// a redraw.
                                	if(!((MapExMenuItemCheckable)menuAdapter.getItem(which)).getCheckStat())
                                	{
                                		((MapExMenuItemCheckable)menuAdapter.getItem(which)).setCheckStat(true);
		                        		EnaviAplication m_App = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		                        		ArrayList<PoiBase> pois = new ArrayList<PoiBase>();
		                        		// Every stored collection entry is cast to PoiInDb and
		                        		// shown as POI list type 1, starting at index 0.
		                        		for(int i=0; i<m_App.getCollectionCache().size(); ++i)
		                        		{
		                        			pois.add(((PoiInDb) m_App.getCollectionCache().get(i)).poi);
		                        		}
		                        	    
		                        		mapData.AddMapLayerStatus(0x01);
		                        		NaviManager.getInstance().GetMapData().setPoiListType(0x01);
		                        		NaviManager.getInstance().GetMapData().setPOIListBase(pois, 0);
		                        		NaviManager.getInstance().GetMapData().setPoiListItem(0, 1);
		                        		// Sets the status only when bit 0x4000 is clear. The new
		                        		// value is 0x4000 combined with MapStatus.m_nMode, not
		                        		// with the previous status.
		                        		if((MapStatus.GetMapStatus() & 0x4000) == 0)
		                        			MapStatus.SetMapStatus(0x4000 | MapStatus.m_nMode);
		                        		NaviManager.getInstance().GetMapAddons().AddPOIList(0);
		                        		NaviManager.getInstance().getMapActivity().sendPanelMessage(5);
		                        		NaviManager.getInstance().getMap().postInvalidate();
		                        		
		                        		m_iCollecton = true;                                		
                                	}
                                	else
                                	{
                                		((MapExMenuItemCheckable)menuAdapter.getItem(which)).setCheckStat(false);                                		                                		
                                		// Turning favourites off clears POI list type 1 and its
                                		// layer bit. Bit 0x4000 is dropped only when no layer bits
                                		// remain, so it stays set while other layers are still
                                		// shown.
                                		NaviManager.getInstance().GetMapAddons().ClearPOIList(false, 0x01);
                                		mapData.RemoveMapLayerStatus(0x01);
                                		if(MapData.GetMapLayerStatus() == 0 && (MapStatus.GetMapStatus() & 0x4000) > 0)
                                			MapStatus.RemoveMapStatus(0x4000);
                                		NaviManager.getInstance().getMap().postInvalidate();
                                		m_iCollecton = false;
                                	}
                                	dialog.dismiss();
                                	break;
                                case 2:
                                	// Sharing first removes this dialog. It then requests a
                                	// snapshot the size of the screen: the target bitmap is stored
                                	// in m_bitmap and attached to message 1, and the map is asked
                                	// to draw into it and redraw.
                                	act.removeDialog(DIALOG_MAP_LAYER);
                                	// Receives the rendered map snapshot and merges the panel overlay into it
									Handler Snaphandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1:
												System.out.println("Got the bitmap");
												NaviManager.getInstance().getMap().invalidate(); 
												Bitmap mobitmap = doodle(m_bitmap, getViewBitmap(NaviManager.getInstance().getMapActivity().mapPanels.rootLayout));
												
												if(WeiboInterface.saveBitmap(mobitmap,act))
												{
													act.showDialog(2049);
												}
												mobitmap.recycle();
												
												
												break;
											default:
												break;
											}
										}
									};
									// The snapshot is the full display minus the status bar
									// height. For example, a 480x800 display with a 38 pixel
									// status bar gives a 480x762 bitmap.
									int MapWidth = act.getResources()
											.getDisplayMetrics().widthPixels;
									int MapHeight = act.getResources()
											.getDisplayMetrics().heightPixels ;
									MapHeight -= PhoneInfo
											.getStatusBarHight(act);
									m_bitmap = Bitmap.createBitmap(MapWidth, MapHeight,
											Bitmap.Config.ARGB_8888);
									Message snapShotMsg = Snaphandler.obtainMessage(1);
									snapShotMsg.obj = m_bitmap;
									NaviManager.getInstance().getMap().MapGetDrawable(snapShotMsg);
									NaviManager.getInstance().getMap().Redraw();	
                                	break;
                                case 3:
                                	// Clearing removes the map addons and the stored destination,
                                	// turns traffic off, unchecks the two checkable rows and
                                	// resets all three toggle flags.
                                	NaviManager.getInstance().GetMapAddons().ClearMap();                                    
                                    EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
                                    app.clearDestPoint();                                     		
                                	if (NaviManager.getInstance().getMap().getTrafInfoStat()) {                                		
                                		NaviManager.getInstance().getMap().setTrafInfoStat(false);
                                	}

                                	for(int i=0; i<2; ++i)
                                	{
                                		if(((MapExMenuItemCheckable)menuAdapter.getItem(i)).getCheckStat())
                                			((MapExMenuItemCheckable)menuAdapter.getItem(i)).setCheckStat(false);
                                	}

                                	m_iTraffic = false;
                                	m_iCollecton = false;
                                	m_iWorloeyes = false;

                                	// Trace is resumed if it was off. The status is then reset to
                                	// 3, with panel message 6, when the bit of value 2 was set,
                                	// and to 1 otherwise; for example 0x4002 becomes 3 and 0x4001
                                	// becomes 1, so bit 0x4000 is dropped.
                                	mapData.RemoveMapLayerStatus(0);
                                	NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
                                	if(!MapStatus.IsTrace())
                                		MapStatus.ResumeTrace();
                                	int iStart = MapStatus.GetMapStatus();
                                	if((iStart & 2) > 0)
                                	{
                                		MapStatus.SetMapStatus(3);
                                		NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
                                	}
                                	else
                                		MapStatus.SetMapStatus(1);
                                    NaviManager.getInstance().getMap().postInvalidate();  
                                    // Case 3 has no break and continues into default, which only
                                    // breaks.
                                    act.removeDialog(MapDlgs.DIALOG_MAP_LAYER); 
                                default: break;        
                                }
                        }
                })
                .setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						act.removeDialog(MapDlgs.DIALOG_MAP_LAYER);
					}
				}).create();
        
        return dlgAlert;
    }
    
    /**
     * Builds a full-screen detail page for the last POI held by NaviManager: a title, the name,
     * optional address and telephone rows, then action buttons, all inside a scroll view. Sizes
     * derive from nViewWidth, which is replaced by the display height in landscape.
     */
    private static Dialog getDetailDlg(final Activity act) 
    {

		LinearLayout mLinearLayout = new LinearLayout(act);
		mLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		final PoiBase poi = NaviManager.getInstance().getLastPoi();
		int nViewWidth = act.getResources().getDisplayMetrics().widthPixels;
		int nViewHeight = act.getResources().getDisplayMetrics().heightPixels;
		if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
			nViewWidth = nViewHeight;
		
		LinearLayout topLine_ll=new LinearLayout(act);
		topLine_ll.setBackgroundResource(R.drawable.topline);
		mLinearLayout.addView(topLine_ll);
		
		
		TextView m_otTitle = new TextView(act);
		m_otTitle.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		m_otTitle.setGravity(Gravity.CENTER);
		SpannableString ss = new SpannableString("详细信息");
		// The span sets the title to 20 device-independent pixels; the second argument true
		// selects dip units.
		ss.setSpan(new AbsoluteSizeSpan(20, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		m_otTitle.setText(ss);
		m_otTitle.setTextColor(Color.WHITE);
		m_otTitle.setPadding(0, 0, 0, 0);
		mLinearLayout.addView(m_otTitle,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		ScrollView scroll=new ScrollView(act);
		LinearLayout  content_ll=new LinearLayout(act);
		content_ll.setOrientation(LinearLayout.VERTICAL);
		MarginLayoutParams ll1_mp = new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);   
		// Margins scale with nViewWidth and use integer division. At 480 this gives a left margin
		// of 32, a right margin of 13 and a bottom margin of 8 pixels.
		ll1_mp.setMargins(nViewWidth / 15, 0, nViewWidth / 36, nViewWidth / 54);
		LinearLayout.LayoutParams ll1_para = new LinearLayout.LayoutParams(ll1_mp) ;
	
    	TextView m_otName = new TextView(act);
    	m_otName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	SpannableString sname = new SpannableString(poi.name);
    	sname.setSpan(new AbsoluteSizeSpan(20, true), 0, sname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	m_otName.setTextColor(Color.BLACK);
    	m_otName.setText(sname);
    	m_otName.setPadding(0, nViewWidth / 36, 0, 0);
    	content_ll.addView(m_otName, ll1_para);
		
    	MarginLayoutParams ll2_mp = new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);   
	    // A bottom margin of -2 makes consecutive rows overlap by two pixels.
	    ll2_mp.setMargins(nViewWidth / 36, 0, nViewWidth / 36, -2);
	    LinearLayout.LayoutParams ll2_para = new LinearLayout.LayoutParams(ll2_mp);
	   
    	// Address and telephone rows are added only when the value is non-null and non-empty.
    	// Unlike the share text, the literal "null" is still shown here.
    	if(poi.address != null && !poi.address.equals(""))
    	{
    	LinearLayout address_ll=new LinearLayout(act);
	    address_ll.setOrientation(LinearLayout.HORIZONTAL);
	    address_ll.setGravity(Gravity.CENTER_VERTICAL);
	    address_ll.setBackgroundResource(R.drawable.ui_halfframebtn);
	    TextView m_otAddress = new TextView(act);
    	m_otAddress.setText("地址 :   ");
    	m_otAddress.getPaint().setFakeBoldText(true);
    	m_otAddress.setTextColor(Color.BLACK);
    	m_otAddress.setGravity(Gravity.TOP);
    	address_ll.addView(m_otAddress);
    	TextView address=new TextView(act);
    	address.setTextColor(Color.argb(255,133,177,192));
    	address.setText(poi.address);
    	address_ll.addView(address);
    	address_ll.setPadding(nViewWidth / 36, nViewWidth / 54, nViewWidth / 36, nViewWidth / 54);

    	content_ll.addView(address_ll, ll2_para);
    	}
    	
    	if (poi.tel != null && !poi.tel.equals("")) 
    	{
    	LinearLayout tel_ll=new LinearLayout(act);
    	tel_ll.setBackgroundResource(R.drawable.ui_halfframebtn2);
    	tel_ll.setOrientation(LinearLayout.HORIZONTAL);
    	tel_ll.setGravity(Gravity.CENTER_VERTICAL);
    	TextView m_otTel = new TextView(act);
    	m_otTel.setText("电话 :   ");
    	m_otTel.getPaint().setFakeBoldText(true);
    	m_otTel.setTextColor(Color.BLACK);
    	m_otTel.setGravity(Gravity.BOTTOM);
    	tel_ll.addView(m_otTel);

    	TextView tel=new TextView(act);
    	tel.setTextColor(Color.argb(255,133,177,192));
    	tel.setText(poi.tel);
    	 
    	tel_ll.addView(tel);
    	tel_ll.setPadding(nViewWidth / 36, nViewWidth / 54, nViewWidth / 36, nViewWidth / 54);

    	content_ll.addView(tel_ll, ll2_para);
    	}
    	
    	MarginLayoutParams mp = new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);             
	    mp.setMargins(nViewWidth / 36, nViewWidth / 27, nViewWidth / 36, nViewWidth / 36);  
	    LinearLayout.LayoutParams btn_llpara = new LinearLayout.LayoutParams(mp);
	    
	    LinearLayout btn_ll = new LinearLayout(act);
	    btn_ll.setOrientation(LinearLayout.VERTICAL);
	    final EnaviAplication m_App = (EnaviAplication) act.getApplicationContext();
	    
	    Button m_obNavi = new Button(act);
		m_obNavi.setText("导航");
		m_obNavi.setBackgroundResource(R.drawable.ui_bluebtnon_selector);
		m_obNavi.setPadding(0, 0, 0, 0);
		btn_ll.addView(m_obNavi, btn_llpara);
		m_obNavi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		// Each half-row button asks for (nViewWidth - 20) / 2 pixels with weight 1, so two of them
		// share a row; at 480 the base width is 230.
		LinearLayout.LayoutParams btn_para = new LinearLayout.LayoutParams((nViewWidth - 20) / 2, LayoutParams.WRAP_CONTENT, 1);
		
		LinearLayout btn1_ll = new LinearLayout(act);
		btn1_ll.setOrientation(LinearLayout.HORIZONTAL);
	    
	    Button m_obStart = new Button(act);
		m_obStart.setBackgroundResource(R.drawable.ui_framebtn_selector);
		m_obStart.setText("从这里出发");
		m_obStart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sets only the start point in MapData; the dialog stays open.
				NaviManager.getInstance().GetMapData().SetStartPointbyPOI(poi);
			}
		});
	    
	    Button m_obEnd = new Button(act);
		m_obEnd.setBackgroundResource(R.drawable.ui_framebtn_selector);
		m_obEnd.setText("到这里去");
		m_obEnd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Setting the end point also clears the destination stored in the application.
				NaviManager.getInstance().GetMapData().SetEndPointbyPOI(poi);
				EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
                app.clearDestPoint();
			}
		});
		
		btn1_ll.addView(m_obStart, btn_para);
		btn1_ll.addView(m_obEnd, btn_para);	
		btn_ll.addView(btn1_ll, btn_llpara);	
		LinearLayout	btn2_ll = new LinearLayout(act);
		btn2_ll.setOrientation(LinearLayout.HORIZONTAL);
		
		Button m_obAround = new Button(act);
		m_obAround.setBackgroundResource(R.drawable.ui_framebtn_selector);
		m_obAround.setText("查找周边");
		m_obAround.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The POI reaches AroundActivity through the static TransferData.m_AroundPoi, not
				// through the intent; the map activity starts it with request code 0.
				TransferData.m_AroundPoi = poi;
				NaviManager.getInstance().getMapActivity().startActivityForResult(new Intent(NaviManager.getInstance().getMapActivity(),
						AroundActivity.class),0);
			}
		});
		
		Button m_obCollection = new Button(act);
		m_obCollection.setBackgroundResource(R.drawable.ui_framebtn_selector);
		m_obCollection.setText("加入收藏");
		m_obCollection.setOnLongClickListener(null);
		btn2_ll.addView(m_obAround, btn_para);
		btn2_ll.addView(m_obCollection, btn_para);
		btn_ll.addView(btn2_ll, btn_llpara);
		m_obCollection.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Maps the result of addPoiRecord to a dialog id: 0 gives 95, 1 gives 96, 2 gives
				// 98, and any other value keeps the initial 95.
				int res = m_App.addPoiRecord(poi, true);
				int nDlgId = 95;
				switch(res)
				{
				case 0:
					nDlgId = 95;
					break;
				case 1:
					nDlgId = 96;
					break;
				case 2:
					nDlgId = 98;
					break;
				}
				
				act.showDialog(nDlgId);
			}
		});
		Button m_obShare = new Button(act);
		m_obShare.setText("分享");
		m_obShare.setBackgroundResource(R.drawable.ui_bluebtnon_selector);
		m_obShare.setPadding(0, 0, 0, 0);
		btn_ll.addView(m_obShare, btn_llpara);
		m_obShare.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// The share text joins name, address and telephone with semicolons. It skips
					// empty parts and an address or telephone equal to "null"; for example, name
					// "A", an empty address and telephone "123" give "A;123". The image is cleared
					// and the POI is set before dialog 2049 is shown.
					StringBuffer sbr = new StringBuffer(); 
					if(poi.name != null && !poi.name.equals(""))
						sbr.append(poi.name);
					if(poi.address != null && !poi.address.equals("") && !poi.address.equals("null"))
					{
						if(sbr.length() > 0)
							sbr.append(";");
						
						sbr.append(poi.address);
					}
					
					if(poi.tel != null && !poi.tel.equals("") && !poi.tel.equals("null"))
					{
						if(sbr.length() > 0)
							sbr.append(";");
						
						sbr.append(poi.tel);
					}
					
					WeiboInterface.setShareImg(null);
					WeiboInterface.setShareMessage(sbr.toString()); 
					WeiboInterface.setSharePoi(poi); 
					act.showDialog(2049);
			}
		});
		
		content_ll.addView(btn_ll);
		scroll.setScrollbarFadingEnabled(true);
		scroll.cancelLongPress();
		scroll.addView(content_ll);


		mLinearLayout.addView(scroll,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Uses the full-screen dialog style. None of its buttons dismiss or remove it.
		final Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);

		dialog.setContentView(mLinearLayout);
		return dialog;
	}

    /**
     * Builds the navigation choice list. The switch uses the id that the adapter reports for the
     * tapped row; the two rows are created with ids 0 and 1.
     */
    private static Dialog getRouteNaviMenu(final Activity act) {
		ListView list=new ListView(act);
		list.setBackgroundColor(Color.argb(255,255,255,255));	
		
		final MapExMenuAdapter menuadapter = new MapExMenuAdapter(act, R.layout.ui_linear_list_single_btn);
		menuadapter.addItem(new MapExMenuItem(0,null, "开始导航", "实时导航",Color.BLACK));
		menuadapter.addItem(new MapExMenuItem(1,null, "模拟导航", "预览导航行程",Color.BLACK));												
		
		list.setAdapter(menuadapter);
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		list.setOnItemClickListener(new ListView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemid){
					switch((int)itemid){
					// Real navigation with fee version type "201" starts a delayed charge check
					// instead. Otherwise the TTS voice resources are checked and status bit 16 is
					// added. Both paths remove the dialog.
					case 0:
						if(AppModel.getCurAppFeeVersionType().equals("201"))
							NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(act, 8209);
						else {
							NaviManager.getInstance().getTtsEngine().checkSound(
									NaviManager.getInstance()
											.resolveTtsPath(),
									NaviManager.getInstance().getTtsResourceName());
							MapStatus.AddMapStatus(16);
						}
						act.removeDialog(DIALOG_NAVI_OPTIONS);
						break;
					
					case 1:
						// Simulation always checks the voice resources and adds status bit 128,
						// with no fee check.
						NaviManager.getInstance().getTtsEngine().checkSound(
								NaviManager.getInstance()
										.resolveTtsPath(),
								NaviManager.getInstance().getTtsResourceName());
						MapStatus.AddMapStatus(128);
						act.removeDialog(DIALOG_NAVI_OPTIONS);
						break;
					 
					default:
						break;
					}
			 }});
	         
			// The negative button and cancel both remove the dialog by id, so it is built again
			// next time.
			AlertDialog dlgAlert =new AlertDialog.Builder(act)
			.setTitle("导航选项")
			.setView(list)
			.setInverseBackgroundForced(true)
			.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					act.removeDialog(DIALOG_NAVI_OPTIONS);
				}
			}).setOnCancelListener(new OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					act.removeDialog(DIALOG_NAVI_OPTIONS);
				}}).create();
						
		    return dlgAlert;
	}
    /**
     * Full-screen help menu with seven fixed rows, where the row position picks the dialog to
     * show.
     */
    private static Dialog getAboutHelpMain(final Activity act) 
    {
		LinearLayout layout=new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));
		
		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("帮助关于");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);
		
		
		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);
		ListView lv=new ListView(act);

		String[] newstrings={
				"新版本介绍",
				"流量统计",
				"GPS检测工具",
				"意见反馈",
				"版本信息",
				"免责声明",
				"关于"
				};
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);

		for (int i = 0; i < newstrings.length; ++i) {
			adapter.addItem(new SelectItem(null,newstrings[i],null,false));	
			
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Positions 0 to 2 remove their dialog before showing it, so it is built fresh
				// each time. Position 3 records a feedback event with both statistics services
				// when statistics are enabled, then shows dialog 1792. Positions 4 to 6 show the
				// version, disclaimer and about dialogs of this class without removing them first,
				// so a cached instance may be reused.
				switch(position)						{	
					case 0:
						act.removeDialog(99);
						act.showDialog(99);
						break;
					case 1:
						act.removeDialog(100);
						act.showDialog(100);
						break;
					case 2:
						act.removeDialog(1108);
						act.showDialog(1108);
						break;
					case 3:
						if(AppModel.IsNeedNetStat())
						{
							NetStat.onEvent("0070021028", "意见反馈", "意见反馈");

							StatApi.onEvent(act, "意见反馈");
						}
						act.showDialog(1792);
						break;
					case 4:
						act.showDialog(DIALOG_ABOUYHELP_VERSION);
						break;
					case 5:
						act.showDialog(DIALOG_ABOUYHELP_MIANZE);
						break;
					case 6:
						act.showDialog(DIALOG_ABOUYHELP_ABOUT);
						break;
					default:break;
						
				}
			}});
			
		// The list takes focus with its first row selected, which allows it to be driven by keys.
		lv.setScrollingCacheEnabled(false);
		lv.setFocusable(true);
		lv.requestFocus();
		lv.setSelection(0);
		lv.setBackgroundColor(Color.WHITE);
		lv.setDividerHeight(1);
		layout.addView(lv,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		
		return dialog;
	}
    /**
     * About page built from two string resources with the package version name between them. If
     * the package lookup fails, the version part is empty.
     */
    private static Dialog getAbout(final Activity act) 
    {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));

		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("关于");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);

		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);

		ScrollView Sv = new ScrollView(act);
		Sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(act);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setPadding(10, 20, 10, 20);
		
		
		PackageManager pm = act.getPackageManager();
		String soft_edition_id = "";
		try {
			soft_edition_id = pm.getPackageInfo(act.getPackageName(), 0).versionName;			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
				
		String string = act.getResources().getString(R.string.ui_about1);
		string += "2、软件版本："+soft_edition_id+"\n";
		string += act.getResources().getString(R.string.ui_about2);
		
		SpannableString sstr = new SpannableString(string);
		int len = sstr.length();
		// the last characters before the trailing one are the dialable service number
		sstr.setSpan(new URLSpan("tel:4000000000"), len - 10 -1, len - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sstr);
		// LinkMovementMethod makes the tel: span respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		Sv.addView(tv);
		layout.addView(Sv);
		
		Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		
		return dialog;
	}
    /**
     * Checkbox of the disclaimer dialog built most recently; the accept button reads it when
     * tapped.
     */
    private static CheckBox m_Check;
    /**
     * Disclaimer page shared by two ids. Extra text goes before the announcement when isMotoModel
     * reports true. Only for DIALOG_SYSTEM_MIANZE are the checkbox and buttons added, and only
     * then does cancelling call NaviManager.finalize().
     */
    private static Dialog getMianZe(final Activity act,final int type) 
    {
		final LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);		
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));		

		
		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("天翼导航使用条款及隐私申明");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);
	
		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);

		ScrollView Sv = new ScrollView(act);
		Sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Id 1000 lets SetMianZeCheckAndButton find this scroll view again, so it must be set
		// before that call.
		Sv.setId(1000);
		TextView tv = new TextView(act);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setPadding(10, 20, 10, 20);

		if(NaviManager.getInstance().isMotoModel(act))
		{
			StringBuffer sbr = new StringBuffer();
			sbr.append(act.getText(R.string.moto_announce));
			sbr.append(act.getText(R.string.navito_announce));
			tv.setText(sbr.toString());
		}
		else
			tv.setText(R.string.navito_announce);
		
		tv.setMovementMethod(LinkMovementMethod.getInstance());		
		// The touch listener returns false, so touches still reach the link movement method and
		// the scroll view.
		tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		Sv.addView(tv);
		layout.addView(Sv);
		
		Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		
		if(MapDlgs.DIALOG_SYSTEM_MIANZE==type)
		{
			SetMianZeCheckAndButton(layout,act);
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NaviManager.getInstance().finalize();
				}});
		}
		return dialog;
	}
    /**
     * Adds a checkbox and accept and decline buttons below the disclaimer. The scroll view gets
     * height 0 with weight 1, so it fills only the space the controls leave. The activity must be
     * a MainPage, because the accept button casts it to that type.
     */
    private static void SetMianZeCheckAndButton(LinearLayout Mlayout,final Activity act)
    {
    	if(Mlayout!=null)
    	{
    		final ScrollView Sv = (ScrollView)Mlayout.findViewById(1000);
    		Sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
    				0,1));
    		RelativeLayout layoutCheck = new RelativeLayout(act);
    		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		// A subject of -1 equals RelativeLayout.TRUE, which switches the rule on.
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    		m_Check=new CheckBox(act);
    		m_Check.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		m_Check.setTextColor(Color.BLACK);
    		m_Check.setText("不再显示");
    		layoutCheck.addView(m_Check,params);
    		Mlayout.addView(layoutCheck);  
    		LinearLayout layout = new LinearLayout(act);
    		layout.setOrientation(LinearLayout.HORIZONTAL);
    		Button mButtonL = new Button(act);
    		mButtonL.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    		mButtonL.setText("同意");
    		mButtonL.setTextColor(Color.BLACK);
    		mButtonL.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
    				// setting 25 remembers whether the disclaimer should be skipped
    				app.saveIntSetting(25,m_Check.isChecked()?1:0);
    				((MainPage)act).StartLaunchThread();
    				
    			}
    		});
    		layout.addView(mButtonL);
    		
    		Button mButtonR = new Button(act);
    		mButtonR.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    		mButtonR.setText("不同意");
    		mButtonR.setTextColor(Color.BLACK);
    		mButtonR.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Declining calls NaviManager.finalize(), the same call the cancel listener
    				// makes.
    				NaviManager.getInstance().finalize();
    			}
    		});
    		layout.addView(mButtonR);
    		Mlayout.addView(layout);
    	}
	}
    /**
     * Full-screen version list that pairs five labels with values: the package version name, the
     * map data version, a fixed approval string, the map engine version and the navigation engine
     * version.
     */
    private static Dialog getVersion(final Activity act) 
    {
		LinearLayout layout=new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));		

		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("版本信息");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);

		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);

		PackageManager pm = act.getPackageManager();
		String soft_edition_id = "";
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			soft_edition_id = ""+pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String VNaviVersion="";
		String DataVersion="";
		String MapEngineVersion="";
		
		// All three engine values are read in one try block, and VNaviVersion is assigned last, so
		// if any read throws, all three end up empty. Prefixing with "" turns a null result into
		// the text "null".
		try {
			DataVersion = ""+NaviManager.getInstance().getMap().getDataVersion();
			NaviManager.getInstance().getMap();
			MapEngineVersion = ""+HelloMap.getMapEngineVersion();
			VNaviVersion = ""+ NaviManager.getInstance().getNaviInterface().getVNaviVersion();
		} catch (Exception e) {
			DataVersion = "";
			MapEngineVersion = "";
		}
		ListView lv=new ListView(act);
		String[] newstrings={
				"软件版本",
				"地图版本",
				"审图号",
				"地图引擎",
				"导航引擎"
				};
		String[] newDescribes={
				""+soft_edition_id,
				""+DataVersion,
				""+"GS(2011)1617号",
				""+MapEngineVersion,
				""+VNaviVersion
				};
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);

		// Labels and values are paired by index, so both arrays must keep the same length and
		// order.
		for (int i = 0; i < newstrings.length; ++i) {
			adapter.addItem(new SelectItem(null,newstrings[i],newDescribes[i],false));	
			
		}
		lv.setAdapter(adapter);
		
		lv.setScrollingCacheEnabled(false);
		lv.setFocusable(true);
		lv.requestFocus();
		lv.setSelection(0);
		lv.setBackgroundColor(Color.WHITE);
		lv.setDividerHeight(1);	
		layout.addView(lv,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);

		return dialog;
	}
    /**
     * Full-screen bus plan detail: a title with the plan index, the plan's route text, then the
     * list of route steps held by MapData.
     */
    private static Dialog getRouteBus(final Activity act) {
		LinearLayout layout=new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));		
		
		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("方案" + NaviManager.getInstance().GetMapData().getBusIndex());
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);
	
		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);
		
		FrameLayout layout_top_1 = new FrameLayout(act);
		layout_top_1.setBackgroundColor(Color.WHITE);			
		TextView textview_right=new TextView(act);
		textview_right.setTextColor(Color.argb(255,133,177,192));
		textview_right.setGravity(Gravity.LEFT);
		textview_right.setTextSize(18);
		textview_right.setText(NaviManager.getInstance().GetMapData().getBusWays());
		textview_right.setPadding(0, 10, 20, 10);
		
		layout_top_1.addView(textview_right);
		layout.addView(layout_top_1);
	
		TextView textview_top_2 = new TextView(act);
		textview_top_2.setTextColor(Color.WHITE);
		textview_top_2.setBackgroundResource(R.drawable.ui_map_dialog_routeresult);
		textview_top_2.setText("   路线详情");
		textview_top_2.setPadding(1, 0, 1, 0);
		
		layout.addView(textview_top_2);	
		ListView lv=new ListView(act);
		
		RouteItemAdapter adapter = new RouteItemAdapter(act);
		// The adapter created on the line above is replaced by the one MapData holds, so the list
		// shows MapData's items.
		adapter = NaviManager.getInstance().GetMapData().getBusRouteAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Tapping a step selects it in MapData, sends panel message 1, redraws the map and
				// removes this dialog.
				NaviManager.getInstance().GetMapData().SelectSet(position);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
				NaviManager.getInstance().getMap().postInvalidate();	
				act.removeDialog(MapDlgs.DIALOG_MAP_ROUTEBOOK_BUS);
			}
		});
	
		lv.setScrollingCacheEnabled(false);
		lv.setFocusable(true);
		lv.requestFocus();
		lv.setSelection(0);
		lv.setBackgroundColor(Color.WHITE);
		lv.setDividerHeight(1);
		layout.addView(lv,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)) ) 
				{
					// menu and search keys are swallowed
				}
				else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) 
				{

					// This runs once for the first back key down event.
					// It opens the bus plan list and removes this dialog.
					Intent intent = new Intent(act,BusPlanActivity.class);
					act.startActivityForResult(intent,0);

					act.removeDialog(MapDlgs.DIALOG_MAP_ROUTEBOOK_BUS);
				}
				
				// Returns true only for the menu and search keys, so after the plan list is
				// opened, back still reaches the dialog's default handling.
				return (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH);
			}});
		return dialog;
	}
    /**
     * Shows the simple navigation panel full screen. The requested orientation is saved and
     * portrait is requested; cancel restores the saved orientation, removes the dialog, hides the
     * panel and clears m_MPSimpNavi. The search and menu keys are consumed.
     */
    private static Dialog GetSmplNvDlg(final Activity Act) {
    	Dialog dialog = new Dialog(Act, R.style.Dialog_Fullscreen_With_Background_Black);
    	m_MPSimpNavi = new MapPanelSimpNaviView(Act);
    	dialog.setContentView(m_MPSimpNavi);
    	final int nOrientation = Act.getRequestedOrientation();
    	Act.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    	dialog.setOwnerActivity(Act);
    	dialog.setOnCancelListener(new OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			Act.setRequestedOrientation(nOrientation);
    			Act.removeDialog(DIALOG_MAP_SMPL_NAVI);
    			m_MPSimpNavi.HidePanel(Act);
    			m_MPSimpNavi = null;
    		}});
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode ==KeyEvent.KEYCODE_SEARCH ||
						keyCode == KeyEvent.KEYCODE_MENU)
					return true;
				else
					return false;
			}
		});
    	// The panel is shown while the dialog is built, after both listeners are attached.
    	m_MPSimpNavi.ShowPanel(Act);
    	return dialog;
	}
    /**
     * Resets the panel only while it exists and is visible, so it does nothing once the dialog has
     * been cancelled.
     */
    public static void SmplNaviInfoReset() {
    	if(m_MPSimpNavi != null && m_MPSimpNavi.getVisibility() == View.VISIBLE)
    		m_MPSimpNavi.Reset();
    }
    /**
     * Asks whether to resume the last navigation. Every way out, except the case where the end
     * point is missing, clears the stored end point and the application destination.
     */
    private static Dialog getNaviContinue(final Activity act){
        return new AlertDialog.Builder(act)
                .setTitle(R.string.ui_notify)
                .setMessage("是否继续上一次导航？")
                .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener(){
                	@Override
                    public void onClick(DialogInterface dialog, int whichButton){
                		act.removeDialog(MapDlgs.DIALOG_NAVI_CONTINUE);
                		// Resuming needs TransferData.m_EndPoi. When it is set, the status becomes
                		// 256, the end point is set and TTS messages go to the map activity's
                		// handler, so act must be a MapActivity here. Without an end point, the
                		// not-exist dialog is shown instead.
                		if(TransferData.m_EndPoi != null) {
                			MapStatus.SetMapStatus(256);
        	                NaviManager.getInstance().GetMapData().SetEndPointbyPOI(TransferData.m_EndPoi);
        	                NaviManager.getInstance().setTtsHandler(((MapActivity)act).getMapHandler());
        	                NaviManager.getInstance().getTtsEngine().checkSound(
        							NaviManager.getInstance().resolveTtsPath(),
        							NaviManager.getInstance().getTtsResourceName());
        	                TransferData.m_EndPoi = null;
                        	EnaviAplication app = (EnaviAplication) NaviManager
        							.getInstance().getContext()
        							.getApplicationContext();
        					app.clearDestPoint();
                		} else {
                			act.showDialog(DIALOG_ENDPOI_NOTEXIST);
                		}
                	}
                })
                .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener(){
                	@Override
                    public void onClick(DialogInterface dialog, int whichButton){
            			// Declining and cancelling do the same reset: clear the destination, mark
            			// the map as not navigating and drop the stored end point.
            			EnaviAplication app = (EnaviAplication) NaviManager
    					.getInstance().getContext()
    					.getApplicationContext();
						app.clearDestPoint();
						NaviManager.getInstance().GetMapData().setIsNavi(false);
						TransferData.m_EndPoi = null;
                	}
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            		@Override
            		public void onCancel(DialogInterface dialog) {
            			EnaviAplication app = (EnaviAplication) NaviManager
    					.getInstance().getContext()
    					.getApplicationContext();
						app.clearDestPoint();
						NaviManager.getInstance().GetMapData().setIsNavi(false);
						TransferData.m_EndPoi = null;
            		}})
            	.setOnKeyListener(new DialogInterface.OnKeyListener() {
    				@Override
    				public boolean onKey(DialogInterface dialog, int keyCode,
    						KeyEvent event) {
    					// Only the search key is consumed; back still cancels the dialog.
    					if(keyCode ==KeyEvent.KEYCODE_SEARCH )
    						return true;
    					else
    						return false;
    				}
    			})
                	.create();
    }
    /**
     * Tells the user that the navigation end point is missing. OK removes the dialog by id, while
     * cancel does nothing, so the activity keeps this instance for the next showDialog.
     */
    private static Dialog getEndPoiNExist(final Activity act){
        return new AlertDialog.Builder(act)
                .setTitle(R.string.ui_notify)
                .setMessage("导航终点不存在。")
                .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener(){
                	@Override
                    public void onClick(DialogInterface dialog, int whichButton){
                		act.removeDialog(MapDlgs.DIALOG_ENDPOI_NOTEXIST);
                	}
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
            		@Override
            		public void onCancel(DialogInterface dialog) {
            		}})
            	.setOnKeyListener(new DialogInterface.OnKeyListener() {
    				@Override
    				public boolean onKey(DialogInterface dialog, int keyCode,
    						KeyEvent event) {
    					// Swallows the search key so it cannot start a search while this notice is
    					// showing.
    					if(keyCode ==KeyEvent.KEYCODE_SEARCH )
    						return true;
    					else
    						return false;
    				}
    			})
                	.create();
    }
}
