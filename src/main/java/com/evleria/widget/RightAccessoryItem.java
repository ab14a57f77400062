/*
 * Describes one selectable list row and can wrap that row's view with a right-side accessory
 * holding either text or a checkbox. A caller first picks the accessory with showText or
 * showCheck, which store the Context and the mode. attachTo then inflates listrightview, binds the
 * text or checkbox by mode, and adds the row view into that frame. With no Context or with
 * MODE_NONE, attachTo returns null and the caller keeps the bare row view, as SelectItemAdapter
 * does.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.IndexedBase;

/**
 * 带有可选择项的item项，右侧可以显示文字或复选框
 */
public class RightAccessoryItem extends IndexedBase{
	public Drawable icon;
	public String title;
	public String subtitle;
	public java.lang.String note;
	public boolean enabled = true;
	public int textColor = Color.BLACK;
	public boolean highlighted = false;
	private View rootView = null;
	private Context context = null;
	
	/**
	 * Values for mode: MODE_NONE adds no accessory, MODE_TEXT shows text, and MODE_CHECK shows a
	 * checkbox.
	 */
	public static final int MODE_NONE = 100;
	public static final int MODE_TEXT = 101;
	public static final int MODE_CHECK = 102;
	/**
	 * Read each time the checkbox changes, so a later setListener also applies to views already
	 * built.
	 */
	public CheckChangeListener listener = null;
	
	public  static abstract class CheckChangeListener
	{
		abstract public  void onChecked(boolean checked);
	}
	/**
	 * 显示的文字信息
	 */
	public String text = "";
	/**
	 * 行为模式
	 */
	public int mode = MODE_NONE ;
	/**
	 * 文字的index
	 */
	public int textIndex = 0;
	
/**
 * 初始化
 * @param view
 * @param context
 */
	public void bindContext(View view,Context context)
	{
		this.context = context;
	}
	
	public RightAccessoryItem(Drawable icon,String title,String subtitle,boolean enabled)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
	}
	
	public RightAccessoryItem(Drawable icon,String title,String subtitle,boolean enabled,int index)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.index = index;
	}
	
	public RightAccessoryItem(Drawable icon,String title,String subtitle,boolean enabled,int index,int textColor)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.index = index;	
		this.textColor = textColor;
	}
	
	public RightAccessoryItem(Drawable icon,String title,String subtitle,boolean enabled,int index,boolean highlighted)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.index = index;	
		this.highlighted = highlighted;
	}
	
	public RightAccessoryItem(Drawable icon,String title,String subtitle,boolean enabled,String note)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.note = note;
	}
	
	
	/**
	 * Every call inflates a new frame. addView throws IllegalStateException if the view already
	 * has a parent, so pass a view that is not attached anywhere.
	 */
	public View attachTo(View view)
	{
		FrameLayout rootView;
		rootView = (FrameLayout)createRightView();
		if(rootView == null ){
			return null;
		}
		// The row view becomes the frame's last child, so FrameLayout draws it above the
		// accessory.
		rootView.addView(view);
		return rootView;
	}
	
	public void setListener(CheckChangeListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 只有文字或check模式才创建右侧视图，否则返回null
	 */
	private View createRightView()
	{
		LayoutInflater inflater;
		FrameLayout root = null ;
		// Without a context nothing is inflated, and null is returned whatever the mode.
		if(context!=null){
			inflater = LayoutInflater.from(context);
			root = (FrameLayout)inflater.inflate(R.layout.listrightview, null);
			switch (mode) {
			case MODE_CHECK:
				
				bindCheck(root);
				return root;
			case MODE_TEXT:
				bindText(root);
				return root;
			default:
				break;
			}
		
		}
		
		return null;
	}
	
	/**
	 * 绑定文字
	 * @param view
	 */
	private void bindText(View view)
	{
		TextView textView = (TextView)view.findViewById(R.id.text_right);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.right_checkview);
		// The checkbox is hidden but keeps its space in the layout.
		checkBox.setVisibility(View.INVISIBLE);
		// The accessory text is always drawn black.
		textView.setTextColor(Color.BLACK);
		textView.setText(text);
		
	}
	
	/**
	 * 绑定check控件
	 */
	private void bindCheck(View view)
	{
		TextView textView = (TextView)view.findViewById(R.id.text_right);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.right_checkview);
		textView.setVisibility(View.INVISIBLE);
		// The checkbox starts in the state its layout gives it. Only later changes reach the
		// listener.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(listener!=null){
					listener.onChecked(isChecked);;
				}
			}
		});
	}
	
	
	
	/**
	 * Must run before attachTo. index is stored in textIndex, and txt becomes the text bindText
	 * shows.
	 */
	public void showText(Context context,int index,String txt)
	{
		this.context = context;
		this.mode = MODE_TEXT;
		this.textIndex = index;
		text = txt;
	}
	
	/**
	 * Must also run before attachTo. The listener is stored through setListener, so it is read on
	 * each checkbox change.
	 */
	public void showCheck(Context context,String string,CheckChangeListener listener)
	{
		this.context = context;
		this.mode = MODE_CHECK;
		text = string;
		setListener(listener);
	}
	
}
