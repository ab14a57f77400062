/*
 * Buys one product from the order screen after loading a product list into the shared order
 * helper. With a signed-in number, the billing answer is unpaid: the product id is kept, nothing
 * is recorded as ordered and the pay type is not "0". With an empty number, the buyer is sent to
 * phone registration with a flag to return to the map. HttpHelper keeps these identity values in
 * static fields, so signOut resets them after each test.
 */
package com.evleria.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Buying from the order screen: the billing SDK (a stand-in) answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void signOut() {
		// Resets the static identity fields; otherwise the number set by one test would carry into
		// the next.
		HttpHelper.mdn = ""; HttpHelper.imsi = ""; HttpHelper.cxcc = "-1"; HttpHelper.cityCode = "-1";
	}

	/** Starts the program, offers one product as the order query would, and buys it from the order screen. */
	private static BuyActivity buyOneProduct(String mdn) throws Exception {
		// The map screen is built first so the program is started before the order helper is used.
		Robolectric.buildActivity(MapActivity.class).setup();
		HttpHelper.mdn = mdn;
		HashMap<String, String> product = new HashMap<String, String>();
		product.put("type", "1");
		product.put("productId", "324848");
		product.put("price", "5");
		product.put("desc", "导航包月");
		product.put("productDesc", "5元30天");
		product.put("time", "2027-01-14");
		product.put("order", "DG");
		List<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
		products.add(product);
		// The map holds the fields an order query would return; the first row of the order screen,
		// clicked below, stands for this product.
		NaviManager.getInstance().getToolsHelper().setProductList(products);

		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		((LinearLayout) buy.findViewById(R.id.buyLayout)).getChildAt(0).performClick();
		// Runs the queued main-thread work so the billing result dialog or the register screen is
		// in place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return buy;
	}

	@Test
	public void aPurchaseEndsUnpaidAndNothingIsUnlocked() throws Exception {
		buyOneProduct("13800000001");
		OrderData order = NaviManager.getInstance().getToolsHelper();
		CustomAlertDialog shown = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("支付未完成", shown.getViews().messageView.getText().toString());
		assertEquals("324848", order.getProductId());
		// Null here means no product was recorded as ordered after the unpaid answer.
		assertNull(order.getOrderedProducts());
		assertTrue(!"0".equals(FeeManager.payType));
	}

	@Test
	public void withoutASignedInNumberTheBuyerIsSentToRegister() throws Exception {
		BuyActivity buy = buyOneProduct("");
		Intent next = shadowOf(buy).getNextStartedActivity();
		assertEquals(RegisterByPhoneNumber.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("back_to_map", false));
	}
}
