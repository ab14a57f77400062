/*
 * Adapts PoiListItem entries for the search result list, with optional leading city rows or a
 * single my-location row chosen by mode. It has no click handling; it only builds rows and gives
 * them rounded backgrounds by position. POI rows are inflated anew on each call, while city and
 * location rows reuse convertView. setCityMode, setLocationMode and clear change the mode and the
 * offsets that getTotalCount adds up.
 */
package com.evleria.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.BitmapUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter
{
  public class SearchCityHolder
  {
    public TextView cityNameView;
  }

  public static final int TYPE_POI = 0;

  public static final int TYPE_CITY = 1;

  public static final int TYPE_LOCATION = 2;
  private static final int VIEW_TYPE_COUNT = 3;
  private Activity activity;
  private ArrayList<PoiListItem> items;
  private PoiListItem clickedItem;
  private int clickedPosition;
  private SearchCityHolder cityHolder;
  private int cityCount;
  /**
   * Becomes 1 after setLocationMode to count the location row; clear does not reset it.
   */
  private int locationOffset;
  private SearchDisplayMode mode;

  public SearchResultAdapter(Activity context)
  {
    activity = null;

    cityCount = 0;

    locationOffset = 0;

    mode = SearchDisplayMode.SearchResult;

    activity = context;
    items = new ArrayList<PoiListItem>();
  }

  public void addItem(PoiListItem item)
  {
    items.add(item);
  }

  public int getCount()
  {
    return items.size();
  }

  /**
   * Clamps the index into range; an empty list returns null instead of indexing.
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
    return items.size() == 0 ? null : items.get(index);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public PoiListItem getClickedItem()
  {
    return clickedItem;
  }

  public int getClickedPosition()
  {
    return clickedPosition;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Positions past the end return null rather than a view.
    if (position > items.size() - 1) {
      return null;
    }
    View rowView = convertView;
    PoiListItem item = items.get(position);
    switch (getItemViewType(position))
    {
    case 0:
      rowView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_search_item, null);
      TextView textView = (TextView)rowView.findViewById(R.id.tv_name);

      // A non-empty formatted distance is appended in parentheses after two spaces; an empty one
      // leaves just the name.
      String str = BitmapUtils.formatDistance(item.distance);

      if (TextUtils.isEmpty(str)) {
        textView.setText(item.poi.name);
      } else {
        str = item.poi.name + "  (" + str + ")";
        textView.setText(str);
      }
      // Without an address the address view is left as inflated; it is made visible only when
      // there is one.
      if ((item.poi.address == null) || (item.poi.address.equals("")))
        break;
      TextView textView1 = (TextView)rowView.findViewById(R.id.tv_address);
      textView1.setVisibility(0);
      textView1.setText("地址：" + item.poi.address);
      break;
    case 1:
      // The city branch expects any non-null convertView to carry a SearchCityHolder in its tag.
      if (convertView == null)
      {
        cityHolder = new SearchCityHolder();

        rowView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_search_item_city, null);

        cityHolder.cityNameView = ((TextView)rowView.findViewById(R.id.cityName));
        rowView.setTag(cityHolder);
      }
      else
      {
        cityHolder = ((SearchCityHolder)rowView.getTag());
      }
      RegionNode currentCitiy = items.get(position).city;
      cityHolder.cityNameView.setText(currentCitiy.name);

      break;
    case 2:
      if (convertView == null)
        rowView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_search_item_location, null);
      break;
    }
    // With one item that row is rounded all round; otherwise the first row is rounded on top, the
    // last at the bottom, and the rest use the plain middle background.
    if (items.size() == 1)
    {
      rowView.setBackgroundResource(R.drawable.round_corner_all_selector);
    }
    else if (position == 0)
    {
      rowView.setBackgroundResource(R.drawable.round_corner_top_selector);
    }
    else if (position == items.size() - 1)
    {
      rowView.setBackgroundResource(R.drawable.round_corner_bottom_selector);
    }
    else
    {
      rowView.setBackgroundResource(R.drawable.round_corner_list_bg_selector);
    }

    return rowView;
  }

  public void clear()
  {
    mode = SearchDisplayMode.SearchResult;
    cityCount = 0;
    if (items != null)
    {
      items.clear();
    }
  }

  public int getViewTypeCount()
  {
    return 3;
  }

  /**
   * A CityList position within cityCount sets 1 and falls through to the SearchResult break, so
   * with cityCount 2, positions 0 and 1 are city rows. MyLocation marks only position 0 as 2.
   */
  public int getItemViewType(int position)
  {
    int ret = 0;
    switch (mode)
    {
    case CityList:
      if (position + 1 > cityCount)
        break;
      ret = 1;
    case SearchResult:
      break;
    case MyLocation:
      if (position != 0)
        break;
      ret = 2;
    }

    return ret;
  }

  /**
   * Number of leading non-POI rows: cityCount plus 1 once location mode is set. For example, 3
   * cities after setLocationMode give 4.
   */
  public int getTotalCount()
  {
    return cityCount + locationOffset;
  }

  public void setCityMode(int cityCount)
  {
    setMode(SearchDisplayMode.CityList);
    this.cityCount = cityCount;
  }

  public void setLocationMode()
  {
    setMode(SearchDisplayMode.MyLocation);
    locationOffset = 1;
  }

  public void setMode(SearchDisplayMode mode)
  {
    this.mode = mode;
  }

  public static enum SearchDisplayMode
  {
    SearchResult, CityList, MyLocation;
  }
}
