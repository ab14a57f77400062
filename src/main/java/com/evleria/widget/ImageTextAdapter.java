/*
 * Adapts a growing list of IconTextItem entries into tappable rows and reports taps to the Handler
 * given at construction. addItem appends and clear empties the list, and neither calls
 * notifyDataSetChanged, so the owner must refresh the list view itself. getView binds each row
 * through a RowHolder kept in the view tag. It restyles the row from the item's separated and
 * checked flags, picks a rounded background from the row's place in the list, and reattaches both
 * click listeners on every bind.
 */
package com.evleria.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

/**
 * Rows of icon and title. Clicks go through the handler: MSG_ITEM_CLICK with the position in obj,
 * MSG_LAST_ITEM_CLICK for the last row, MSG_DELETE_CLICK from the right area.
 */
public class ImageTextAdapter extends BaseAdapter
{
  public static final int MSG_ITEM_CLICK = 100;
  public static final int MSG_DELETE_CLICK = 101;
  public static final int MSG_LAST_ITEM_CLICK = 102;
  private Activity activity = null;

  private ArrayList<IconTextItem> items = null;

  private Handler handler = null;

  /**
   * Caches the row's child views so a recycled row skips the findViewById lookups; getView stores
   * it as the view tag.
   */
  public class RowHolder
  {
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public LinearLayout rightLayout;
    public TextView textView;
    public ImageView splitImage;

    RowHolder()
    {
    }
  }

  public ImageTextAdapter(Activity context, Handler handler)
  {
    activity = context;
    items = new ArrayList<IconTextItem>();
    this.handler = handler;
  }

  public void addItem(IconTextItem item)
  {
    items.add(item);
  }

  public int getCount()
  {
    return items.size();
  }

  public Object getItem(int index)
  {
    return items.get(index);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    RowHolder holder = null;

    // Only a freshly inflated row builds a holder; a recycled convertView is expected to carry the
    // RowHolder set here.
    if (convertView == null) {
      holder = new RowHolder();

      convertView = LayoutInflater.from(activity).inflate(R.layout.ui_item_sample, null);

      holder.contentLayout = ((LinearLayout)convertView.findViewById(R.id.my_layout));
      holder.rootLayout = ((RelativeLayout)convertView.findViewById(R.id.my_layout_all));
      holder.imageView = ((ImageView)convertView.findViewById(R.id.image));
      holder.rightLayout = ((LinearLayout)convertView.findViewById(R.id.ll_right));
      holder.splitImage = ((ImageView)convertView.findViewById(R.id.iv_split_right));
      holder.textView = ((TextView)convertView.findViewById(R.id.tv_name));

      convertView.setTag(holder);
    } else {
      holder = (RowHolder)convertView.getTag();
    }

    // A null icon hides the image view (8 is View.GONE); otherwise the view is shown (0 is
    // View.VISIBLE) with the icon as its background.
    if (items.get(position).icon == null) {
      holder.imageView.setVisibility(8);
    } else {
      holder.imageView.setBackgroundDrawable(items.get(position).icon);
      holder.imageView.setVisibility(0);
    }
    holder.textView.setTextColor(items.get(position).color);
    holder.textView.setText(items.get(position).title.toString());

    // Every layout property is set in both branches because a recycled row may have been bound to
    // an item with the other flag. Separated rows centre their content and hide the split line and
    // right-hand area. Other rows stretch the title to full width (-1 is MATCH_PARENT, -2
    // WRAP_CONTENT) and show the right-hand area.
    if (items.get(position).separated)
    {
      holder.contentLayout.setGravity(17);
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-2, -2);
      imageParams.setMargins(5, 0, 5, 1);
      holder.imageView.setLayoutParams(imageParams);
      holder.textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      holder.splitImage.setVisibility(8);
      holder.rightLayout.setVisibility(8);
    } else {
      holder.contentLayout.setGravity(16);
      holder.splitImage.setVisibility(0);
      holder.rightLayout.setVisibility(0);
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-2, -2);
      imageParams.setMargins(10, 0, 10, 0);
      holder.imageView.setLayoutParams(imageParams);
      holder.textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    }

    // 17 is Gravity.CENTER and 3 is Gravity.LEFT.
    if (items.get(position).checked) {
      holder.textView.setGravity(17);
    } else {
      holder.textView.setGravity(3);
    }

    // With one item that row is rounded on all corners. With three items, position 0 is rounded on
    // top, 1 uses the plain middle background and 2 is rounded at the bottom.
    if (items.size() == 1)
    {
      holder.rootLayout.setBackgroundResource(R.drawable.round_corner_all_selector);
    }
    else if (position == 0)
    {
      holder.rootLayout.setBackgroundResource(R.drawable.round_corner_top_selector);
    }
    else if (position == items.size() - 1)
    {
      holder.rootLayout.setBackgroundResource(R.drawable.round_corner_bottom_selector);
    }
    else
    {
      holder.rootLayout.setBackgroundResource(R.drawable.round_corner_list_bg_selector);
    }

    // Listeners are replaced on each bind so a recycled row reports its current position. The
    // last-row test reads items.size() at click time, so if items are added before the last row is
    // rebound, that row sends MSG_ITEM_CLICK instead.
    holder.contentLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (position == items.size() - 1)
        {
          handler.sendEmptyMessage(MSG_LAST_ITEM_CLICK);
        }
        else {
          handler.sendMessage(handler.obtainMessage(MSG_ITEM_CLICK, Integer.valueOf(position)));
        }
      }
    });
    holder.rightLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        handler.sendMessage(handler.obtainMessage(MSG_DELETE_CLICK, Integer.valueOf(position)));
      }
    });
    return convertView;
  }

  /**
   * items is assigned only in the constructor, so after construction this just empties the list.
   */
  public void clear()
  {
    if (items != null)
    {
      items.clear();
    }
  }
}
