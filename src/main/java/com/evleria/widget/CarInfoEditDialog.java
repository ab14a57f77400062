/*
 * Dialog for adding or editing a car, with a one-character region field picked from a
 * ProvinceSettingDialog, the rest of the plate, a plate serial and a VIN. The create factory sets
 * the listeners, mode and car before the dialog is shown, because onCreate reads mode and carInfo
 * through fillFields. On OK the region and plate text are joined, upper-cased and checked against
 * a plate pattern. Only a match dismisses the dialog and passes a fresh CarInfo from buildCarInfo
 * to the OK listener, while cancel always dismisses and passes one to the cancel listener.
 */
package com.evleria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;

import java.util.regex.Pattern;

public class CarInfoEditDialog extends Dialog {
	
	/**
	 * MODE_EDIT fills the fields from the car; any other mode leaves them empty.
	 */
	public static int MODE_ADD = 1;
	public static int MODE_EDIT = 2;
	
	EditText plateEdit;
	EditText plateNumberEdit;
	EditText vinEdit;
	TextView okButton;
	TextView cancelButton;
	OnDialogResultListener okListener;
	OnDialogResultListener cancelListener;
	View hintView;
	TextView cityText;
	private CarInfo carInfo;
	private int mode;
	
	/**
	 * Given to each ProvinceSettingDialog so that a tapped entry writes its text into cityText.
	 */
	private View.OnClickListener cityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onCitySelected(v);
		}
	};
	
	public static CarInfoEditDialog create(Context context, OnDialogResultListener cancel, OnDialogResultListener ok,
			int mode, CarInfo car){
		CarInfoEditDialog dialog = new CarInfoEditDialog(context);
		dialog.setCancelListener(cancel);
		dialog.setOkListener(ok);
		dialog.setMode(mode);
		dialog.setCarInfo(car);
		return dialog;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCarInfo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	/**
	 * Private so that dialogs come from create, which sets mode and car before onCreate reads
	 * them.
	 */
	private CarInfoEditDialog(Context context) {
		super(context);
	}

	/**
	 * Both listeners receive a CarInfo built from the fields as they stand at the moment of the
	 * tap.
	 */
	public static interface OnDialogResultListener{
		public static final int RESULT_OK = 1;
		public static final int RESULT_CANCEL = 2;
		void OnDialogClick( CarInfo carInfo );
	}
	
	public void setCancelListener(OnDialogResultListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setOkListener(OnDialogResultListener okListener) {
		this.okListener = okListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView=LayoutInflater.from(getContext()).inflate(R.layout.carinfo_edit_layout, null);
		setContentView(dialogView);
		
		Resources resources=getContext().getResources();
		DisplayMetrics metrics=resources.getDisplayMetrics();
		WindowManager.LayoutParams windowParams=getWindow().getAttributes();
		windowParams.width=(int) (metrics.widthPixels * 0.9);
		windowParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		
		plateEdit = (EditText)findViewById(R.id.carId);
		plateNumberEdit = (EditText)findViewById(R.id.carnumber);
		vinEdit = (EditText)findViewById(R.id.vinno);
		hintView = findViewById(R.id.cariddescribe);
		// Keeps the hint visible only while the plate field is empty.
		plateEdit.addTextChangedListener(textWatcher);
		cityText = (TextView)findViewById(R.id.cityname);
		
		
		okButton = (TextView)findViewById(R.id.ok);
		cancelButton = (TextView)findViewById(R.id.cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick(v);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed first, and the cancel listener still receives the
				// current field contents.
				if(cancelListener != null) cancelListener.OnDialogClick(buildCarInfo());
			}
		});
		
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProvinceSettingDialog proDlg = new ProvinceSettingDialog(getContext());
				proDlg.setOnItemClickListener(cityClickListener);
				proDlg.show();
			}
		});
		
		fillFields();
	}
	
	private void onCitySelected(View v){
		// Only text views carry a region name, so clicks from other views are ignored.
		if(v instanceof TextView){
			TextView textView = (TextView)v;
			String city = textView.getText().toString();
			cityText.setText(city);
		}
	}
	
	private void fillFields(){
		if(mode == MODE_EDIT && carInfo!=null){
			if(!TextUtils.isEmpty(carInfo.plate)){
				// The first character of the stored plate goes into cityText because that part is
				// entered through cityText.
				cityText.setText(carInfo.plate.substring(0, 1));
				plateEdit.setText(carInfo.plate.substring(1));
			}
			if(!TextUtils.isEmpty(carInfo.plateSerial)){
				plateNumberEdit.setText(carInfo.plateSerial);
			}
			if(!TextUtils.isEmpty(carInfo.vin)){
				vinEdit.setText(carInfo.vin);
			}
		}
	}
	
	public void onOkClick(View v){
		// Region text and plate text are joined before the check; a region character followed by
		// "a12345" becomes that character followed by "A12345".
		String plate = (cityText.getText().toString() + plateEdit.getText().toString()).toUpperCase();
		if(!TextUtils.isEmpty(plate) && isValidPlate(plate)){
			String plateNumber = plateNumberEdit.getText().toString();
			String vin = vinEdit.getText().toString();
			dismiss();
			if(okListener != null) okListener.OnDialogClick(buildCarInfo());
		} else{
			Toast.makeText(getContext(), "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean isValidPlate(String plate) {
		// Matches exactly seven characters: one CJK character, one uppercase letter, four
		// uppercase letters or digits, then one uppercase letter, digit or one of the listed CJK
		// characters. The input is upper-cased first, so lower-case letters still pass.
		String express = "^[\\u4E00-\\u9FA5]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9挂学警港澳]{1}$";
		Pattern pattern = Pattern.compile(express);
		return pattern.matcher(plate).matches();
	}
	
	public CarInfo buildCarInfo(){
		String plate = (cityText.getText().toString() + plateEdit.getText().toString()).toUpperCase();
		String plateNumber = plateNumberEdit.getText().toString();
		String vin = vinEdit.getText().toString();
		
		// state stays at 0, so isDefault returns false for the built car.
		CarInfo carInfo = new CarInfo();
		carInfo.plate = plate;
		carInfo.plateSerial = plateNumber;
		carInfo.vin = vin;
		return carInfo;
	}
	
	TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0)
				hintView.setVisibility(View.INVISIBLE);
			else
				hintView.setVisibility(View.VISIBLE);
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
