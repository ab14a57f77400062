/*
 * A screen reached when a query returns nothing for a plate. It rebuilds the plate from
 * CarQueryRecord and looks up the stored engine and frame numbers for it in CarQueryDatabase.
 * Refresh reruns a QueryTask with type 1 through NoResultHandler, which opens Breakrule for
 * message 524307. Back sets result 10, which FirstQuery uses to close itself.
 */
package com.evleria.query;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoResult extends BaseActivity {
	private String engineNo, frameNo, plateNo, province, plateNum;
	private CarQueryDatabase carInfoDao;
	// 标题头，
	private TextView titleText;

	private ImageButton backButton, refreshButton;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noresult);
		backButton = (ImageButton) this.findViewById(R.id.title_left);
		refreshButton = (ImageButton) this.findViewById(R.id.title_right);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		refreshButton.setImageResource(R.drawable.ui_refresh);
		titleText = (TextView) this.findViewById(R.id.title);
		carInfoDao = new CarQueryDatabase(this);
		province = CarQueryRecord.getInstance().getProvince();
		plateNum = CarQueryRecord.getInstance().getNumber();
		// The lookup key is prefix plus number, for example "沪" + "A12345" gives "沪A12345".
		plateNo = province + plateNum;
		titleText.setText(plateNo);
		Cursor c = null;
		try {
			// If the lookup throws, for instance when no row exists, engineNo and frameNo stay
			// null and plateNo keeps the built value; the cursor is closed in every case.
			c = carInfoDao.queryByCarInfo(plateNo);
			c.moveToFirst();
			// plateNo is replaced by the stored carInfo value from the matching row.
			plateNo = c.getString(c.getColumnIndex("carInfo"));
			engineNo = c.getString(c.getColumnIndex("engineNo"));
			frameNo = c.getString(c.getColumnIndex("voitureNo"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// The prefix is taken from the first character, and refresh sends substring(1) as the
		// number, so "沪A12345" is split into "沪" and "A12345".
		province = plateNo.substring(0, 1);
		
			m_oHandler = new NoResultHandler(this, this);
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
			refreshButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					new DialogMessageRouter().setDialogEnabled(true);
					QueryTask searchTask;
					// Passes type 1 where FirstQuery passes 0.
					searchTask = province != null ? new QueryTask(NoResult.this, m_oHandler,
							province, plateNo.substring(1, plateNo.length()), engineNo, frameNo,1)
							: null;

							ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
							searchTask.executeOnExecutor(cachedThreadPool);
				}
				
			});
		
	}


	/**
	 * setResult(10) comes before finish so that FirstQuery's onActivityResult receives 10.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(10);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void saveData() {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	class NoResultHandler  extends ActivityHandler{
		private Context m_oContext = null;

		public NoResultHandler(Activity oAct, Context oContext) {
			this.m_oAct = oAct;
			this.m_oContext = oContext;
		}

		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct == null || m_oAct.isFinishing()) {
				return false;
			} else {
				// Here Breakrule is started directly rather than for a result, and message 524303
				// triggers no navigation.
				if (DialogMessageRouter.showDialogFor(msg, m_oAct)) {
					if (msg.what == 524307) {
						Intent intent = new Intent(m_oContext, Breakrule.class);
						m_oContext.startActivity(intent);
					}
					if (msg.what == 524303) {
						
					}
				}
				return true;
			}
		};
	}

}
