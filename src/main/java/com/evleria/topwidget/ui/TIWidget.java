/*
 * Runs a home-screen app widget whose look is rebuilt from state that callers pass in. The system
 * update and delete callbacks draw nothing themselves; they start TIService with a TIWidgetAction
 * code. pushUpdate handles redraws: buildUpdate picks an idle, loading or playing RemoteViews from
 * the running flag and RadioState. Each builder fills in text and the GPS and network icons, then
 * attaches click PendingIntents that all target TIService. The result goes either to the given
 * widget ids or to every instance of this provider.
 */
package com.evleria.topwidget.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.topwidget.service.TIService;

public class TIWidget extends AppWidgetProvider {

	/**
	 * Builds no views here; it only starts TIService with action code 1, so whatever the widget
	 * shows after a system update depends on the service.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("TIWidgetAction", 1);
		context.startService(goappClickIntent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Asks AppWidgetManager for the ids bound to this provider's component, so the result is true
	 * while at least one instance is placed.
	 */
	public static boolean hasInstances(Context context) {
		AppWidgetManager aWM = AppWidgetManager.getInstance(context);
		int[] wId = aWM.getAppWidgetIds(new ComponentName(context,
				TIWidget.class));
		return wId.length > 0;
	}

	/**
	 * Starts TIService with action code 3, the same code the start button sends when the fee
	 * version is not "201".
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent goappIntent = new Intent(context, TIService.class);
		goappIntent.putExtra("TIWidgetAction", 3);
		context.startService(goappIntent);
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * LOADING selects the running or loading layout, and PLAYNOMAL selects the playing layout;
	 * buildUpdate ignores both when the widget is not running.
	 */
	public enum RadioState {
		LOADING, PLAYNOMAL
	}

	/**
	 * Builds one RemoteViews from the given state and applies it to every target, so all updated
	 * instances show identical content.
	 */
	public static void pushUpdate(Context context, int[] appWidgetIds,
			RadioState rstate, String trafInfo, boolean isRunning,
			int trafIndex, String trafIndexInfo, boolean isLoading,
			boolean isGPSOK, boolean isNETOK, boolean isPlaySoundOn) {
		
		RemoteViews views = buildUpdate(context, rstate, trafInfo, isRunning,
				trafIndex, trafIndexInfo, isLoading, isGPSOK, isNETOK,
				isPlaySoundOn);
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		// A null id array means "all instances": the ComponentName overload updates every widget
		// bound to this provider.
		if (appWidgetIds != null)
			awm.updateAppWidget(appWidgetIds, views);
		else
			awm.updateAppWidget(new ComponentName(context, TIWidget.class),
					views);
	}

	/**
	 * The state switch only matters when isRunning is true; otherwise the idle layout is used
	 * whatever rstate says. For example, isRunning=false with PLAYNOMAL still yields the idle
	 * view.
	 */
	private static RemoteViews buildUpdate(Context context,
			RadioState rstate, String trafInfo, boolean isRunning,
			int trafIndex, String trafIndexInfo, boolean isLoading,
			boolean isGPSOK, boolean isNETOK, boolean isPlaySoundOn) {
		RemoteViews views;
		if (isRunning) {
			switch (rstate) {
			case LOADING:
				// isLoading goes into getLoadingView's isPlaySoundOn slot, trafIndexInfo becomes
				// the loading text and trafInfo becomes the channel label.
				views = getLoadingView(context, trafIndexInfo, isLoading, trafInfo,isGPSOK,isNETOK);
				break;
			case PLAYNOMAL:
				// Here trafInfo fills the channel label and trafIndexInfo becomes the
				// HTML-rendered info text.
				views = getPlayingView(context, trafInfo, isRunning, trafIndex,
						trafIndexInfo, isGPSOK, isNETOK, isPlaySoundOn);
				break;
			default:
				views = getIdleView(context, trafInfo,isGPSOK,isNETOK);
				break;
			}
		} else {
			views = getIdleView(context, trafInfo,isGPSOK,isNETOK);
		}
		
		return views;
	}

	/**
	 * The start button's action code depends on AppModel's fee version type: "201" sends code 6,
	 * anything else sends code 3.
	 */
	private static void setOnClickStartBtnListener(Context context,
			RemoteViews views) {
		Intent goappClickIntent = new Intent(context, TIService.class);
		if (AppModel.getCurAppFeeVersionType().equals("201")) {
			goappClickIntent.putExtra("TIWidgetAction", 6);
		} else {
			goappClickIntent.putExtra("TIWidgetAction", 3);
		}
		// Each button uses its own request code (2, 3, 7, 4, 6) because PendingIntent matching
		// ignores extras; with a shared code, FLAG_UPDATE_CURRENT would overwrite one button's
		// extras with another's.
		PendingIntent goappPendingIntent = PendingIntent.getService(context,2, goappClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ti_btn_start, goappPendingIntent);
	}
	
	/**
	 * Sends WidgetSetting=1 to TIService when the settings button is tapped.
	 */
	private static void setOnClickSettingBtnListener(Context context, RemoteViews views) {
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("WidgetSetting", 1);

		PendingIntent goappPendingIntent = PendingIntent.getService(context, 3,
				goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.ti_btn_setting, goappPendingIntent);
	}
	
	
	/**
	 * Left and right buttons send channelChanged 1 and 2; the distinct request codes 7 and 4 keep
	 * the two intents separate.
	 */
	private static void setOnClickRadioControlListener(Context context,RemoteViews views){
		Intent goappClickIntent_left = new Intent(context, TIService.class);
		goappClickIntent_left.putExtra("channelChanged",1);
		PendingIntent leftPendingIntent = PendingIntent.getService(context, 7,goappClickIntent_left, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent goappClickIntent_right=new Intent(context,TIService.class);
		goappClickIntent_right.putExtra("channelChanged", 2);
		PendingIntent rightPendingIntent=PendingIntent.getService(context, 4, goappClickIntent_right, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.ti_btn_left, leftPendingIntent);
		views.setOnClickPendingIntent(R.id.ti_btn_right, rightPendingIntent);
	}

	/**
	 * Idle layout: shows the channel only when one is given, so a null value keeps the layout's
	 * own text. GPS and network use the _off icons, unlike the _l icons in the other two views.
	 */
	private static RemoteViews getIdleView(Context context, String trafchannel,boolean isGPSOK,boolean isNETOK) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.tiwidget_idle);
		
		if (trafchannel != null) {
			views.setTextViewText(R.id.trafinfo_channel, trafchannel);
		}
		
		if(isGPSOK){
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
		}else{
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_off);
		}
		if(isNETOK){
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
		}else{
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_off);
		}
		// All three views attach the same button handlers, so the controls keep working whichever
		// layout is showing.
		setOnClickRadioControlListener(context,views);
		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);

		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);

		// Request code 6 is reused for the same GotoApp intent in every view, so each rebuild
		// refreshes a single shared PendingIntent.
		PendingIntent goappPendingIntent = PendingIntent.getService(context, 6,
				goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.titrafinfotext, goappPendingIntent);
		return views;
	}

	/**
	 * The isPlaySoundOn flag only picks the layout: tiwidget_running when true, tiwidget_loading
	 * when false. Both are then filled the same way.
	 */
	private static RemoteViews getLoadingView(Context context,
			String loadingtips, boolean isPlaySoundOn, String trafchannel,boolean isGPSOK,boolean isNETOK) {
		RemoteViews views;
		if (isPlaySoundOn) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.tiwidget_running);
		} else {
			views = new RemoteViews(context.getPackageName(),
					R.layout.tiwidget_loading);
		}

		// Assumes both layouts contain tiloadingtext, trafinfo_channel, ti_gps and ti_net, since
		// the same ids are set whichever layout was chosen.
		views.setTextViewText(R.id.tiloadingtext, loadingtips);

		if (trafchannel != null) {
			views.setTextViewText(R.id.trafinfo_channel, trafchannel);
		}

		if(isGPSOK){
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
		}else{
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_l);
		}
		if(isNETOK){
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
		}else{
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_l);
		}
		setOnClickRadioControlListener(context,views);
		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);

		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);

		PendingIntent goappPendingIntent = PendingIntent.getService(context, 6,
				goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.titrafinfotext, goappPendingIntent);
	
		return views;
	}

	/**
	 * Draws the text and icons only when isWidgetRunning is true; the click handlers below are
	 * attached either way.
	 */
	private static RemoteViews getPlayingView(Context context,
			String trafchannel, boolean isWidgetRunning, int trafindex,
			String trafinfo, boolean isGPSOK, boolean isNETOK, boolean isSoundOn) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.tiwidget);

		if (isWidgetRunning) {
			// Five stars show the index: the first trafindex stars turn red and the rest green.
			// For example, 3 gives stars 1 to 3 red and 4 to 5 green. Values outside 0 to 5 match
			// no case and leave the stars as the layout defines them.
			switch (trafindex) {
			case 0:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_green);
				break;
			case 1:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_green);
				break;
			case 2:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_green);
				break;
			case 3:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_green);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_green);
				break;
			case 4:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_green);
				break;
			case 5:
				views.setImageViewResource(R.id.ti_star_1,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_2,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_3,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_4,
						R.drawable.tti_star_red);
				views.setImageViewResource(R.id.ti_star_5,
						R.drawable.tti_star_red);
				break;
			}

			// The info text is parsed as HTML, so markup from the caller shows as styled text.
			views.setTextViewText(R.id.titrafinfotext, Html.fromHtml(trafinfo));

			if (trafchannel != null) {
				views.setTextViewText(R.id.trafinfo_channel, trafchannel);
			}else{
				// When no channel is given, a fixed fallback label is shown instead of keeping the
				// layout's own text.
				views.setTextViewText(R.id.trafinfo_channel, "频道1-默认频道");
			}

			if(isGPSOK){
				views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
			}else{
				views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_l);
			}
			
			if(isNETOK){
				views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
			}else{
				views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_l);
			}
			
			// Only the playing view sets the sound icon, using tti_sound_on or tti_sound_l.
			if(isSoundOn){
				views.setImageViewResource(R.id.ti_sound,R.drawable.tti_sound_on);
			}else{
				views.setImageViewResource(R.id.ti_sound,R.drawable.tti_sound_l);
			}
		}

		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);
		setOnClickRadioControlListener(context, views); 

		// Tapping the info text sends GotoApp=1 to TIService through the shared request code 6.
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);

		PendingIntent goappPendingIntent = PendingIntent.getService(context, 6,
				goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.titrafinfotext, goappPendingIntent);
				return views;
	}
}
