/*
 * An activity that only runs the base activity's creation step and leaves its data-saving hook
 * empty.
 */
package com.evleria.cheways;

import android.os.Bundle;

import com.evleria.base.BaseActivity;

public class ChewaysBindManagerAct extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void saveData() {
		
	}

}
