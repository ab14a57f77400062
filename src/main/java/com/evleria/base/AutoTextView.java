/*
 * A single-line autocomplete field that offers SuggestAdapter suggestions after one typed
 * character, shows a Done action on the keyboard and caps input at 100 characters.
 */
package com.evleria.base;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import unnamed.SuggestAdapter;

public class AutoTextView extends AutoCompleteTextView {

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSingleLine(true);
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AutoCompleteTextView list = this;
		list.setAdapter(new SuggestAdapter(context,
				android.R.layout.select_dialog_item));
		list.setThreshold(1);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(100);

		// setFilters replaces any filters set earlier, such as one from an XML maxLength.
		list.setFilters(filters);
	}

}
