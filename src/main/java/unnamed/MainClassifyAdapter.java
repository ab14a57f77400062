/*
 * Adapter for the popup's main list. Each row shows the item name, a check icon when the item is
 * expanded, and a secondary marker when the item has children. The row at selectedPosition gets
 * the pressed background. ClassifyPopup replaces the items with setItems and sets the selection
 * after that, because setItems clears it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

// 筛选的主项
public class MainClassifyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SubCategory> items;
	private int selectedPosition = -1;

	public MainClassifyAdapter(Context con) {
		this.context = con;
		this.items = new ArrayList<SubCategory>();
	}

	public void setItems(ArrayList<SubCategory> items) {
		this.items = items;
		selectedPosition = -1;
	}

	public void addItem(SubCategory item) {
		this.items.add(item);
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public SubCategory getItemAt(int pos) {
		return items.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, matching the 0/1 values from getItemViewType, so recycled rows come back
		// with the same kind of layout.
		return 2;
	}

	public int getItemViewType(int position) {

		SubCategory item = items.get(position);
		// Type 1 means the item has children, which is what shows the secondary marker in getView.
		if (item.getItems() != null && item.getItems().size() != 0) {
			return 1;
		} else {
			return 0;
		}

	}

	// view holder
	static class MainViewHolder {

		public LinearLayout secondary;
		public TextView name;
		public ImageView chooseIcon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MainViewHolder holder;
		// Inflated rows keep their child views in a holder tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			convertView = inflator.inflate(R.layout.ui_classify_filter_main,
					null);
			holder = new MainViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.secondary = (LinearLayout) convertView
					.findViewById(R.id.secondary);
			holder.chooseIcon = (ImageView) convertView
					.findViewById(R.id.iv_choose);
			convertView.setTag(holder);
		} else {
			holder = (MainViewHolder) convertView.getTag();
		}

		SubCategory stp = getItemAt(position);
		// 是否叫选择了
		if (stp.isExpanded())
			holder.chooseIcon.setVisibility(View.VISIBLE);
		else
			holder.chooseIcon.setVisibility(View.INVISIBLE);
		holder.name.setText(stp.getName());

		switch (getItemViewType(position)) {
		case 0:
			holder.secondary.setVisibility(View.GONE);
			break;
		case 1:
			holder.secondary.setVisibility(View.VISIBLE);
			break;
		default:

			break;
		}

		if (selectedPosition == position) {

			convertView.setBackgroundResource(R.drawable.classify_filter_bg_p);
			// setBackgroundResource applies the drawable's own padding, so the padding is reset to
			// zero after every background change.
			convertView.setPadding(0, 0, 0, 0);
		} else {

			convertView
					.setBackgroundResource(R.drawable.classify_filter_bg_selector);
			convertView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
