/*
 * Shows a two-row menu for saved places and recent places, each label carrying its current count
 * out of 100, and opens the matching list screen on a tap. Counts come from OpDB when the screen
 * is created and again through the MSG_REFRESH handler on every restart, so coming back from a
 * child screen shows updated totals. m_nPoiHisCount also decides whether the recent row may be
 * opened.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;

public class Collection extends NavitoListActivity {
	private int m_nPoiColCount = 0;
	private int m_nPoiHisCount = 0;
	private OpDB db = new OpDB(this);
	
	private final int DIALOG_EMPTY = 0;
	private final int MSG_REFRESH = 0;
	private SelectItemArrayAdapter adapter;
	
	public Collection() {
		super();
	}

	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				String[] mStrings = new String[2];
				StringBuffer sbf = new StringBuffer();
				sbf.append("常用地点(");
				// The saved total adds special points to collection rows, matching the count
				// CollectionList checks before its delete-all.
				m_nPoiColCount = db.getColCount(true);
				m_nPoiColCount = m_nPoiColCount + db.getSpecCount();
				sbf.append(m_nPoiColCount);
				sbf.append("/");
				sbf.append(100);
				sbf.append(")");
				mStrings[0] = sbf.toString();

				StringBuffer sbf1 = new StringBuffer();
				sbf1.append("近期地点(");
				m_nPoiHisCount = db.getColCount(false);
				sbf1.append(m_nPoiHisCount);
				sbf1.append("/");
				sbf1.append(100);
				sbf1.append(")");
				mStrings[1] = sbf1.toString();

				adapter = new SelectItemArrayAdapter(Collection.this);
				for (int i = 0; i < mStrings.length; i++) {
					adapter.addItem(new SelectItem(getResources().getDrawable(
							R.drawable.lefticon), mStrings[i], null, false));
				}
				setListAdapter(adapter);
				break;
			}
		}
	};

	@Override
	public void onRestart() {
		// The rebuild is queued on the handler, so it runs after onRestart returns.
		m_Handler.sendEmptyMessage(MSG_REFRESH);

		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.uisinglelist);
		// 两项
		String[] mStrings = new String[2];
		StringBuffer sbf = new StringBuffer();
		sbf.append("常用地点(");
		m_nPoiColCount = db.getColCount(true);
		m_nPoiColCount = m_nPoiColCount + db.getSpecCount();
		sbf.append(m_nPoiColCount);
		sbf.append("/");
		sbf.append(100);
		sbf.append(")");
		mStrings[0] = sbf.toString();

		StringBuffer sbf1 = new StringBuffer();
		sbf1.append("近期地点(");
		m_nPoiHisCount = db.getColCount(false);
		sbf1.append(m_nPoiHisCount);
		sbf1.append("/");
		sbf1.append(100);
		sbf1.append(")");
		mStrings[1] = sbf1.toString();

		adapter = new SelectItemArrayAdapter(this);
		for (int i = 0; i < mStrings.length; i++) {
			adapter.addItem(new SelectItem(getResources().getDrawable(
					R.drawable.lefticon), mStrings[i], null, false));
		}
		setListAdapter(adapter);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The empty check comes first, so an empty history shows the dialog instead of opening
		// History.
		if (position == 1 && m_nPoiHisCount == 0) {
			showDialog(DIALOG_EMPTY);
		} else if (position == 0) {
			// Started with request code 0.
			startActivityForResult(new Intent(this, CollectionList.class), 0);
		} else if (position == 1) {
			Intent intent = new Intent(this, History.class);
			Bundle bundle = new Bundle();
			bundle.putString("action", "his");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The local DIALOG_EMPTY hides the field and only holds the id; case 0 builds the
		// empty-record dialog, and any other id returns null.
		final int DIALOG_EMPTY = id;
		Dialog dialog = null;
		switch (DIALOG_EMPTY) {
		case 0:
			dialog = Constant
					.getDialog(this, "记录为空，不能进行操作。");
			break;

		default:
			break;
		}
		return dialog;
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 301 is handled: its result code is passed to this screen's caller and
		// the screen closes. Other results are ignored.
		if(requestCode == 301){
			setResult(resultCode);
			finish();
		}
	}

}
