/*
 * Shows RightAccessoryItem titles as a numbered list, counting rows from 1. Each getView call
 * inflates a new row and ignores convertView.
 */
package com.evleria.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

public class PoiIndexAdapter extends BaseAdapter
{
  private Activity activity;
  private ArrayList<RightAccessoryItem> items;

  public PoiIndexAdapter(Activity context)
  {
    activity = context;
    items = new ArrayList<RightAccessoryItem>();
  }

  public void addItem(RightAccessoryItem item)
  {
    items.add(item);
  }

  public int getCount()
  {
    return items.size();
  }

  /**
   * Out-of-range indexes are clamped to the nearest end: with 5 items, -3 returns item 0 and 7
   * returns item 4.
   */
  public Object getItem(int index)
  {
    if (index < 0)
    {
      index = 0;
    }
    else if (index > items.size() - 1) {
      index = items.size() - 1;
    }
    return items.get(index);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = LayoutInflater.from(activity).inflate(R.layout.ui_poiitemarrayadapternew, null);
    TextView index = (TextView)rowView.findViewById(R.id.itemNum);
    // Numbers below 10 get a leading space so they line up with two-digit ones: position 0 shows "
    // 1" and position 9 shows "10".
    index.setText((position + 1 > 9 ? position + 1 + "" : new StringBuilder().append(" ").append(position + 1).toString()));

    TextView textView = (TextView)rowView.findViewById(R.id.item_text);
    RightAccessoryItem it = items.get(position);
    textView.setText(it.title);
    return rowView;
  }
}
