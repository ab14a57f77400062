/*
 * Lets the user pick a plate province from a list. The pick is saved as its first character under
 * "name" in the "province" preferences. The "query.province.change" broadcast then announces it,
 * and the screen closes. The list comes from FirstQuery.provinceNames when that holds entries, and
 * from a built-in table otherwise.
 */
package com.evleria.query;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;

public class ProvinceName extends BaseActivity{
	
	private TextView titleView;
	private ListView provinceList;
	private String[] provinces = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Handler handler;
	private ImageButton backButton;
	private ImageButton rightButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.province);
		
		backButton = (ImageButton) findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("车牌归属地");
		provinceList = (ListView) findViewById(R.id.lv_province);
		provinceList.setDividerHeight(0);
		PaddingFixer.getInstance().fixListViewPadding(provinceList);
		// One editor is created here and reused for every pick.
		preferences = getSharedPreferences("province", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// provinceNames is copied by index into an array for the ArrayAdapter; each entry must
		// begin with the one-character prefix, because only that character is saved.
		if (FirstQuery.provinceNames != null && FirstQuery.provinceNames.size()>0) {
			provinces = new String[FirstQuery.provinceNames.size()];
			for (int index = 0; index < provinces.length; index++) {
				provinces[index] = FirstQuery.provinceNames.get(index);
			}
		}else {
			// Built-in fallback of 32 entries, each a prefix, a space and the region name in
			// brackets.
			provinces = new String[] {"京 (北京)","津 (天津)","冀 (河北)","晋 (山西)",  
					"蒙 (内蒙古)","辽 (辽宁)","吉 (吉林)","黑 (黑龙江)","沪 (上海)","苏 (江苏)",  
					"浙 (浙江)","皖 (安徽)","闽 (福建)",  
					"赣 (江西)","鲁 (山东)","豫 (河南)", "鄂 (湖北)","湘 (湖南)", "粤 (广东)","桂 (广西)",  
					"琼 (海南)","渝 (重庆)","川 (四川)","贵 (贵州)", "云 (云南)", "藏 (西藏)", "陕 (陕西)",  
					"甘 (甘肃)", "青 (青海)","宁 (宁夏)","新 (新疆)","台 (台湾)"}; 
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.provinceitem, provinces);
		provinceList.setAdapter(adapter);
		
		provinceList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String provineName = parent.getItemAtPosition(position).toString();
				// For example, "粤 (广东)" saves "粤".
				String province = provineName.substring(0, 1);
				editor.putString("name", province);
				// commit writes synchronously, so the value is stored before the broadcast reaches
				// listeners that read it.
				editor.commit();
				Intent intent = new Intent("query.province.change");
				sendBroadcast(intent);
				
				finish();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Uses the activity's own back-key handling, passing a null KeyEvent.
				ProvinceName.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	@Override
	protected void saveData() {
		
		
	}

}
