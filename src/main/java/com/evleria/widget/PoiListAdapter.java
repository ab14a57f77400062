/*
 * Adapts PoiListItem entries for the POI result screen. The rows may start with city rows or a
 * single my-location row, and may end with a footer row. mode and cityCount, set through setMode,
 * setCityMode, addCity and clear, decide each row's view type in getItemViewType, and getView
 * builds a matching row; baseIndex shifts the displayed numbers for paged results. selectedFlags
 * runs parallel to items and holds the multi-select state while locked. Taps go out as Handler
 * messages or, for the detail button, as a PoiDetail launch that also records clickedItem and
 * clickedPosition.
 */
package com.evleria.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.PoiList;
import com.evleria.pubobj.RegionNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.ReportExecutor;
import unnamed.RouteFlags;
import unnamed.ZoneKey;

public class PoiListAdapter extends BaseAdapter {
	/**
	 * Caches the POI row's child views in the view tag; getView also keeps the most recently bound
	 * one in currentHolder, which getCurrentHolder exposes.
	 */
	public class PoiHolder {
		public LinearLayout rootLayout;
		public LinearLayout countLayout;
		public TextView countText;
		public TextView numText;
		public TextView nameText;
		public TextView distanceText;
		public TextView addressText;
		public CheckBox checkBox;
		public ImageButton detailButton;
		public ImageView splitImage;
		public LinearLayout rightLayout;
	}

	public class CityHolder {
		public TextView cityNameView;
	}

	public static final int TYPE_POI = 0;
	public static final int TYPE_CITY = 1;
	public static final int TYPE_LOCATION = 2;
	private static final int VIEW_TYPE_COUNT = 3;
	private Activity activity;
	private ArrayList<PoiListItem> items; // 列表项items
	private PoiHolder currentHolder;
	private PoiListItem clickedItem; // 最后一次点击的项
	private int clickedPosition; // 最后一次点击位置
	private int baseIndex; // poi在列表中的开始位置
	private int listType = TYPE_POI; // 列表类型
	private boolean locked = false; // 是否处于多选模式
	/**
	 * One Boolean per item at the same index, true when that row is selected in locked mode. It is
	 * null for adapters built with the single-argument constructor, where selection is
	 * unavailable.
	 */
	private Vector<Boolean> selectedFlags = null;
	private boolean showDetail = true;
	private CityHolder cityHolder;
	private Handler handler;

	boolean collapsed = false;

	/**
	 * Leaves handler and selectedFlags null, so row taps send nothing, addItem keeps no flags and
	 * getSelectedPositions returns null.
	 */
	public PoiListAdapter(Activity context) {
		activity = context;
		items = new ArrayList<PoiListItem>();
		listType = TYPE_POI;
	}

	public PoiHolder getCurrentHolder() {
		return currentHolder;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	/**
	 * type becomes listType, which picks the checkbox and count-badge branch in getView.
	 */
	public PoiListAdapter(Activity context, int type, Handler handler) {
		activity = context;
		items = new ArrayList<PoiListItem>();
		listType = type;
		selectedFlags = new Vector<Boolean>();
		this.handler = handler;
	}

	/**
	 * Builds a selectable adapter with listType TYPE_CITY, so getView hides the checkbox in that
	 * branch and reads its checked state from selectedFlags.
	 */
	public PoiListAdapter(Activity context, Handler handler) {
		activity = context;
		items = new ArrayList<PoiListItem>();
		selectedFlags = new Vector<Boolean>();
		this.handler = handler;
		listType = TYPE_CITY;
	}

	/**
	 * Keeps selectedFlags the same length as items by appending an unselected flag for each new
	 * item.
	 */
	public void addItem(PoiListItem item) {
		items.add(item);
		if (selectedFlags != null) {
			selectedFlags.add(false);
		}
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Clamps the index, so getItem(-1) returns the first item and any index past the end returns
	 * the last.
	 */
	public Object getItem(int index) {
		if (index < 0) {
			index = 0;
		} else if (index > items.size() - 1) {
			index = items.size() - 1;
		}
		return items.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public PoiListItem getClickedItem() {
		return clickedItem;
	}

	public int getClickedPosition() {
		return clickedPosition;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * The footer is built fresh on every call and never taken from convertView. Any non-null
	 * footerView is returned in place of the recycled view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View footerView = null;
		final PoiListItem item = items.get(position);
		// Only the last item is built as a footer; an item with isFooter set anywhere else is
		// bound as an ordinary row of its view type.
		if (position == items.size() - 1 && item.isFooter == true) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setBackgroundResource(R.drawable.listview_bg_light);
			TextView view = new TextView(activity);
			view.setText(item.footerText);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
			view.setTextColor(Color.BLACK);
			view.setPadding(0, 25, 0, 25);
			view.setGravity(Gravity.CENTER);
			layout.addView(view);
			footerView = layout;
		} else {
			// The view type comes from mode and cityCount, not from the item, so those must match
			// the order in which items were added.
			switch (getItemViewType(position)) {
			case TYPE_POI:
				// A recycled view whose tag is not a PoiHolder came from another row type and is
				// replaced by a fresh inflate.
				if (convertView == null || !(convertView.getTag() instanceof PoiHolder)) {
					currentHolder = new PoiHolder();
					convertView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_item, null);
					currentHolder.countLayout = (LinearLayout) convertView.findViewById(R.id.ll_countNum);
					currentHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.my_layout_all);
					currentHolder.countText = (TextView) convertView.findViewById(R.id.iv_countNum);
					currentHolder.numText = (TextView) convertView.findViewById(R.id.iv_num);
					currentHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
					currentHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					currentHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
					currentHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
					currentHolder.detailButton = (ImageButton) convertView.findViewById(R.id.iv_detail);
					currentHolder.splitImage = (ImageView) convertView.findViewById(R.id.iv_split_right);
					currentHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
					convertView.setTag(currentHolder);
				} else {
					currentHolder = (PoiHolder) convertView.getTag();
				}
				// The badge counts POIs from 1 across pages. baseIndex is the first POI's index,
				// city rows are skipped, and in MyLocation the location row at position 0 shifts
				// the count by one. Example: baseIndex 10 with 2 city rows gives position 2 the
				// number 10+2+1-2 = 11; in MyLocation with baseIndex 0, position 1 shows 1.
				int numVal;
				if (mode == PoiDisplayMode.MyLocation) {
					numVal = baseIndex + position;
				} else {
					if (cityCount > 0) // 城市列表被支持
					{
						numVal = baseIndex + position + 1 - cityCount;
					} else {
						numVal = baseIndex + position + 1;
					}
				}
				currentHolder.countText.setText(numVal + "");
				// The checkbox visibility set here is set again below by whichever showDetail or
				// locked branch runs. listType 4 and 5 hide the whole count layout; every other
				// value gives the badge the ui_poi_icon background.
				switch (listType) {
				case TYPE_CITY:
					currentHolder.checkBox.setVisibility(View.GONE);
					if (selectedFlags.size() == 0) {
						selectedFlags.add(position, false);
						currentHolder.checkBox.setChecked(false);
					} else {
						// Positions past the end of selectedFlags read as unchecked.
						Boolean flagState = (position < selectedFlags.size()) ? selectedFlags.get(position) : false;
						currentHolder.checkBox.setChecked(flagState);
					}
					currentHolder.countText.setBackgroundResource(R.drawable.ui_poi_icon);
					break;
				case TYPE_POI:
				case 2:
				default:
					currentHolder.checkBox.setVisibility(View.VISIBLE);
					currentHolder.countText.setBackgroundResource(R.drawable.ui_poi_icon);
					break;
				case 4:
				case 5:
					currentHolder.countLayout.setVisibility(View.GONE);
					break;
				}
				currentHolder.nameText.setText(item.poi.name);

				// Distance is in metres. -1 and 0 blank the text, and 1 to 999 show as metres: for
				// example, 850 gives "850M".
				if (item.distance != -1 && item.distance != 0) {
					if (item.distance > 0 && item.distance < 1000) {
						currentHolder.distanceText.setVisibility(View.VISIBLE);
						currentHolder.distanceText.setText(item.distance + "M");
					} else if (item.distance >= 1000) {
						currentHolder.distanceText.setVisibility(View.VISIBLE);

						// From 1000 up, the value is cut to one decimal of kilometres taken from
						// the hundreds digit. That digit is raised by one when the tens digit
						// exceeds 5, with a carry into kilometres. Examples: 2460 splits into 2,
						// 4, 6 and shows "2.5KM"; 1960 rounds 9 up to 10 and carries, giving
						// "2KM"; 3050 has tens digit 5, which does not round, so it shows "3KM".
						DecimalFormat numberFormat = new DecimalFormat("0.0");
						int iKm = item.distance / 1000;
						int iM = ((item.distance % 1000) / 100);
						int iOpt = ((item.distance % 100) / 10);

						if (iOpt > 5) {
							iM++;
							if (iM > 9) {
								iM = 0;
								iKm++;
							}
						}

						if (iM > 0) {
							currentHolder.distanceText.setText(iKm + "." + iM + "KM");
						} else {
							currentHolder.distanceText.setText(iKm + "KM");
						}
					}
				} else {
					currentHolder.distanceText.setText("");
				}

				// The address text is cleared when empty, so a recycled row never shows the
				// previous item's address.
				if (item.poi.address != null && !item.poi.address.equals("")) {
					currentHolder.addressText.setText("地址：" + item.poi.address);
				} else {
					currentHolder.addressText.setText("");
				}

				currentHolder.detailButton.setImageResource(R.drawable.ui_map_menu_poi_more_selector);

				// The listener is rebuilt on each bind so the captured position and item match the
				// row's current item.
				currentHolder.detailButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickedPosition = position;
						clickedItem = item;

						if (item.poi != null) {
							// Before PoiDetail opens, the tapped POI is stored as the manager's
							// last POI and added to the POI records.
							NaviManager.getInstance().setLastPoi(item.poi);
							EnaviAplication.getInstance().addPoiRecord(item.poi, false);
							Intent intent = new Intent(activity, PoiDetail.class);
							intent.putExtra("POI_INFO", item.poi);
							// Zero-based index into the whole result set: the same offsets as
							// numVal, minus one. In MyLocation, baseIndex 0, resultIndex 1 gives 0.
							int resultIndex;
							if (mode == PoiDisplayMode.MyLocation) {
								resultIndex = baseIndex + position - 1;
							} else {
								if (cityCount > 0) {
									resultIndex = baseIndex + position - cityCount;
								} else {
									resultIndex = baseIndex + position;
								}
							}

							// Only PoiList gets the list resultIndex and type, with request code 517.
							// Other activities use request code 0.
							if (activity instanceof PoiList) {
								intent.putExtra("entry", "PoiList");
								intent.putExtra("ListPosition", resultIndex);
								intent.putExtra("PoiListType", listType);
								activity.startActivityForResult(intent, 517);
							} else {
								if (activity instanceof NaviSearch) {
									ZoneKey zoneKey = new ZoneKey(5, 10);
									ReportExecutor.getInstance().submit(zoneKey);
								}
								intent.putExtra("entry", "BubbleDetail");
								activity.startActivityForResult(intent, 0);
							}
							// After either launch the data loader's weight is set for listType 4
							// or 0; other list types leave it unchanged.
							RouteFlags flags = NaviManager.getInstance().getDataLoader();
							if (listType == 4) {
								flags.setWeight(400007);
							} else if (listType == 0) {
								flags.setWeight(400004);
							}
						}
					}
				});

				// With showDetail false the whole row acts as a button. The right-hand controls
				// are hidden, and a tap sends message 3870 with the position in arg1 unless the
				// adapter is locked.
				if (!showDetail) // using list item as button
				{
					currentHolder.detailButton.setVisibility(View.GONE);
					currentHolder.checkBox.setVisibility(View.GONE);
					currentHolder.splitImage.setVisibility(View.GONE);
					currentHolder.rightLayout.setVisibility(View.GONE);
					currentHolder.rootLayout.setClickable(true);
					currentHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!locked && handler != null) {
								handler.sendMessage(handler.obtainMessage(3870, position, 0));
							}
						}
					});
				} else if (locked) {
					// In multi-select mode both the checkbox and the row flip this position's
					// flag. The detail button is made INVISIBLE rather than GONE, so it still
					// takes its space in the row.
					currentHolder.detailButton.setVisibility(View.INVISIBLE);
					currentHolder.splitImage.setVisibility(View.VISIBLE);
					currentHolder.checkBox.setVisibility(View.VISIBLE);
					currentHolder.checkBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleSelection(position);
						}
					});
					currentHolder.rootLayout.setClickable(true);
					currentHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleSelection(position);
						}
					});
					currentHolder.rootLayout.setFocusable(false);
				} else {
					// Normal mode shows the detail button and routes row taps to message 3870 with
					// the position in arg1. The detail button is made unfocusable while the row
					// itself is focusable.
					currentHolder.splitImage.setVisibility(View.VISIBLE);
					currentHolder.detailButton.setVisibility(View.VISIBLE);
					currentHolder.checkBox.setVisibility(View.INVISIBLE);
					currentHolder.detailButton.setFocusable(false);
					currentHolder.rootLayout.setFocusable(true);
					currentHolder.rootLayout.setClickable(true);
					currentHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!locked && handler != null) {
								handler.sendMessage(handler.obtainMessage(3870, position, 0));
							}
						}
					});
				}
				break;
			// 城市
			case TYPE_CITY:
				// City rows reuse any non-null convertView and read a CityHolder from its tag.
				if (convertView == null) {
					cityHolder = new CityHolder();
					convertView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_item_city, null);

					cityHolder.cityNameView = (TextView) convertView.findViewById(R.id.cityName);
					convertView.setTag(cityHolder);
				} else {
					cityHolder = (CityHolder) convertView.getTag();
				}
				RegionNode currentCitiy = items.get(position).city;
				cityHolder.cityNameView.setText(currentCitiy.name);

				// Posts the RegionNode as 2305 to the map activity's handler, then closes this
				// activity. The item is read through getItem, so the index is clamped.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						RegionNode city = ((PoiListItem) getItem(position)).city;
						Handler mapHandler = NaviManager.getInstance().getMapActivity().getMapHandler();
						mapHandler.sendMessage(mapHandler.obtainMessage(2305, city));
						activity.finish();
					}
				});
				break;
			// 地点
			case TYPE_LOCATION:
				// The location row's listener captures no position, so it is attached once when
				// the view is inflated and kept when the view is recycled. It posts message 3872
				// to the map activity's handler and closes this activity.
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_item_location, null);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Handler mapHandler = NaviManager.getInstance().getMapActivity().getMapHandler();
							mapHandler.sendMessage(mapHandler.obtainMessage(3872));
							activity.finish();
						}
					});
				}
				break;
			}
		}
		return footerView != null ? footerView : convertView;
	}

	/**
	 * Flips one flag by removing it and reinserting at the same index, so other positions do not
	 * shift: flags [F, T] toggled at 1 become [F, F]. A position equal to the flags' length
	 * appends true. The rows are then rebound and the handler gets empty message 2.
	 */
	private void toggleSelection(int position) {
		if (selectedFlags != null) {
			boolean v = false;
			if (selectedFlags.size() > position) {
				v = selectedFlags.get(position);
				selectedFlags.remove(position);
			}
			if (v == false) {
				selectedFlags.add(position, true);
			} else {
				selectedFlags.add(position, false);
			}

			this.notifyDataSetChanged();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Resets mode to SearchResult and cityCount to 0 along with the items and flags. baseIndex,
	 * listType and locked are kept, and the list is not notified.
	 */
	public void clear() {
		mode = PoiDisplayMode.SearchResult;
		cityCount = 0;
		if (items != null) {
			items.clear();
		}
		if (selectedFlags != null) {
			selectedFlags.clear();
		}
	}

	/**
	 * Unlike the other setters, this one rebinds the visible rows at once.
	 */
	public void setBaseIndex(int baseIndex) {
		this.baseIndex = baseIndex;
		super.notifyDataSetChanged();
	}

	/**
	 * Does not rebind, so rows switch into or out of multi-select only when the list next redraws
	 * them.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Returns the indexes whose flag is true, in ascending order: flags [F, T, T] give [1, 2].
	 * Returns null when no flag vector exists.
	 */
	public Vector<Integer> getSelectedPositions() {
		if (selectedFlags == null) {
			return null;
		}

		Vector<Integer> selectedVec = new Vector<Integer>();
		int k = 0;
		for (int i = 0; i < selectedFlags.size(); i++) {
			Boolean flagValue = selectedFlags.get(i);
			if (flagValue) {
				selectedVec.add(k++, i);
			}
		}

		return selectedVec;
	}

	/**
	 * Must cover every value getItemViewType returns (0 to 2) so the list view recycles each kind
	 * of row only into the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * In CityList the first cityCount positions are city rows: with cityCount 2, positions 0 and 1
	 * are TYPE_CITY and all later positions are TYPE_POI. MyLocation makes only position 0 a
	 * location row.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = TYPE_POI;
		switch (mode) {
		case SearchResult:
			break;
		case CityList:
			if (position + 1 <= cityCount) {
				ret = TYPE_CITY;
			}
			break;
		case MyLocation:
			if (position == 0) {
				ret = TYPE_LOCATION;
			}
			break;
		}
		return ret;
	}

	/**
	 * Number of city rows at the head of items, used both for view types and to keep those rows
	 * out of the POI numbering.
	 */
	private int cityCount;

	private PoiDisplayMode mode = PoiDisplayMode.SearchResult;

	public enum PoiDisplayMode {
		SearchResult, CityList, MyLocation
	}

	public void setMode(PoiDisplayMode mode) {
		this.mode = mode;
	}

	/**
	 * Replaces the city count outright, whereas addCity adds one to it; both switch mode to
	 * CityList.
	 */
	public void setCityMode(int cityCount) {
		mode = PoiDisplayMode.CityList;
		this.cityCount = cityCount;
	}
	
	public void addCity(){
		mode = PoiDisplayMode.CityList;
		cityCount ++;
	}

	public int getCityCount() {
		return cityCount;
	}
}
