/*
 * Builds a search box in code once the layout is inflated. It has a full-width
 * AutoCompleteTextView and a clear button at the right that shows only while text is present. An
 * IllegalCharWatcher strips the characters listed in illegalChars through IllegalCharFilter. It
 * also caps the text at 11 characters and shows a toast when the cap is hit. setAdapter,
 * setThreshold and getAutoCompleteTextView all reach the inner view, which exists only after
 * onFinishInflate has run.
 */
package com.evleria.chat.addfriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.widget.CustomToast;

public class ChatSearchAdvancedAutoCompleteTextView extends RelativeLayout {
	private AutoCompleteTextView searchInput;
	/**
	 * A bracketed character class naming the characters to strip; IllegalCharFilter applies it on
	 * every change.
	 */
	private final  String illegalChars = "[%#$^&!,/\\:*?<>|\"\n\t]";
	/**
	 * The outer limit checked first in both watcher callbacks; the watcher's own maxLength is used
	 * only in its final fallback branch.
	 */
	private final int maxLength = 11;
	private ImageView clearButton = null;
	private Context context;
	
	
	public ChatSearchAdvancedAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
	}


	public ChatSearchAdvancedAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are created here rather than in the constructors. Android calls onFinishInflate
		// only for views inflated from XML, so an instance built with new has no search field, and
		// setAdapter would then throw NullPointerException.
		initViews();
	}
	
	@SuppressLint("ResourceAsColor")
	private void initViews(){
		
		RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		
		searchInput = new AutoCompleteTextView(context);
		searchInput.setSingleLine(true);
		//设置键盘上的回车为搜索
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		//设置布局参数	
		searchInput.setLayoutParams(searchParams);
		//设置输入框中文本四周边距，为左上右下
		searchInput.setPadding(5,0,8,0);
		//设置输入框中文本显示位置
		searchInput.setGravity(Gravity.CENTER_VERTICAL);
		//设置输入框背景图
		searchInput.setBackgroundResource(R.drawable.transparent_background);
		
		//设置输入框中默认显示的字符
		searchInput.setHint(" 星途昵称/手机号");
		//设置输入框中文本颜色
		searchInput.setTextColor(context.getResources().getColor(R.color.defaulttextcolor));
		
		//设置字体大小
		searchInput.setTextSize(16.0f);
		
		//设置下拉列表和编辑框之间的垂直偏移量（以像素为单位）
		searchInput.setDropDownVerticalOffset(9);
				
		//添加对非法字符的限制
		searchInput.addTextChangedListener(new IllegalCharWatcher(searchInput,illegalChars));
		
		
		//清除按钮的布局参数
		RelativeLayout.LayoutParams searchButtonParms = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// The input fills the full width, so this button sits over its right end; the input's
		// right padding is only 8.
		searchButtonParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchButtonParms.addRule(RelativeLayout.CENTER_VERTICAL);
		//外边距离右边的边距
		searchButtonParms.rightMargin = 10;

		//创建显隐清除按钮
		clearButton = new ImageView(context);
		// Stays hidden until afterTextChanged sees non-empty text.
		clearButton.setVisibility(View.GONE);
		clearButton.setLayoutParams(searchButtonParms);
		clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearButton.setImageResource(R.drawable.chat_btn_del_search_normal);
		clearButton.setClickable(true);
		//单击事件
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击删除输入框中文字
				searchInput.setText("");
			}
		});
		// Added after the input so the button is drawn on top of it.
		addView(searchInput);
		addView(clearButton);
		
	}
	
	public void setAdapter(FriendSearchAdapter friendSearchAdapter) {
		this.searchInput.setAdapter(friendSearchAdapter);
	}

	public void setThreshold(int i) {
		this.searchInput.setThreshold(i);
	}
	
	public AutoCompleteTextView getAutoCompleteTextView(){
		return this.searchInput;
	}
	
	
	/**
	 *
	 * 输入内容监听器
	 *
	 */
	public class IllegalCharWatcher implements TextWatcher {
		
		private int lengthBefore = 0;
		private int selectionEnd = 0;
		private EditText editText = null;
		private String illegalChars;
		private int maxLength = 11;
		
		public IllegalCharWatcher(EditText editText,String illegalChars) {
			this.editText = editText;
			this.illegalChars = illegalChars;
		}
		
		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This value is overwritten at the end of this method with the final length, so
			// afterTextChanged sees the post-filter length.
			lengthBefore = before + count;
			String lastText = editText.getText().toString();
			String afterText = IllegalCharFilter.filter(lastText, illegalChars);
			
			if (afterText == null || lastText.equals(afterText)) {
			} else {
				// When the filtered text is over 11, the first 11 characters of s are kept and the
				// cursor moves to the end.
				if(afterText.length()>ChatSearchAdvancedAutoCompleteTextView.this.maxLength){
					CustomToast.makeToastFromResource(context, R.string.ui_enavi_hint, Toast.LENGTH_SHORT).show();
					editText.setText(s.subSequence(0,ChatSearchAdvancedAutoCompleteTextView.this.maxLength));
					editText.setSelection(editText.getText().length());
				}else{
					// Moves the cursor back by the number of characters removed. For example,
					// "ab#c" with the cursor at 4 filters to "abc", giving cursor 4 - 1 = 3, which
					// is then clamped to 0..length.
					int cursor = editText.getSelectionEnd() - (lastText.length() - afterText.length());
					// setText triggers this watcher again; the nested pass finds nothing left to
					// strip and leaves the text alone.
					editText.setText(afterText);
					editText.setSelection(Math.max(0, Math.min(cursor, editText.length())));
				}
			}
			lengthBefore = editText.length();
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()>0){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.GONE);
			}
			// setText here also re-enters the watcher, which then sees exactly 11 characters and
			// takes neither branch.
			if(s.length()>ChatSearchAdvancedAutoCompleteTextView.this.maxLength){
				CustomToast.makeToastFromResource(context, R.string.ui_enavi_hint, Toast.LENGTH_SHORT).show();
				editText.setText(s.subSequence(0,ChatSearchAdvancedAutoCompleteTextView.this.maxLength));
				editText.setSelection(editText.getText().length());
			}else if (lengthBefore > this.maxLength) {
				selectionEnd = editText.getSelectionEnd();
				s.delete(this.maxLength, selectionEnd);
				editText.setText(s.toString());
			}
		}
	}

}
