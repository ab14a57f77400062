/*
 * Builds the managed dialogs of the traffic channel configuration screen. onCreateDialog maps an
 * id to a builder and returns null for ids it does not know, so a host activity can route its own
 * onCreateDialog here. Most builders cast the activity to TrafficWidgetConfActivity and read its
 * static selectedPosition or selectedChannel at build time, so those must be set first. Dialogs
 * chain through act.showDialog, as when the modify menu opens rename or delete. Most remove their
 * own cached instance with removeDialog, so the next showing is rebuilt with current data.
 */
package com.evleria.traffic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.loc.LocModuleInterface;
import com.evleria.pubobj.PoiBase;
import com.evleria.traffic.act.TrafficWidgetConfActivity;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;

import unnamed.ChannelItem;

public class TrafficDialog {
	
	/**
	 * Ids are offsets from 8192, for example DIALOG_DEL is 8200. showDialog and removeDialog calls
	 * must use these same constants for the caching to match.
	 */
	public static final int DIALOG_BASE_TIFFIC				= 8192;		// 路况播报Dialog
	public static final int DIALOG_DEL				        = DIALOG_BASE_TIFFIC+8;     // DIALOG 删除路况		
	public static final int DIALOG_MODIFYCHANNEL			= DIALOG_BASE_TIFFIC+9;   //DIALOG 修改路况			
	public static final int DIALOG_CHANGECHANNELNAME        = DIALOG_BASE_TIFFIC+10;   //DIALOG 修改路况名字			
	public static final int DIALOG_TIFFIC_INPUT_EMPTY       = DIALOG_BASE_TIFFIC+11;  //DIALOG 路况输入框中的字为空	
	public static final int DIALOG_ADDCHANNEL               = DIALOG_BASE_TIFFIC+12;  //DIALOG 添加路况
	public static final int DIALOG_HELP                     = DIALOG_BASE_TIFFIC+13;  //DIALOG 帮助
	public static final int DIALOG_MODIFYCHANNELNAME        = DIALOG_BASE_TIFFIC+14;  //DIALOG 修改路况
	
	/**
	 * handler is passed only to the add-channel dialog, which hands it to the location module.
	 */
	public static Dialog onCreateDialog(Activity act,Handler handler,Message msg,int id){
		Dialog dialog = null;
		switch(id){
			case DIALOG_ADDCHANNEL:// 添加频道菜单
            	dialog = getAddChannel(act,handler);
            	break;
			case DIALOG_TIFFIC_INPUT_EMPTY:
				dialog = TrafficDialog.getDialog(act);
				break;
			case DIALOG_CHANGECHANNELNAME://  修改名字dialog
				dialog = getChangeChannnelName(act,DIALOG_CHANGECHANNELNAME);
				break;
			case DIALOG_HELP:
				dialog = getHeloDialog(act);
				break;
			case DIALOG_DEL://DIALOG如果删除上下文菜单删除路况 		
				dialog = getDelChannel(act);
				break;
			 case DIALOG_MODIFYCHANNELNAME://DIALOG 如果修改上下文菜单修改路况
				dialog = getChangeChannnelName(act,DIALOG_MODIFYCHANNELNAME);
				 break;
			case DIALOG_MODIFYCHANNEL://DIALOG 如果修改上下文菜单修改路况
			 	dialog = getModifyChannel(act);
			  	break;
		}
		return dialog;
	}
	/**
	 * 修改频道对话框
	 * @param act
	 * @return
	 */
public static Dialog getModifyChannel(final Activity act){
		
		return new AlertDialog.Builder(act) 

		.setTitle(R.string.ui_notify) 
		.setItems(new String[]{"修改名称","删除频道"}, 
				new Dialog.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton) {							
						// whichButton is the item index: 0 opens rename, 1 opens the delete
						// confirmation. Only the delete path removes this menu first, so the
						// rename path leaves it cached.
						switch (whichButton) {
							case 0:
								act.showDialog(DIALOG_CHANGECHANNELNAME);
								break;
							case 1:								
								 act.removeDialog(DIALOG_MODIFYCHANNEL);
								act.showDialog(DIALOG_DEL);
								break;
						}
					}
				}
		) 	
		.create(); 
	}
	
	/**
	 * 删除频道对话框
	 * @param act
	 * @return
	 */
	public static Dialog getDelChannel(final Activity act){
		String alertMsg=null;
		
		// The cast fails for any other activity type, and selectedPosition must be a valid index
		// into getChannels().
		final TrafficWidgetConfActivity WidgetAct = (TrafficWidgetConfActivity) act;
		// The name is captured at build time. Both buttons remove DIALOG_DEL, so the next showing
		// rebuilds the message for the channel selected then.
		alertMsg = ((ChannelItem) WidgetAct.getChannels().get(TrafficWidgetConfActivity.selectedPosition)).getName();
		return new AlertDialog.Builder(act) 

		                .setTitle("注意")
		                
		                .setMessage("您确定要删除频道 “" + alertMsg + "” 吗？")
		                .setPositiveButton("确定", 
		             		   new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which) {
		                          act.removeDialog(DIALOG_DEL);
		                          // Removes by the activity's selected id, not by list position,
		                          // then refreshes the list.
		                          WidgetAct.getChannelManager().removeChannel(WidgetAct.getSelectedId());
		                          WidgetAct.getAdapter().notifyDataSetChanged();
		                          // With no channels left, the config activity is started afresh
		                          // and this one finished.
		                          if (WidgetAct.getChannelManager().getChannels().size() == 0){
		                        	  act.startActivity(new Intent(act,TrafficWidgetConfActivity.class));
		                              act.finish();
		                          }
		                    }
		                })
		                .setNegativeButton("取消", 
		                   new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog,
		                              int whichButton) {
		                           act.removeDialog(DIALOG_DEL);
		                       }
		                  })
		                  .create(); 
	}
	
	/**
	 * 修改频道名字对话框
	 * @param act
	 * @param changename
	 * @return
	 */
	public static Dialog getChangeChannnelName(final Activity act,final int changename) {
		
		// Serves both DIALOG_CHANGECHANNELNAME, which renames selectedChannel, and
		// DIALOG_MODIFYCHANNELNAME, which adds selectedChannel as a channel under the typed name;
		// changename picks the branch. selectedChannel must be non-null, since its name pre-fills
		// the field.
		final TrafficWidgetConfActivity WidgetAct = (TrafficWidgetConfActivity) act;
		int iHeight = ViewGroup.LayoutParams.FILL_PARENT ;
		RelativeLayout rl =  new RelativeLayout(act);
		
		final EditText search_name = new EditText(act);
		search_name.setMaxHeight(30);
		// Stops typing past 20 characters, the same limit the confirm handler checks.
		search_name.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20)});
		search_name.setSingleLine(true);
		String  s = TrafficWidgetConfActivity.selectedChannel.getName();
		search_name.setText(s);	
		
		ViewGroup.MarginLayoutParams edit_mp = new ViewGroup.MarginLayoutParams(iHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
		edit_mp.setMargins(10, 0, 10, 0);
		RelativeLayout.LayoutParams edit_rlpara = new RelativeLayout.LayoutParams(edit_mp);
		edit_rlpara.addRule(RelativeLayout.BELOW , 100);
		rl.addView(search_name,edit_rlpara);
		
		return new AlertDialog
        .Builder(act)
        .setTitle("频道名字修改")
        .setView(rl)

        .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,int whichButton){
            	String strKey = search_name.getText().toString();
                // 频道名称不能大于20个字
  				if(strKey.length() > 20){
  					// A name over 20 characters is refused: the message goes to
  					// SoundPlayerControler.playInThread and nothing is saved.
  					SoundPlayerControler.getInstance().playInThread(NaviManager.getInstance().getUiHandler(), 3, 
  	  		    			"频道名称大于20个字,请重新输入", -1L, false);
  				}else if(strKey.trim().equals("")){//输入为空，提示用户输入
  					// Blank or whitespace-only input opens the empty-input notice and saves
  					// nothing. This dialog is not removed, so its cached instance is reused on the
  					// next showing.
  					act.showDialog(DIALOG_TIFFIC_INPUT_EMPTY);
  					return;
  				}else if(DIALOG_CHANGECHANNELNAME == changename){//修改已有频道的名字
	                	// A false result from renameChannel is treated as a duplicate name. On
	                	// success the selection is cleared and the dialog removed.
	                	if(WidgetAct.getChannelManager().renameChannel(TrafficWidgetConfActivity.selectedChannel.getId(), strKey)){// 修改频道名字
	                		WidgetAct.getAdapter().notifyDataSetChanged();
	                		TrafficWidgetConfActivity.selectedChannel=null;
	                		act.removeDialog(DIALOG_CHANGECHANNELNAME);
	                	}else {	                	
	                		SoundPlayerControler.getInstance().playInThread(NaviManager.getInstance().getUiHandler(), 3, 
	    		    			"频道名称已存在,请重新输入", -1L, false);
	                		// Removing and then showing rebuilds the dialog, pre-filled again with
	                		// the channel's current name.
	                		act.removeDialog(DIALOG_CHANGECHANNELNAME);
	                		act.showDialog(DIALOG_CHANGECHANNELNAME);
	                	}
	                	
				}else{//以新名字添加频道
					// For any other id, selectedChannel takes the typed name and goes to
					// addChannel as a PoiBase built from its destination coordinates, along with
					// its channel id. This branch leaves the dialog cached.
					TrafficWidgetConfActivity.selectedChannel.setName(strKey);
	                PoiBase poibase = new PoiBase(TrafficWidgetConfActivity.selectedChannel.getName(),null, TrafficWidgetConfActivity.selectedChannel.getDestX(), TrafficWidgetConfActivity.selectedChannel.getDestY());
					WidgetAct.addChannel(poibase,TrafficWidgetConfActivity.selectedChannel.getId());
				}
             	
              }
         })
       .setNegativeButton( "取消", new DialogInterface.OnClickListener() {
            // Removes whichever id this dialog was built for, so its next showing is rebuilt.
            public void onClick(DialogInterface dialog,int whichButton){ 
                // 用户按“取消”按钮的响应
            	if(DIALOG_CHANGECHANNELNAME == changename){
            		act.removeDialog(DIALOG_CHANGECHANNELNAME);
            	}else{
            		act.removeDialog(DIALOG_MODIFYCHANNELNAME);
            	}
            }
            }).create();
   
}
	/**
	 * 路况输入框为空时，弹出此对话框
	 * @param act
	 * @return
	 */
	public static Dialog getDialog(final Activity act) {
    	// The OK handler is empty; the AlertDialog dismisses itself after the click.
    	return new AlertDialog.Builder(act)   
            .setTitle("提示")
            .setMessage("关键字不能为空！")
             .setPositiveButton("确定", 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                               int whichButton) {
                            
                        }
                       })
             .create();
            
    }

    /**
     * 添加频道对话框
     * @param act
     * @return
     */
    public static Dialog getAddChannel(final Activity act,final Handler handler){
        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
    	dialog.setTitle("选择目的地");
    	   MapExMenuAdapter menuAdapter = new MapExMenuAdapter(act, 
        		android.R.layout.simple_list_item_single_choice);
           // Maps list position to action; it is the identity for the four items below, so item
           // order and the switch cases must stay in step.
           final int[] index = new int[]{0,1,2,3};
           menuAdapter.addItem(new MapExMenuItem(0, null, "我的位置", null,Color.BLACK));
           menuAdapter.addItem(new MapExMenuItem(1, null, "关键字搜索", null,Color.BLACK));
           menuAdapter.addItem(new MapExMenuItem(2, null, "从收藏夹中选择", null,Color.BLACK));
           menuAdapter.addItem(new MapExMenuItem(3, null, "从历史记录中选择", null,Color.BLACK));
           // -1 starts with nothing checked, and a tap runs its action at once, with no confirm
           // step.
           dialog.setSingleChoiceItems(menuAdapter ,-1, 
        		   new Dialog.OnClickListener() {
               public void onClick(DialogInterface dialog,int which) {
            	   
            	  switch(index[which]){ 
            	  case 0://当前位置
                      // The handler is set on the location module before positioning starts.
                      NaviManager.getInstance().getLocModule().setHandler(handler);
                      NaviManager.getInstance().getLocModule().StartPos(true);
                      EnaviAplication m_App = (EnaviAplication)(NaviManager.getInstance().getContext().getApplicationContext());
                      LocModuleInterface locModule = NaviManager.getInstance().getLocModule();
                      // Setting 26 indexes intervalTime in seconds, converted to milliseconds: a
                      // value of 2 gives 120 s, so SetOverTime(120000). A value outside 0 to 3
                      // throws before removeDialog is reached.
                      int intValue = (Integer)m_App.getIntSettings().get(26);
                      locModule.SetOverTime(intervalTime[intValue] * 1000L);
                      TrafficWidgetConfActivity.awaitingLocation = true;
            		  break;
            	  case 1://关键字搜索
                	   ((TrafficWidgetConfActivity)act).startAroundSearch();
                	   break;
            	  case 2://收藏夹
                	   ((TrafficWidgetConfActivity)act).openPoiList(true);
                	   break;
            	  case 3://历史记录
                	   ((TrafficWidgetConfActivity)act).openPoiList(false);
                	   break;
            	  }
            	   // Runs after every choice, so the next showing is rebuilt with nothing checked.
            	   act.removeDialog(DIALOG_ADDCHANNEL);
           }
       });
         			// Cancel only dismisses; the dialog stays cached and is reused.
         			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
         				public void onClick(DialogInterface dialog,int which) {
         				}
         		    });
                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                         public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
                         {
                             // Consumes the menu key while the list is open.
                             if (keyCode == KeyEvent.KEYCODE_MENU ) {
                                return true;
                             }else 
                                   return false; //默认返回 false
                        }
                    });
                    return dialog.create(); 
           }
    	
	    // 定位超时时间（秒）
	    private static long []intervalTime = {30L, 60L, 120L, 180L};
	    /**
	     * Builds a full-screen help dialog in code: a top-line image, a centred title bar, and a
	     * scrolling column of four headed sections whose body text comes from string resources.
	     */
	    private static Dialog getHeloDialog(Activity act) {
	    	// Loaded only to give the top-line image its intrinsic height.
	    	Drawable GradientDrawable = act.getResources().getDrawable(R.drawable.topline);
			
			LinearLayout layout=new LinearLayout(act);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView  m_ImageViewTopline=new ImageView(act);
			m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
			m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					GradientDrawable.getIntrinsicHeight()));

			TextView textview_top = new TextView(act);
			textview_top.setTextColor(Color.WHITE);
			textview_top.setTextSize(20);
			textview_top.setText("帮助");

			textview_top.setGravity(android.view.Gravity.CENTER);
			textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);

			textview_top.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textview_top.setPadding(0, 0, 0, 0);
			
			layout.addView(m_ImageViewTopline);
			layout.addView(textview_top);
			
			
			ScrollView Sv =new ScrollView(act);
			Sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Sv.setId(1000);
			LinearLayout layout_n= new LinearLayout(act);
			layout_n.setOrientation(LinearLayout.VERTICAL);
	        
			TextView tv1=new TextView(act);
			tv1.setTextColor(Color.BLACK);
			tv1.getPaint().setFakeBoldText(true);
			tv1.setTextSize(16);
			tv1.setPadding(10, 20,10,20);
			tv1.setText("1.路况播报是什么");
			layout_n.addView(tv1);
			
			TextView tv1_p=new TextView(act);
			tv1_p.setTextColor(Color.BLACK);
			tv1_p.setTextSize(16);
			tv1_p.setPadding(10, 10,10,10);
			tv1_p.setText(new StringBuffer().append(act.getText(R.string.traffic_help_1)));
			layout_n.addView(tv1_p);
			
			TextView tv2=new TextView(act);
			tv2.setTextColor(Color.BLACK);
			tv2.getPaint().setFakeBoldText(true);
			tv2.setTextSize(16);
			tv2.setPadding(10, 10,10,10);
			tv2.setText("2.将路况播报添加到手机桌面");
			layout_n.addView(tv2);

			TextView tv2_p=new TextView(act);
			tv2_p.setTextColor(Color.BLACK);
			tv2_p.setTextSize(16);
			tv2_p.setPadding(10, 10,10,10);
			tv2_p.setText(new StringBuffer().append(act.getText(R.string.traffic_help_2)));
			SpannableString sp = new SpannableString(act.getText(R.string.traffic_help_remind));  
		    // The span covers the whole reminder string, so it shows red after section 2's plain
		    // text.
		    sp.setSpan(new ForegroundColorSpan(Color.RED), 0, sp.length(),   
		           Spannable.SPAN_EXCLUSIVE_INCLUSIVE);          // sp为要进行设置字体颜色的字符串内容  
			tv2_p.append(sp);
			layout_n.addView(tv2_p);
			
			TextView tv3=new TextView(act);
			tv3.setTextColor(Color.BLACK);
			tv3.getPaint().setFakeBoldText(true);
			tv3.setTextSize(16);
			tv3.setPadding(10, 10,10,10);
			tv3.setText("3.路况播报如何使用");
			layout_n.addView(tv3);
			
			ImageView image =new ImageView(act);
			image.setBackgroundResource(R.drawable.ui_traffic_help);
			layout_n.addView(image);
		
			
			TextView tv4=new TextView(act);
			tv4.setTextColor(Color.BLACK);
			tv4.getPaint().setFakeBoldText(true);
			tv4.setTextSize(16);
			tv4.setPadding(10, 10,10,10);
			tv4.setText("4.如何添加频道");
			layout_n.addView(tv4);
			
			TextView tv4_p=new TextView(act);
			tv4_p.setTextColor(Color.BLACK);
			tv4_p.setTextSize(16);
			tv4_p.setPadding(10, 10,10,10);
			tv4_p.setText(new StringBuffer().append(act.getText(R.string.traffic_help_4)));		
		    layout_n.addView(tv4_p);
			
			Sv.addView(layout_n);
			
			layout.addView(Sv);

			// A plain Dialog, not an AlertDialog, so it has no buttons; back cancels it and the
			// cancel listener does nothing.
			Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
			dialog.setContentView(layout);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

			return dialog;
		}
}
