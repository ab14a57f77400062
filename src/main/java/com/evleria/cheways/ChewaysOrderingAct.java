/*
 * Order form screen: onCreate inflates the layout, sets the title and back icon, and caches the
 * plate, province, city, brand, model and ownership inputs plus the next button.
 */
package com.evleria.cheways;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;

public class ChewaysOrderingAct extends BaseActivity {

	private EditText plateInput;
	private EditText provinceInput;
	private EditText cityInput;
	private EditText brandInput;
	private EditText modelInput;
	private EditText ownershipInput;
	private Button nextButton;
	
	private ImageButton backView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each findViewById below depends on this layout containing the matching ids; a missing id
		// leaves the field null.
		setContentView(R.layout.cheways_ordering_activity);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("订购");
		
		backView = (ImageButton) findViewById(R.id.title_left);
		backView.setImageResource(R.drawable.ui_title_btn_back);
		
		provinceInput = (EditText) findViewById(R.id.province);
		cityInput = (EditText) findViewById(R.id.city);
		brandInput = (EditText) findViewById(R.id.brand);
		modelInput = (EditText) findViewById(R.id.model);
		ownershipInput = (EditText) findViewById(R.id.ownership);
		plateInput = (EditText) findViewById(R.id.plate_number);
		nextButton = (Button) findViewById(R.id.next_btn);
	}

	@Override
	protected void saveData() {
		
	}
	
}
