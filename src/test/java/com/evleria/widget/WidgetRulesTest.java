/*
 * Tests several widgets on one plain activity, which is created anew for each test through the
 * field initializer. `touch` sends single touch events to a `PullToRefreshLayout`, and `footer`
 * reads the layout's footer text. The first two tests use these helpers to check when a pull up
 * loads more and when the layout stays still. The other tests build adapters' rows, measure lists,
 * click a dialog's and a calendar's buttons, and drive the traffic widget through Robolectric's
 * `AppWidgetManager` shadow. The last test shifts the default time zone and polls a live service,
 * then restores the zone in `finally`.
 */
package com.evleria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.pubobj.PoiBase;
import com.evleria.pullableview.PullToRefreshLayout;
import com.evleria.pullableview.Pullable;
import com.evleria.stubs.Host;
import com.evleria.topwidget.service.TIService;
import com.evleria.topwidget.ui.TIWidget;
import com.evleria.view.NoScrollListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit creates a new instance of the class for each test, so every test gets its own
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A content view whose end is showing, so it lets a pull up start. */
	static class EndOfList extends View implements Pullable {
		EndOfList(Activity a) {
			super(a);
		}

		/**
		 * Content that cannot pull down, so only the pull-up path is tested.
		 */
		public boolean canPullDown() {
			return false;
		}

		public boolean canPullUp() {
			return true;
		}
	}

	private static void touch(ViewGroup v, int action, float y) {
		// Each event is a single pointer at x = 10, and it is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String footer(PullToRefreshLayout layout) {
		// Reads the layout's second child, which holds the pull-up footer's text.
		return ((TextView) layout.getChildAt(1)).getText().toString();
	}

	@Test
	public void pullUpLoadsMoreUntilTheResultIsReported() {
		PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
		layout.addView(new EndOfList(activity));
		activity.setContentView(layout);
		final int[] loads = { 0 };
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) {
			}

			public void onLoadMore(PullToRefreshLayout l) {
				loads[0]++;
			}

			public void onDataRefresh() {
			}
		});
		// 60 dp converted to pixels with the display density.
		float threshold = 60 * activity.getResources().getDisplayMetrics().density;
		// a short pull falls back without loading
		touch(layout, MotionEvent.ACTION_DOWN, 400);
		// The finger travels one threshold, so the layout moves only half of it and is not armed.
		touch(layout, MotionEvent.ACTION_MOVE, 400 - threshold);
		assertEquals("上拉加载更多", footer(layout));
		touch(layout, MotionEvent.ACTION_UP, 400 - threshold);
		assertEquals(0, loads[0]);
		// the layout follows half the finger's travel: twice the threshold arms it
		touch(layout, MotionEvent.ACTION_DOWN, 400);
		// Travel of 2 × threshold + 2 moves the layout threshold + 1, past the threshold; at
		// density 1 that is 122 px of travel and 61 px of movement against 60.
		touch(layout, MotionEvent.ACTION_MOVE, 400 - 2 * threshold - 2);
		assertEquals("释放立即加载", footer(layout));
		touch(layout, MotionEvent.ACTION_UP, 400 - 2 * threshold - 2);
		assertEquals("正在加载...", footer(layout));
		assertEquals(1, loads[0]);
		// Reporting no more data shows its own message until a delayed reset.
		layout.loadMoreFinish(PullToRefreshLayout.NO_MORE);
		assertEquals("没有更多数据了", footer(layout));
		// Advancing the main looper by 1000 ms runs the delayed reset back to the idle footer
		// text.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("上拉加载更多", footer(layout));
	}

	@Test
	public void contentThatCannotPullKeepsTheLayoutStill() {
		PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
		// A plain `View` is not `Pullable`.
		View content = new View(activity);
		layout.addView(content);
		final boolean[] called = { false };
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) {
				called[0] = true;
			}

			public void onLoadMore(PullToRefreshLayout l) {
				called[0] = true;
			}

			public void onDataRefresh() {
				called[0] = true;
			}
		});
		// Drags 500 px down and then 500 px up; neither drag may call the listener or change the
		// footer.
		touch(layout, MotionEvent.ACTION_DOWN, 100);
		touch(layout, MotionEvent.ACTION_MOVE, 600);
		touch(layout, MotionEvent.ACTION_UP, 600);
		touch(layout, MotionEvent.ACTION_DOWN, 600);
		touch(layout, MotionEvent.ACTION_MOVE, 100);
		touch(layout, MotionEvent.ACTION_UP, 100);
		assertFalse(called[0]);
		assertEquals("上拉加载更多", footer(layout));
	}

	@Test
	public void noScrollListMeasuresAllItsRows() {
		String[] rows = { "a", "b", "c", "d", "e", "f", "g", "h" };
		ListView plain = new ListView(activity);
		NoScrollListView full = new NoScrollListView(activity, null);
		// Height is capped at 100 px with AT_MOST, and width is fixed at 300 px.
		int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
		int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		for (ListView list : new ListView[] { plain, full }) {
			list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
			list.measure(width, spec);
		}
		// The plain list stops at the 100 px cap.
		assertEquals(100, plain.getMeasuredHeight());
		View row = full.getAdapter().getView(0, null, full);
		// One row measured with no height limit gives the height of a single row.
		row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Eight rows stacked give at least 8 × row height, so the no-scroll list grew past the 100
		// px cap.
		assertTrue(full.getMeasuredHeight() >= rows.length * row.getMeasuredHeight());
	}

	@Test
	public void alertButtonsDismissAndReportTheirRole() {
		final int[] which = { 0 };
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				which[0] = w;
			}
		};
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("提示");
		// An empty message hides the message view.
		dialog.setMessage("");
		// The positive label is null.
		dialog.setPositiveButton(null, l).setNegativeButtonRes(com.evleria.R.string.ui_center, l);
		dialog.show();
		CustomAlertDialog.ViewHolder v = dialog.getViews();
		assertEquals(View.GONE, v.messageView.getVisibility());
		// an empty label falls back to the default; the *Res setters fill the other slot
		assertEquals("确定", v.rightButton.getText().toString());
		assertEquals(View.GONE, v.leftLayout.getVisibility());
		v.rightButton.performClick();
		// The click reports the positive role to the listener and dismisses the dialog.
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCalendarOpenedAfterItsRangePagesBackAndForthToItsMonth() {
		CalendarView calendar = new CalendarView(activity); // opened today, after MAX_DATE
		TextView month = (TextView) calendar.findViewById(R.id.month_name);
		String opened = month.getText().toString();
		// Moves back one month, which enables the next button.
		calendar.findViewById(R.id.pre_btn).performClick();
		View next = calendar.findViewById(R.id.next_btn);
		assertTrue(next.isEnabled());
		// Returning to the month the calendar opened on disables the next button again.
		next.performClick();
		assertEquals(opened, month.getText().toString());
		assertFalse(next.isEnabled());
	}

	@Test
	public void aPoiRowBuiltOnTheRecycledFooterShowsThePoi() {
		PoiListAdapter adapter = new PoiListAdapter(activity);
		adapter.addItem(new PoiListItem(null, new PoiBase("西湖", "北山街", 0, 0), false, -1, -1, 850));
		// The second item is built with a trailing true and has footer text; its view is later
		// handed back as a recycled view.
		PoiListItem more = new PoiListItem(null, new PoiBase("", "", 0, 0), false, -1, -1, -1, true);
		more.footerText = "更多";
		adapter.addItem(more);
		ListView list = new ListView(activity);
		View footer = adapter.getView(1, null, list);
		// Passes the footer's view as the recycled view for the POI row at position 0.
		View row = adapter.getView(0, footer, list);
		assertEquals("西湖", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void tappingTheWidgetsTrafficTextAsksItsServiceToOpenTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager home = AppWidgetManager.getInstance(app);
		// Places one widget with the idle layout and keeps its id for reading its views.
		int widget = shadowOf(home).createWidget(TIWidget.class, R.layout.tiwidget_idle);
		// Runs the same check with the running flag false and then true.
		for (boolean running : new boolean[] { false, true }) {
			TIWidget.pushUpdate(app, null, TIWidget.RadioState.PLAYNOMAL, "频道1", running, 2, "畅通", false, true, true, true);
			// Drains the services started by the update, so the next started service is the one
			// from the click.
			while (shadowOf(app).getNextStartedService() != null) {
			}
			shadowOf(home).getViewFor(widget).findViewById(R.id.titrafinfotext).performClick();
			Intent started = shadowOf(app).getNextStartedService();
			// A click that starts no service counts as 0 and fails; both states must send GotoApp
			// = 1.
			assertEquals(1, started == null ? 0 : started.getIntExtra("GotoApp", 0));
		}
	}

	@Test
	public void aSearchResultRowOfTheFirstLayoutShowsThePoi() {
		PoiListAdapter3 adapter = new PoiListAdapter3(activity);
		adapter.addItem(new PoiListItem(null, new PoiBase("西湖", "北山街", 0, 0), false, -1, -1, 850));
		View row = adapter.getView(0, null, new ListView(activity));
		assertEquals("西湖", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void aCheckableMenuRowShowsItsNameAndItsCheckBox() {
		MapExMenuAdapter adapter = new MapExMenuAdapter(activity, 0);
		adapter.addItem(new MapExMenuItemCheckable(3, null, "实时路况", null, true, true));
		ViewGroup row = (ViewGroup) adapter.getView(0, null, new ListView(activity));
		// The row's view with id 200 holds the check box as its first child.
		View check = ((ViewGroup) row.findViewById(200)).getChildAt(0);
		// The check box's background is created from the checked drawable.
		assertEquals(R.drawable.btn_check_on, shadowOf(check.getBackground()).getCreatedFromResId());
		// The name is found by position: child 0, then that view's child 2, then its child 0.
		TextView name = (TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(2)).getChildAt(0);
		assertEquals("实时路况", name.getText().toString());
	}

	/** In its minute window (27 to 33 past) the traffic widget's service shows the weather of the phone's city (Beijing). */
	@Test
	public void inItsWindowTheWidgetShowsTheWeatherOfThePhonesCity() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The current minute of the hour, 0 to 59.
		long minute = System.currentTimeMillis() / 60000 % 60;
		// Sets an offset of (88 − minute) mod 60 minutes, which moves local time to 28 past; at
		// minute 50 the offset is 38, and 50 + 38 = 88, which is 28 past.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (88 - minute) % 60))); // now 28 past there
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		try {
			LocationJobsTest.startProgram();
			AppWidgetManager home = AppWidgetManager.getInstance(app);
			int widget = shadowOf(home).createWidget(TIWidget.class, R.layout.tiwidget_idle); // placed, it starts its service
			app.startService(new Intent(app, TIService.class).putExtra("TIWidgetAction", 3)); // its start where no licence is asked
			String shown = "";
			// Polls up to 300 times, sleeping 20 ms and advancing the main looper 100 ms each
			// time, until the widget's traffic text begins with the city name.
			for (int i = 0; i < 300 && !shown.startsWith("北京："); i++) {
				Thread.sleep(20); // the service asks the servers in real time
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				TextView info = (TextView) shadowOf(home).getViewFor(widget).findViewById(R.id.titrafinfotext);
				shown = info == null ? "" : info.getText().toString();
			}
			assertTrue(shown, shown.startsWith("北京："));
		} finally {
			app.stopService(new Intent(app, TIService.class));
			Host.stop();
			TimeZone.setDefault(zone);
		}
	}
}
