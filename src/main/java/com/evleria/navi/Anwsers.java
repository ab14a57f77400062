/*
 * Shows one question and its answer, taken from the "question" and "answer" extras of the
 * launching intent.
 */
package com.evleria.navi;

import android.os.Bundle;
import android.widget.TextView;

import com.evleria.R;

public class Anwsers extends NavitoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uianwsers);
		
		
		TextView tvc = (TextView)this.findViewById(R.id.caption);
		TextView tvcontent = (TextView)this.findViewById(R.id.answers);
		
		// Callers must supply the extras, since getExtras returns null for an intent that carries
		// none.
		Bundle bundle = this.getIntent().getExtras();
		
		tvc.setText(bundle.getString("question"));
		tvcontent.setText(bundle.getString("answer"));
	}

}
