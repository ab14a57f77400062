/*
 * Shows the stored violation query results for one vehicle as a list. onCreate takes the province
 * and plate from the shared CarQueryRecord and uses them to find the vehicle row in
 * CarQueryDatabase. It then parses the saved JSON record and either hands off to NoResult, when an
 * entry carries a true noresult flag, or formats each entry into four texts that feed a
 * SimpleAdapter. The refresh button starts a QueryTask with the saved vehicle details. Its replies
 * come back through BreakruleHandler on m_oHandler, which opens a new Breakrule, opens NoResult or
 * redraws the adapter.
 */
package com.evleria.query;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：违章查询结果列表
 */

public class Breakrule extends BaseActivity{

	/** 列表项 */
	private ListView listView;
	/** 返回 */
	private ImageButton leftButton;
	/** 刷新 */
	private ImageButton rightButton;
	/** 时间 */
	private StringBuffer[] timeTexts;
	/** 地点 */
	private StringBuffer[] locationTexts;
	/** 原因 */
	private StringBuffer[] reasonTexts;
	/** 状态 */
	private StringBuffer[] statusTexts;
	/** 标题 */
	private TextView title;
	/** 时间 */
	private TextView timeView;
	/** 地点 */
	private TextView locationView;
	/** 违章行为 */
	private TextView queryView;
	/** 处理状态 */
	private TextView historyView;
	/** 标准字符串，表示JSONArray/JSONObject */
	private String record;
	/** 表示违章记录或者搜索结果 */
	private JSONArray obj;
	/** 省份缩写 */
	private String province;
	/** 车号 */
	private String carNo;
	/** 发动机号 */
	private String engine;
	/** 车架号 */
	private String frame;
	/** 车辆信息 */
	private String carInfo;
	/** 车辆信息，包括省份、车号 */
	private String savedCarInfo;
	/** 违章条数 */
	private int size;
	/** 存储查询信息的实例 */
	private CarQueryRecord car;
	/** 样式文本 */
	private SpannableString span1;
	/** 样式文本 */
	private SpannableString span2;
	/** 样式文本 */
	private SpannableString span3;
	/** 适配器 */
	private SimpleAdapter adapter;
	/** 数据库的实例 */
	private CarQueryDatabase db;
	/** 附加数据 */
	private Bundle bd;

	/**
	 * Builds the screen in one pass, and the order matters: the views must be looked up before the
	 * handler and listeners use them, and the database read must come before the JSON parse
	 * because it supplies record, engine, frame and savedCarInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
		setContentView(R.layout.breakrules);
		db = new CarQueryDatabase(this);
		listView = (ListView)findViewById(R.id.lv_breakrule);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		listView.setDividerHeight(0);
		leftButton = (ImageButton)findViewById(R.id.title_left);
		leftButton.setImageResource(R.drawable.ui_title_btn_back);
		rightButton = (ImageButton)findViewById(R.id.title_right);
		rightButton.setImageResource(R.drawable.ui_refresh);
		timeView = (TextView)findViewById(R.id.offence_time);
		locationView = (TextView)findViewById(R.id.offence_loacation);
		queryView =(TextView)findViewById(R.id.offence_action);
		historyView = (TextView)findViewById(R.id.offence_state);
		title = (TextView)findViewById(R.id.title);
		m_oHandler = new BreakruleHandler(this, this);
		
		// carInfo is built from the shared CarQueryRecord only when DialogMessageRouter reports
		// dialogs enabled; otherwise it keeps its initial null for the lookup below.
		if(DialogMessageRouter.isDialogEnabled()){
			province = CarQueryRecord.getInstance().getProvince();
			carNo = CarQueryRecord.getInstance().getNumber();
			carInfo = province + carNo;
		}
		Cursor cursor = null;
		// Any failure here is only printed, and the four fields then stay null. One such failure
		// is no matching row, where moveToFirst leaves the cursor unpositioned and getString
		// throws.
		try {
			cursor = db.queryByCarInfo(carInfo);
			cursor.moveToFirst();
			savedCarInfo = cursor.getString(cursor.getColumnIndex("carInfo"));
			engine = cursor.getString(cursor.getColumnIndex("engineNo"));
			frame = cursor.getString(cursor.getColumnIndex("voitureNo"));
			record = cursor.getString(cursor.getColumnIndex("record"));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the read succeeded or threw.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}	
		//标题栏显示车辆信息
		title.setText(savedCarInfo);
		try {
			// A null record is parsed as an empty array, so size becomes 0 and the list shows no
			// rows.
			obj = new JSONArray(record != null ? record : "[]");
			size = obj.length();
			String[] time = new String[size];
			String[] city = new String[size];
			String[] location = new String[size];
			String[] reason = new String[size];
			String[] point = new String[size];
			String[] status = new String[size];
			String[] fine = new String[size];
			//初始化
			timeTexts = new StringBuffer[size];
			locationTexts = new StringBuffer[size];
			reasonTexts = new StringBuffer[size];
			statusTexts = new StringBuffer[size];	
			for (int i = 0; i < size; i++) {
				JSONObject temp = obj.getJSONObject(i);
				try {
					// getBoolean throws when an entry has no noresult field, so an entry is parsed
					// as an offence record only through the catch branch below. An entry with
					// noresult set to false does neither, and its slots stay null.
					boolean b = temp.getBoolean("noresult");
					if (b) {
						car = new CarQueryRecord();
						// savedCarInfo holds the province as its first character and the plate
						// after it; for example, "沪A1" gives province "沪" and number "A1". engine
						// and frame are stored through setUndeal and setPoint.
						car.setProvince(savedCarInfo.substring(0, 1));
						car.setNumber(savedCarInfo.substring(1, savedCarInfo.length()));
						car.setUndeal(engine);
						car.setPoint(frame);
						//保存数据，方便之后的查询
						CarQueryRecord.setInstance(car);
						Intent intent = new Intent(Breakrule.this, NoResult.class);
						startActivity(intent);
						this.finish();
					}
				}catch(Exception ex) {
					// 没有 "noresult" 字段时按违章记录解析
					time[i] = temp.getString("time");
					city[i] = temp.getString("city");
					location[i] = temp.getString("location");
					reason[i] = temp.getString("reason");
					point[i] = temp.getString("point");
					fine[i] = temp.getString("fine");
					status[i] = temp.getString("status");
					// time needs at least 12 characters laid out as yyyyMMddHHmm, which are shown
					// as "yyyy.MM.dd   HH:mm".
					String dateString = time[i].substring(0, 4);
					String monthString = time[i].substring(4, 6);
					String dayString = time[i].substring(6, 8);
					String hourString = time[i].substring(8, 10);
					String minuteString = time[i].substring(10, 12);
					timeTexts[i] = new StringBuffer();
					locationTexts[i] = new StringBuffer();
					reasonTexts[i] = new StringBuffer();
					statusTexts[i] = new StringBuffer();	
					timeTexts[i].append("时        间： ");
					timeTexts[i].append(dateString + "." + monthString + "." + dayString + "   " + hourString + ":" + minuteString);
					locationTexts[i].append(city[i] + location[i]);
					reasonTexts[i].append(reason[i]);
					statusTexts[i].append("状态："+status[i]+"扣分："+point[i]+"分 罚款："+fine[i]);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		//保存到Hashmap
		List<Map<String,StringBuffer>> list = new ArrayList<Map<String,StringBuffer>>();
		// The map keys match the adapter's from-array, so slot i fills the four TextViews of one
		// breakrulesitems row.
		for (int i = 0; i < size; i++) {
			Map<String, StringBuffer> map = new HashMap<String, StringBuffer>();
			map.put("time", timeTexts[i]);
			map.put("location", locationTexts[i]);
			map.put("reason", reasonTexts[i]);
			map.put("status", statusTexts[i]);
			list.add(map);
		}
		//把Hashmap中的数据显示在listView上
		adapter = new SimpleAdapter(this, list, R.layout.breakrulesitems, 
				new String[] {"time", "location", "reason", "status"},new int[] {R.id.offence_time, 
				R.id.offence_loacation, R.id.offence_action, R.id.offence_state});
		listView.setAdapter(adapter);
		
		//处理返回
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Breakrule.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		//处理刷新
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialogs are enabled again before each refresh query.
				new DialogMessageRouter().setDialogEnabled(true);
				QueryTask queryTask = null;
				//利用读取的车辆信息重新查询
				if (savedCarInfo.substring(0, 1) != null) {
					queryTask = new QueryTask(Breakrule.this, m_oHandler, savedCarInfo.substring(0, 1), savedCarInfo.substring(1, savedCarInfo.length()), engine, frame, 1);
				}
				// Each tap creates a new cached thread pool to run the task.
				queryTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});	
	}
	
	@Override
	protected void saveData() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, whether from the key or from the title button, sets result code 10 before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	/**
	 * 处理数据
	 */
	class BreakruleHandler extends ActivityHandler {
		private Context context;

		public BreakruleHandler(Activity act, Context context) {
			m_oAct = act;
			this.context = context;
		}

		/**
		 * Returns false once the activity is null or finishing, and true otherwise. The branches
		 * act only when DialogMessageRouter.showDialogFor accepts the message for this activity.
		 * The first branch starts a new Breakrule, which reloads from the database, while this
		 * instance stays open. The last branch only asks the adapter to redraw the list it already
		 * holds.
		 */
		@Override
		public boolean handleMsg(Message msg) {
			boolean handle = true;
			if (m_oAct == null || m_oAct.isFinishing())
				return false;
			
			//更新界面
			if (DialogMessageRouter.showDialogFor(msg, m_oAct)) {
				if (msg.what == 524307) {//刷新界面
					Intent intent = new Intent(context, Breakrule.class);
					context.startActivity(intent);
				}
				if (msg.what == 524303) {//没有查询结果，跳转到NoResult界面
					Intent intent = new Intent(context, NoResult.class);
					context.startActivity(intent);
				}
				if(msg.what == 524308){//界面更新
					adapter.notifyDataSetChanged();
				}
			}
			
			return handle;
		}
	}
}
