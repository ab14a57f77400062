package com.evleria.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

/**
 * Numbered list of RightAccessoryItem titles. A new view is inflated on every call; convertView is
 * ignored.
 */
public class PoiIndexAdapter extends BaseAdapter
{
  private Activity activity;
  private ArrayList<RightAccessoryItem> items;

  public PoiIndexAdapter(Activity __context)
  {
    activity = __context;
    items = new ArrayList<RightAccessoryItem>();
  }

  public void addItem(RightAccessoryItem __item)
  {
    items.add(__item);
  }

  public int getCount()
  {
    return items.size();
  }

  /**
   * Clamps the index into [0, size-1]. The list must not be empty.
   */
  public Object getItem(int __index)
  {
    if (__index < 0)
    {
      __index = 0;
    }
    else if (__index > items.size() - 1) {
      __index = items.size() - 1;
    }
    return items.get(__index);
  }

  public long getItemId(int __position)
  {
    return __position;
  }

  public View getView(int __position, View convertView, ViewGroup __parent)
  {
    View _convertView = LayoutInflater.from(activity).inflate(R.layout.ui_poiitemarrayadapternew, null);
    TextView index = (TextView)_convertView.findViewById(R.id.itemNum);
    // Numbers below 10 get a leading space to line up with two digits: position 0 shows " 1",
    // position 9 shows "10".
    index.setText((__position + 1 > 9 ? __position + 1 + "" : new StringBuilder().append(" ").append(__position + 1).toString()));

    TextView textView = (TextView)_convertView.findViewById(R.id.item_text);
    RightAccessoryItem it = items.get(__position);
    textView.setText(it.title);
    return _convertView;
  }
}
