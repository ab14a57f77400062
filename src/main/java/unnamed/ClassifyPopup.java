/*
 * Builds a full-screen popup with a tab bar, a main list and a sub list, used for picking filter
 * categories. setTabs must run first: it labels the tabs and wires the click handlers, and until
 * then selectTab returns early. selectTab fills the main list from one Category. It restores the
 * earlier choice from the items' expanded and highlighted flags, then sizes the transparent bottom
 * strip. Picking a leaf item sends the tab index and the item's address to OnSelectListener and
 * closes the popup. The selected tab and indices, rowCount and the measured heights are fields
 * shared across these calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.tools.BitmapUtils;
import com.evleria.tools.DeviceInfo;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;

/**
 * 周边搜索筛选、分类的弹出框
 */
public class ClassifyPopup {

	private Context context;

	private View classifyBar; // 上边的搜索栏
	private ListView mainList; // 主项筛选
	private ListView subList; // 次项筛选
	private LinearLayout bottomLayout; // 弹出窗口的下方透明区
	private PopupWindow popupWindow; // 弹出框

	// 标题栏的标签
	private TextView[] tabViews = new TextView[2];
	private LinearLayout[] tabLayouts = new LinearLayout[2];

	private View anchorView; // 搜索栏锚点视图，用于计算筛选框高度

	private ArrayList<Category> tabs = null;

	private MainClassifyAdapter mainAdapter;
	private SubClassifyAdapter subAdapter;
	private ArrayList<SubCategory> mainItems = null;

	private OnSelectListener selectListener;

	private int barHeight;

	private int itemHeightPx; // 每一个条目在不同分辨率下的高度

	private int bottomMargin; // 弹出框底部空出的高度，用于留出点击弹出框关闭窗口的透明区
	private int anchorY = -1; // anchor的Y坐标
	private int screenHeight; // 屏幕高度

	private String[] tabTitles = new String[2];

	// 上次操作的各级索引
	public int savedTabIndex = -1; // 上次选择的Tab索引
	public int savedMainIndex = -1; // 上次选择的主索引
	public int savedSubIndex = -1; // 上次选择的子索引
	public int savedExtraIndex = -1;

	private DisplayMetrics displayMetrics = null;

	private int rowCount = 0; // 主项显示的行数

	/**
	 * selectTab and the list click handlers read and write these three fields; -1 means nothing is
	 * selected.
	 */
	private int selectedTab = -1; // 当前选择的标签项
	private int selectedMainIndex = -1; // 当前主项
	private int selectedSubIndex = -1; // 当前子项

	/**
	 * @return the popupWindow
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * 构造器
	 * 
	 * @param view
	 *            锚的视图
	 */
	public ClassifyPopup(View view) {

		anchorView = view;
		context = view.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.ui_around_calssifylayout,
				null);
		// 标题栏
		classifyBar = popupView.findViewById(R.id.ll_classifybar);
		// The tags are 1-based ("textview1", "layout1"), and both arrays hold two entries, so the
		// layout is expected to carry exactly two tabs.
		for (int i = 0; i < tabViews.length; i++) {
			// textview
			tabViews[i] = (TextView) classifyBar
					.findViewWithTag("textview" + (i + 1));
			tabLayouts[i] = (LinearLayout) classifyBar.findViewWithTag("layout"
					+ (i + 1));
		}

		// 主项筛选
		mainAdapter = new MainClassifyAdapter(context);

		// 次项筛选
		subAdapter = new SubClassifyAdapter(context);
		mainList = (ListView) popupView.findViewById(R.id.lv_main);
		PaddingFixer paddingFixer = PaddingFixer.getInstance();
		paddingFixer.fixListViewPadding(mainList);
		mainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		subList = (ListView) popupView.findViewById(R.id.lv_sub);
		paddingFixer.fixListViewPadding(subList);
		subList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mainList.setAdapter(mainAdapter);
		subList.setAdapter(subAdapter);

		// bottom layout
		bottomLayout = (LinearLayout) popupView.findViewById(R.id.ll_bottom);

		// The metrics and bar height must be known before any call to adjustBottomHeight, which
		// divides the free space into rows.
		displayMetrics = context.getResources().getDisplayMetrics();
		measureBar();
		updateHeights();

		// 构造Popup对象
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.update();

	}

	/**
	 * 量取筛选栏的高度
	 */
	private void measureBar() {

		// Each row is 55dp in pixels; adjustBottomHeight divides the free space by this value, so
		// it must be set before any tab is selected.
		itemHeightPx = BitmapUtils.dipToPx(context, 55); // 每一个条目在不同分辨率下的高度
		// An unspecified measure gives the bar's natural height before the popup has been laid
		// out.
		classifyBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		barHeight = classifyBar.getMeasuredHeight(); // 上方的标题栏的高度
	}

	// 刷新顶部和底部空白高度显示
	public void refresh() {

		updateHeights();
		adjustBottomHeight();
	}

	// 回顾各个高度
	private void updateHeights() {

		// A square screen counts as landscape because the test is strictly width < height. For
		// example, at density 2 the margin is 200px in portrait and 20px in landscape.
		screenHeight = displayMetrics.heightPixels; // 屏幕高度
		// 检测手机底部高度
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		if (width < height)// 竖屏
			bottomMargin = (int) (100.0f * DeviceInfo.getInstance().getDensity());
		else
			// 横屏
			bottomMargin = (int) (10.0f * DeviceInfo.getInstance().getDensity());
	}

	private int getAnchorY() {
		// 每次都重新计算锚点视图在屏幕上的Y坐标
		int[] coord = new int[2];
		// The position is read fresh on each call, so a moved anchor is picked up.
		anchorView.getLocationOnScreen(coord);
		anchorY = coord[1];
		return anchorY;
	}

	/**
	 * 调整底部高度
	 */
	private void adjustBottomHeight() {
		// Until a tab has been selected, rowCount is 0 and the bottom strip keeps its layout
		// height.
		if (rowCount == 0) {
			return;
		}

		int anchorY = getAnchorY(); // 获取y坐标
		// adjustHeight is the screen space below the bar, minus the margin, that the rows can use.
		// When the rows overflow it, the strip takes only the part left after the last whole row,
		// so no row is shown cut off. Example: screen 1920, bar 100, anchorY 300, margin 200 gives
		// 1320. With 110px rows, 15 rows (1650) give 12 whole rows and a strip of 0+200. Five rows
		// (550) give a strip of 1320-550+200 = 970.
		int adjustHeight = screenHeight - barHeight - anchorY - bottomMargin; // 可调整高度也就是透明区的高度
		int allItemsHeight = itemHeightPx * rowCount; // 以像素为单位的所有项高度
		if (allItemsHeight >= adjustHeight) {
			// 占用额外的高度
			int extraCount = adjustHeight / itemHeightPx; // 完全被占用的行数
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			lp.height = adjustHeight
					- extraCount
					* itemHeightPx + bottomMargin;
			bottomLayout.setLayoutParams(lp);
		} else {
			// 没有充斥透明区，直接加上
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			lp.height = adjustHeight
					- allItemsHeight + bottomMargin;
			bottomLayout.setLayoutParams(lp);
		}

	}

	/**
	 * 设置分类标签
	 * 
	 * @param tabs
	 *            标签对象数组
	 */
	public void setTabs(ArrayList<Category> tabs) {
		// A null or empty list clears tabs and returns before any views or listeners are touched,
		// so later selectTab calls do nothing.
		if (tabs == null || tabs.size() == 0) {
			this.tabs = null;
			return;
		}

		this.tabs = tabs;

		// 看看是不是弹出框已经显示，先收缩了
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		// 设置标题栏的文本和单击事件
		for (int i = 0; i < tabViews.length; i++) {
			// A null tab stays visible but disabled; its click still reaches selectTab, which
			// returns for a null tab.
			if (i < this.tabs.size()) {
				Category tab = this.tabs.get(i);
				if (tab == null) {
					// 禁用
					tabViews[i].setEnabled(false);
					tabLayouts[i].setEnabled(false);
				} else {
					String curCity = tab.getSelectedName();
					if (TextUtils.isEmpty(curCity)) {
						tabViews[i].setText(tab.getName());
					} else {
						tabViews[i].setText(curCity);
					}

				}
				// 设置分类标题
				if (tabTitles[i] == null || tabTitles[i].length() == 0) {
					tabTitles[i] = tabViews[i].getText().toString();
				}
			} else {
				// 隐藏这个标签项
				tabViews[i].setVisibility(View.GONE);
				tabLayouts[i].setVisibility(View.GONE);
			}

			// 设置单击事件
			final int tabIndex = i;

			tabLayouts[i].setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					selectTab(tabIndex);

				}
			});
		}

		// 设置listview的事件
		mainList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubCategory mitem = mainAdapter.getItemAt(position);
				// A main item with no children is a final choice, reported at once. An item with
				// children only highlights itself and fills the sub list. The popup is showing
				// when this runs, so togglePopup closes it.
				if (mitem.getItems() == null || mitem.getItems().size() == 0) {
					// 没有子项，是单选
					if (selectListener != null) {
						selectListener.onSelected(selectedTab,
								mitem.getAddress());
					}
					togglePopup(); // 收起弹出框

				} else {
					mainAdapter.setSelectedPosition(position);
					mainAdapter.notifyDataSetChanged();
					// 更新子项
					subAdapter.setItems(mitem.getItems());
					subAdapter.notifyDataSetChanged();
				}

			}
		});

		subList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryItem sitem = subAdapter.getItemAt(position);

				if (selectListener != null) {
					selectListener.onSelected(selectedTab, sitem.getAddress());
				}
				togglePopup(); // 收起弹出框
			}
		});

		bottomLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					// 收起

					popupWindow.dismiss();

				}

			}
		});

	}

	/**
	 * showAsDropDown places the popup directly below the anchor view.
	 */
	public void togglePopup() {
		// 展开、收起
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(anchorView);
		}

	}

	/**
	 * 选择一个标签
	 * 
	 * @param index
	 *            标签索引值
	 */
	public void selectTab(int index) {

		// 判断是否处于展开状态
		if (selectedTab != -1 && selectedTab == index && popupWindow != null
				&& popupWindow.isShowing()) {
			// 收起弹出框
			popupWindow.dismiss();
			return;
		}

		if (tabs == null || tabs.size() <= 0) {
			// 标签未初始化
			return;
		}
		if (index < tabs.size()) {
			Category tab = tabs.get(index);
			if (tab == null) {
				return;
			} else {
				selectedTab = index;
			}

			// 重置
			selectedMainIndex = -1;
			selectedSubIndex = -1;

			// 更新主项
			mainItems = tab.getSubCategories();
			rowCount = tab.getCount();
			adjustBottomHeight();
			// setItems resets the adapter's selected position to -1, so the restored selection
			// below must be set after it.
			mainAdapter.setItems(mainItems);
			// 子项空
			subAdapter.setItems((ArrayList<CategoryItem>) null);

			// 上次是否有选择过？如果有选择过，则索引不为-1
			updateSelection(mainItems);

			// 有选择了？如果有则表示有三级，如果没有则表示只有两级
			boolean isSetted = false;
			// The sub list and its selection are restored only when both a main and a sub index
			// were found.
			if (selectedMainIndex >= 0) {
				mainAdapter.setSelectedPosition(selectedMainIndex);
				if (selectedSubIndex >= 0) {
					// 存在子项
					subList.setVisibility(View.VISIBLE);
					SubCategory mitem = mainItems.get(selectedMainIndex);
					subAdapter.setItems(mitem.getItems()); // 更新子项
					subAdapter.setSelectedPosition(selectedSubIndex);

					isSetted = true;
				}
			}
			// With no restored sub choice, the sub list is shown if any main item has children and
			// hidden otherwise. An empty main list leaves its visibility unchanged.
			if (isSetted == false) {
				// 隐藏
				for (int k = 0; k < mainItems.size(); k++) {
					SubCategory item = mainItems.get(k);
					if (item.getItems() == null || item.getItems().size() <= 0) {
						subList.setVisibility(View.GONE);
					} else { // 只要有一项有子项则显示
						subList.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			mainAdapter.notifyDataSetChanged();
			subAdapter.notifyDataSetChanged();

			// 设置字体颜色
			for (int k = 0; k < tabViews.length; k++) {
				tabViews[k].setSelected(k == index);
				tabLayouts[k].setSelected(k == index);
			}

		}
	}

	/**
	 * 更新选择项
	 * 
	 * @param mainItems
	 */
	private void updateSelection(ArrayList<SubCategory> mainItems) {
		// The first expanded item wins, and its first highlighted child gives the sub index.
		// Example: [A, B expanded with children [x, y highlighted]] gives main 1, sub 1. If no
		// item is expanded, both indices stay -1.
		for (int k = 0; k < mainItems.size(); k++) {
			SubCategory item = mainItems.get(k);
			if (item.isExpanded()) {

				selectedMainIndex = k;
				ArrayList<CategoryItem> substeps = item.getItems();
				if (substeps == null || substeps.size() <= 0) {
					// 没有子项
					break;
				}
				// 若有子项，则检查子项是否有高亮的，有则表明是高亮的
				for (int sk = 0; sk < substeps.size(); sk++) {
					CategoryItem sitem = substeps.get(sk);

					if (sitem.isHighlighted()) {
						selectedSubIndex = sk;
						break; // 找到这个选项了
					} else
						selectedSubIndex = -1;
				}
				break;
			} else {
				// 不是完整的项
				selectedMainIndex = -1;
				selectedSubIndex = -1;
			}
		}
	}

	/**
	 * 设置选择监听器
	 */
	public void setOnSelectListener(OnSelectListener listener) {

		selectListener = listener;
	}

	/**
	 * 供外部调用的用于选择监听的类
	 */
	public interface OnSelectListener {
		/**
		 * 当选择某个项的时候，由该函数回调
		 * 
		 * @param index
		 *            选择项的索引
		 * @param value
		 *            选择项对应的值
		 */
		void onSelected(int index, String value);
	}
}
