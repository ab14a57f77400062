/*
 * Feeds a list of CheckableItem rows, each built in code as a title, an optional subtitle, a thin
 * divider and a check button. The caller supplies the list through setItems and a Handler through
 * the constructor. Tapping a row's button does not change the item; it posts a message with what =
 * 1 and the row position in obj, so the Handler's owner decides what to toggle and when to redraw.
 * Row spacing uses a factor taken once in the constructor.
 */
package com.evleria.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends BaseAdapter {
	/**
	 * Multiplier for every padding and margin set when a row is first built; it stays 1 until the
	 * constructor replaces it with BitmapUtils.dipToPx(activity, 1.5f).
	 */
	int scale = 1;

	private class ItemViewHolder {
		TextView titleView;
		TextView subtitleView;
		ImageButton checkButton;
	}

	private Activity activity = null;
	private Handler handler = null;
	/**
	 * Starts empty so getCount returns 0 before setItems is called.
	 */
	private List<CheckableItem> items = new ArrayList<CheckableItem>();

	public CheckListAdapter(Activity act, Handler handler) {
		activity = act;
		this.handler = handler;
		scale = BitmapUtils.dipToPx(activity, 1.5f);
	}

	public void setItems(List<CheckableItem> its) {
		// Keeps the caller's list itself, so changes the caller makes to it show on the next
		// redraw; nothing here calls notifyDataSetChanged.
		items = its;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
        return items.get( i );
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so the view tree is only built
		// when the list has nothing to reuse.
		if (convertView == null) {
			holder = new ItemViewHolder();

			LinearLayout ll = new LinearLayout(activity);
			convertView = ll;
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout llv = new LinearLayout(activity);
			llv.setOrientation(LinearLayout.VERTICAL);
			llv.setGravity(Gravity.CENTER_VERTICAL);
			// Width weight 1 lets the text column take all the width the divider and button leave
			// over.
			llv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			llv.setPadding(20 * scale, 10 * scale, 0, 10 * scale);

			TextView titleView = new TextView(activity);
			titleView.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

			TextView subtitleView = new TextView(activity);
			subtitleView.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

			llv.addView(titleView);
			llv.addView(subtitleView);

			ImageView iv = new ImageView(activity);
			iv.setBackgroundResource(R.drawable.divider_line);
			LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(
					dpToPx(activity, 1), LayoutParams.FILL_PARENT);
			iv_lp.setMargins(0, 5 * scale, 0, 5 * scale);
			iv.setLayoutParams(iv_lp);

			ImageButton btn = new ImageButton(activity);
			btn.setId(100);
			// A focusable child inside a list row keeps the ListView from delivering item clicks
			// for that row, so the button is made non-focusable.
			btn.setFocusable(false);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			layoutParams.setMargins(5 * scale, 5 * scale, 5 * scale, 5 * scale);
			btn.setLayoutParams(layoutParams);
			btn.setPadding(25 * scale, 5 * scale, 25 * scale, 5 * scale);

			btn.setBackgroundResource(R.drawable.list_btn_selector);
			ll.addView(llv);
			ll.addView(iv);
			ll.addView(btn);

			holder.titleView = titleView;
			holder.subtitleView = subtitleView;
			holder.checkButton = btn;

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		holder.titleView.setText(items.get(position).title);

		// Without a subtitle the title is padded instead. Example: if measureTextHeight(14) gave
		// 19, the padding is 19 / 2 = 9 plus 4, so 13 px above and below.
		if (items.get(position).subtitle != null) {
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(items.get(position).subtitle);
			holder.titleView.setPadding(0, 0, 0, 0);
		} else {
			holder.subtitleView.setVisibility(View.GONE);
			int padding = measureTextHeight(14) / 2;
			holder.titleView.setPadding(0, padding + 4, 0, padding + 4);
		}

		// The listener is replaced on every bind because a recycled button would otherwise still
		// report the position of the row it was first built for.
		holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = position;
                handler.sendMessage(msg);
            }
        });
		if (items.get(position).checked) {
			holder.checkButton.setImageResource(R.drawable.btn_check_on);
			// Both branches set raw 25 px side padding, replacing the scaled padding given when
			// the button was built.
			holder.checkButton.setPadding(25, 0, 25, 0);
		} else {
			holder.checkButton.setImageResource(R.drawable.btn_check_off);
			holder.checkButton.setPadding(25, 0, 25, 0);
		}

		return convertView;
	}

	/**
	 * 得到文本高度
	 * 
	 * @param textSize
	 * @return
	 */
	public int measureTextHeight(float textSize) {
		// Paint.setTextSize takes pixels, so the 14 passed from getView is measured as 14 px, not
		// dip; the result is the span from the font's top to its descent, rounded up, plus 2.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		FontMetrics fm = paint.getFontMetrics();
		int fheight = (int) Math.ceil(fm.descent - fm.top) + 2;
		return fheight;
	}

	/**
	 * Converts dp unit to equivalent pixels, depending on device density
	 * 
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent pixels equivalent to dp depending on
	 *         device density
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 +
		// 0.5 = 2.0, so 2 px; at density 0.75 it gives 1.25, so 1 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
