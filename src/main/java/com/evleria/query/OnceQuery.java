/*
 * Lists every saved vehicle with its violation summary and lets the user edit or re-query each
 * one. The adapter rebuilds its rows from CarQueryDatabase through loadViolations on every
 * getCount and getView call, so the list follows the table, and onResume hands over to FirstQuery
 * when the table is empty. A refresh tap looks up the stored engineNo and voitureNo and runs a
 * QueryTask on a background pool with m_oHandler. MessageHandler then routes results through
 * DialogMessageRouter, and onCreateDialog builds error dialogs through ErrorDialogs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnceQuery extends BaseActivity {

	private Bundle bundle;
	private ListView queryList;
	private ImageButton backButton;
	private ImageButton rightButton;
	private TextView titleView;
	private RuleListAdapter adapter;
	private SimpleAdapter listAdapter;
	private SpannableString cardSpan;
	private CarQueryDatabase database;
	/**
	 * Scratch fields filled row by row in loadViolations and per tap in the refresh handler; a
	 * value stays until the next read overwrites it.
	 */
	private String carInfo,engineNo,voitureNo,province, plateNumber, refreshTime;
	private int undealCount, pointCount, fineAmount;
	private StringBuffer refreshBuffer, detailBuffer;
	private SpannableString timeSpan, offenceSpan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oncequery);
		
		queryList = (ListView) findViewById(R.id.lv_oncequery);
		queryList.setDividerHeight(0);
		PaddingFixer.getInstance().fixListViewPadding(queryList);
		backButton = (ImageButton) findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setImageResource(R.drawable.ui_title_right_addcar);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("违章查询");

		
		// The helper must exist before the adapter is attached, because the adapter's getCount
		// reads the database as soon as the list asks for rows.
		database = new CarQueryDatabase(this);
		adapter = new RuleListAdapter(OnceQuery.this);
		queryList.setAdapter(adapter);

		// Created before any row can be tapped, because the refresh handler passes m_oHandler to
		// each QueryTask.
		m_oHandler = new MessageHandler(this, this);

		backButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Sends the title back button through the same onKeyDown path as the hardware back
				// key, passing a null KeyEvent.
				OnceQuery.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {
						
			public void onClick(View v) {
				// Switches DialogMessageRouter alerts off before FirstQuery opens.
				new DialogMessageRouter().setAlertEnabled(false);
				Intent localintent = new Intent();
				localintent.setClass(OnceQuery.this, FirstQuery.class);
				startActivity(localintent);
			}
		});
	}

	/**
	 * notifyDataSetChanged makes the list read the table again, so rows changed in other screens
	 * show on return. With no rows left, FirstQuery replaces this screen, and finish removes it
	 * from the back stack.
	 */
	public void onResume(){
		
		adapter.notifyDataSetChanged();
		if (adapter.getCount() <=0) {
			startActivity(new Intent(this, FirstQuery.class));
			finish();
		}
		super.onResume();
	}
	
	/**
	 * Reads every row of violateQuery, in cursor order, into a map with the keys carnumber, detail
	 * and refreshtime. The cursor is closed in finally; an outer failure is printed and the rows
	 * built so far are returned, and an empty table gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> loadViolations(){
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor mCursor=null;
		try {
			mCursor = database.queryAll();
			mCursor.moveToFirst();
			// The loop runs getCount() times, and the cursor itself advances through the
			// moveToNext at the end of the inner try.
			for (int idx = 0; idx < mCursor.getCount(); idx++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					int columnIndex = mCursor.getColumnIndex("carInfo");
					carInfo = mCursor.getString(columnIndex);
					
					columnIndex = mCursor.getColumnIndex("undeal");
					undealCount =mCursor.getInt(columnIndex);
					
					columnIndex = mCursor.getColumnIndex("point");
					pointCount =mCursor.getInt(columnIndex);
					
					columnIndex = mCursor.getColumnIndex("fine");
					fineAmount =mCursor.getInt(columnIndex);
					
					columnIndex = mCursor.getColumnIndex("refreshtime");
					refreshTime =mCursor.getString(columnIndex);
					
					mCursor.moveToNext();
				} catch (Exception e) {}
				
				// month, day, hour and minute are cut out of the stored refresh time
				String month = refreshTime.substring(4, 6);
				// Characters 4 to 11 of refreshtime are taken two at a time as month, day, hour
				// and minute; a null stamp or one shorter than 12 characters throws, and the outer
				// catch ends the loop.
				String day = refreshTime.substring(6, 8);
				String hour = refreshTime.substring(8, 10);
				String min = refreshTime.substring(10, 12);
				detailBuffer = new StringBuffer();
				refreshBuffer = new StringBuffer();
				// For example, undeal 2, point 6 and fine 200 give "2未处理违章 扣6分 罚200元".
				detailBuffer.append(undealCount + "未处理违章 扣" + pointCount + "分 罚" + fineAmount + "元");
				refreshBuffer.append("更新时间：" + month + "." + day + " " + hour + ":" + min);
				
				// The StringBuffers themselves are stored, and getView turns them into text with
				// toString.
				map.put("carnumber", carInfo);
				map.put("detail", detailBuffer);
				map.put("refreshtime", refreshBuffer);
				list.add(map);
					
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally{
			if (mCursor !=null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return list;
	}
	
	class MessageHandler extends ActivityHandler{
		private Context context;
		
		public MessageHandler(Activity activity, Context context2) {
			this.m_oAct = activity;
			this.context = context2;
		}

		@Override
		public boolean handleMsg(Message msg) {
			
			// A message that arrives once the activity is gone or finishing is dropped and
			// answered false.
			if (m_oAct == null || m_oAct.isFinishing()) {
				return false;
			}
			// Follow-up screens open only when showDialogFor returns true; every message that gets
			// this far is answered true, whatever showDialogFor returned.
			if (DialogMessageRouter.showDialogFor(msg, m_oAct)) {
				if (msg.what == ErrorDialogs.ERROR_INVALID_PARAM) {
					Intent intent = new Intent(context, Breakrule.class);
					context.startActivity(intent);
				}

				if (msg.what == ErrorDialogs.ERROR_SYSTEM_EXCEPTION) {
					Intent intent = new Intent(context, NoResult.class);
					context.startActivity(intent);
				}
			}
			return true;
		}

	}
	
	
	/**
	 * Row count and row texts come from fresh loadViolations calls, so each one queries the whole
	 * table. getItem and getItemId return null and 0.
	 */
	private class RuleListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RuleListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return loadViolations().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// A row is inflated only when the list has none to recycle, and its child views are
			// cached in the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.oncequeryitems, null);
				holder = new ViewHolder();
				holder.carNumberView = (TextView) convertView.findViewById(R.id.car_num);
				holder.detailView = (TextView) convertView.findViewById(R.id.offence_detail);
				holder.refreshTimeView = (TextView) convertView.findViewById(R.id.refrash_time);
				holder.editButton = (ImageButton) convertView.findViewById(R.id.imgbtn_edit);
				holder.refreshButton = (ImageButton) convertView.findViewById(R.id.imgbtn_refresh);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			holder.carNumberView.setText(loadViolations().get(position).get("carnumber").toString());
			holder.detailView.setText(loadViolations().get(position).get("detail").toString());
			holder.refreshTimeView.setText(loadViolations().get(position).get("refreshtime").toString());
			
			// The listeners are set again on every getView call, replacing those of a recycled
			// row, so each one captures the current position.
			holder.editButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(OnceQuery.this, ChangeCarInfo.class);
					bundle = new Bundle();
					bundle.putString("carInfo", loadViolations().get(position).get("carnumber").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			holder.refreshButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					String carInfo = (String) loadViolations().get(position).get("carnumber").toString();
					
					// carInfo is a one-character province prefix followed by the plate, so
					// "京ABC12" splits into "京" and "ABC12".
					province = carInfo.substring(0, 1);
					plateNumber = carInfo.substring(1, carInfo.length());
					
					Cursor mCursor = null;
					try {
						mCursor = database.queryByCarInfo(carInfo);
						mCursor.moveToFirst();
						// Takes engineNo and voitureNo from the first matching row; if the lookup
						// fails, the exception is printed and both fields keep their previous
						// values.
						engineNo = mCursor.getString(mCursor.getColumnIndex("engineNo"));
						voitureNo = mCursor.getString(mCursor.getColumnIndex("voitureNo"));
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						if (mCursor != null && !mCursor.isClosed()) {
							mCursor.close();
						}
					}
					
					
					QueryTask query = new QueryTask(OnceQuery.this, m_oHandler, province, plateNumber, engineNo, voitureNo, 0);
					ExecutorService pool = Executors.newCachedThreadPool();
					// A new cached pool is made on each tap, and DialogMessageRouter dialogs are
					// switched on before executeOnExecutor starts the task.
					new DialogMessageRouter().setDialogEnabled(true);
					query.executeOnExecutor(pool);
					
				}
			});
			
			final ViewHolder rowHolder = holder;
			// Tapping the detail text acts as the refresh button, and tapping the car number acts
			// as the edit button.
			holder.detailView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					rowHolder.refreshButton.performClick();
				}
			});
			
			holder.carNumberView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					rowHolder.editButton.performClick();
				}
			});
			
			return convertView;
		}

		public final class ViewHolder {

			public TextView carNumberView;
			public TextView refreshTimeView;
			public TextView detailView;
			public ImageButton editButton;
			public ImageButton refreshButton;
		}
	}

	protected void saveData() {
				
	}

	/**
	 * Ids above ERROR_BASE (524288) are error codes and go to ErrorDialogs; ERROR_BASE itself and
	 * all lower ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id > 0x00080000)
			return ErrorDialogs.createErrorDialog(this, id);
		return super.onCreateDialog(id);
	}
}
