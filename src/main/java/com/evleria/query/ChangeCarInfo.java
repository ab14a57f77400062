/*
 * Edits or removes one saved vehicle. onCreate reads the key from the carInfo intent extra, loads
 * that row from CarQueryDatabase and fills the form. Province and plate are shown but disabled, so
 * only the engine and frame numbers can change. The query button uppercases those two fields and
 * runs a QueryTask whose replies reach ChangeCarInfoHandler, which opens Breakrule or NoResult and
 * closes this screen. The cancel button instead asks for confirmation and deletes the row by the
 * same key.
 */
package com.evleria.query;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.widget.CustomAlertDialog;

import java.util.concurrent.Executors;

/**
 * Keeps two sets of values: the saved ones read from the database, and engineNo and frameNo taken
 * from the form at each query. carInfoKey serves as both lookup and delete key.
 */
public class ChangeCarInfo extends BaseActivity {
	/** 返回上级目录 */
	private ImageButton backButton; 
	/** 刷新 */
	private ImageButton refreshButton;
	/** 标签 */
	private TextView titleView;
	/** 取消按钮 */
	private LinearLayout cancelButton;
	/** 查询按钮 */
	private LinearLayout queryButton;
	/** 省份展示 */
	private Button provinceButton;
	/** 车牌号输入 */
	private EditText carNumberEdit;
	/** 发动机号输入 */
	private EditText motorNumberEdit;
	/** 车架号输入 */
	private EditText frameNumberEdit;
	/** 省份变量 */
	private String province;
	/** 车牌号变量 */
	private String carNumber;
	/** 发动机号变量 */
	private String engineNo;
	/** 车架号变量 */
	private String frameNo;
	/** 保存的发动机号 */
	private String savedEngineNo;
	/** 保存的车架号 */
	private String savedFrameNo;
	/** 车辆信息，包括省份和车牌号 */
	private String fullCarInfo;
	/** 删除条件，车牌和省份 */
	private String carInfoKey;
	/** 数据库的一个实例 */
	private CarQueryDatabase database;
	/** bundle的实例 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changecarno);
		backButton = (ImageButton) findViewById(R.id.title_left);
		refreshButton = (ImageButton) findViewById(R.id.title_right);
		titleView = (TextView) findViewById(R.id.title);
		cancelButton = (LinearLayout) findViewById(R.id.btn_cancel);
		queryButton = (LinearLayout) findViewById(R.id.btn_query);
		provinceButton = (Button) findViewById(R.id.btn_province);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		
		carNumberEdit = (EditText) findViewById(R.id.et_car_num);
		motorNumberEdit = (EditText) findViewById(R.id.et_motor_num);
		frameNumberEdit = (EditText) findViewById(R.id.et_frame_num);
		refreshButton.setVisibility(View.INVISIBLE);
		// With plate and province disabled, a query always uses the values loaded for carInfoKey.
		carNumberEdit.setEnabled(false);
		titleView.setText("修改车辆");
		provinceButton.setEnabled(false);
		
		//消息处理
		m_oHandler = new ChangeCarInfoHandler(this, this);
		//创建一个数据库实例
		database = new CarQueryDatabase(this);
		// The activity must be started with a carInfo extra; the lookup below and the delete in
		// confirmDelete both use it.
		extras = getIntent().getExtras();
		carInfoKey = extras.getString("carInfo");
		Cursor c = null;
		// A row must exist for the key. On failure the exception is only printed, yet the split
		// after the finally needs fullCarInfo to be set.
		try {
			//得到传递过来的car_info、engineNo和frameNo
			c = database.queryByCarInfo(carInfoKey);
			c.moveToFirst();
			fullCarInfo = c.getString(c.getColumnIndex("carInfo"));
			savedEngineNo = c.getString(c.getColumnIndex("engineNo"));
			savedFrameNo = c.getString(c.getColumnIndex("voitureNo"));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// The first character is the province and the rest is the plate; for example, "沪A1" gives
		// "沪" and "A1".
		province = fullCarInfo.substring(0, 1);//得到省份
		carNumber = fullCarInfo.substring(1, fullCarInfo.length());//得到车牌号
		engineNo = savedEngineNo;//发动机号
		frameNo = savedFrameNo;//车架号
		provinceButton.setText(province);//显示省份
		carNumberEdit.setText(carNumber);//显示车牌
		motorNumberEdit.setText(savedEngineNo);//显示发动机号
		frameNumberEdit.setText(savedFrameNo);//显示车架号
		
		carNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		frameNumberEdit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		motorNumberEdit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeCarInfo.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		//取消
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();//确认删除
			}
		});
		
		//我要查
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialogs are enabled before each query, just as Breakrule's refresh does.
				new DialogMessageRouter().setDialogEnabled(true);
				QueryTask queryTask = null;
				//取出编辑框里面的值
				engineNo = motorNumberEdit.getText().toString().toUpperCase();
				frameNo = frameNumberEdit.getText().toString().toUpperCase();
				frameNumberEdit.setText(frameNo);
				motorNumberEdit.setText(engineNo);
				// When province is null the query falls back to the fixed province "沪".
				if(province != null){
					queryTask = new QueryTask(ChangeCarInfo.this, m_oHandler,
							province, carNumber, engineNo, frameNo,0);		
				}else {
					queryTask = new QueryTask(ChangeCarInfo.this, m_oHandler,
							"沪", carNumber, engineNo, frameNo,0);	
				}
				// Each tap creates a new cached thread pool. The task gets 0 as its last argument,
				// where Breakrule's refresh passes 1.
				queryTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
	}
	
	/**
	 * 删除的提示对话框
	 */
	private void confirmDelete() {
		// The row is deleted by carInfoKey only on the positive button, and the screen then
		// closes; the negative button only dismisses the dialog.
		CustomAlertDialog dlgDel = new CustomAlertDialog(ChangeCarInfo.this);
		dlgDel.setTitle("提示");
		dlgDel.setMessage("您确定要删除车辆信息？");
		dlgDel.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {								
						//删除数据库中的数据
						database.deleteByCarInfo(carInfoKey);
						ChangeCarInfo.this.finish();
					}
				});

		dlgDel.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dlgDel.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void saveData() {
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids above 0x80000 (524288) are built by ErrorDialogs.createErrorDialog; the handler
		// codes such as 524303 and 524307 lie above that bound.
		return id > 0x80000 ? ErrorDialogs.createErrorDialog(this,id) : super.onCreateDialog(id);
	}
	
	/**
	 * 数据处理
	 */
	class ChangeCarInfoHandler extends ActivityHandler {
		private Context context;

		public ChangeCarInfoHandler(Activity act, Context context) {
			m_oAct = act;
			this.context = context;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Uses the same gate as Breakrule's handler: it returns false when the activity is
			// null or finishing, otherwise true, and acts only when showDialogFor accepts the
			// message. Both result branches finish this screen after starting the next one, so
			// going back from Breakrule or NoResult skips the form.
			boolean handle = true;
			if (m_oAct == null || m_oAct.isFinishing())
				return false;
			
			if (DialogMessageRouter.showDialogFor(msg, m_oAct)) {
				if (msg.what == 524307) {//有数据返回，更新界面
					Intent intent = new Intent(context, Breakrule.class);
					context.startActivity(intent);
					ChangeCarInfo.this.finish();
				}
				if (msg.what == 524303) {//没有数据返回，更新界面
					Intent intent = new Intent(context, NoResult.class);
					context.startActivity(intent);
					ChangeCarInfo.this.finish();
				}
			}
			
			return handle;
		}
	}
	
}
