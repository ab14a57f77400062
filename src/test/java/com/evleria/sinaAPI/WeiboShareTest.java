/*
 * Checks Weibo sharing under Robolectric. share() binds an account, opens ShareActivity with text
 * and a token, sends, and waits for the toast, against a LocalServer at the weibo_api address
 * whose HTTP status each test chooses. The first test then rebuilds the signature base from the
 * captured Authorization header and form body and checks the signature with HmacSha1Signer. Other
 * tests share through ShareHelper or through a place's details screen, whose share dialog leads to
 * the Weibo screen; they check the posted body and the text offered for the place.
 */
package com.evleria.sinaAPI;

import static com.evleria.testing.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.Host;
import com.evleria.testing.LocalServer;
import com.evleria.weibo.User;
import com.evleria.weibo.Weibo;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing from the share screen posts a status, signed for the bound account, to the weibo server;
 * a place's share opens the Weibo screen with the place's text.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	/**
	 * Stopped after each test only if one was created; the place-screen test uses the Host servers
	 * instead.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
		Host.stop();
	}

	/**
	 * Every call answers with the same error body, so only the status set here makes the 200 and
	 * 400 results differ. The loop waits up to 400 × 25 ms for any toast.
	 */
	private String share(int status) throws Exception {
		server = new LocalServer("{\"error\":\"repeated text\"}", R.string.weibo_api);
		server.status = status;
		EnaviAplication app = (EnaviAplication) RuntimeEnvironment.getApplication();
		Weibo.getInstance().setAccessToken("tok42");
		app.updateWeiboAccount(new User("7", "路人"), "sina");
		Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_CONTENT, "在 天安门")
				.putExtra(ShareActivity.EXTRA_ACCESS_TOKEN, "tok42");
		Robolectric.buildActivity(ShareActivity.class, intent).setup().get().findViewById(R.id.title_right).performClick();
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theStatusGoesOutSignedAndItsSuccessIsShown() throws Exception {
		assertEquals("分享成功！", share(200));
		String body = server.bodyFor("/weibo_api/statuses/update.json");
		// 在 天安门 is UTF-8 percent-encoded, with the space as %20 rather than +.
		assertEquals("status=%E5%9C%A8%20%E5%A4%A9%E5%AE%89%E9%97%A8", body);
		// The server's check: the signature of the request's parameters, keyed by the app's and the token's secrets.
		Map<String, String> p = new TreeMap<String, String>();
		// substring(6) drops the "OAuth " prefix. The header pairs and the body pairs are then
		// split and decoded alike, and the TreeMap keeps them sorted by key, the order the base
		// string needs.
		for (String kv : (server.authorization.substring(6).replace("\"", "") + "," + body.replace('&', ',')).split(",")) {
			p.put(kv.substring(0, kv.indexOf('=')), Uri.decode(kv.substring(kv.indexOf('=') + 1)));
		}
		assertEquals("tok42", p.get("oauth_token"));
		// The signature itself is left out of the string it signs.
		String signature = p.remove("oauth_signature");
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			base.append(base.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(OAuthSignerBase.percentEncode(e.getValue()));
		}
		// The base string is the method, the encoded full URL and the encoded sorted parameters,
		// joined by &.
		String message = "POST&" + OAuthSignerBase.percentEncode(RuntimeEnvironment.getApplication().getString(R.string.weibo_api)
				+ "statuses/update.json") + "&" + OAuthSignerBase.percentEncode(base.toString());
		// The test knows only the token value, so the token's secret is passed as null.
		assertEquals(new HmacSha1Signer().sign(message, new OAuthToken("tok42", null)), signature);
	}

	@Test
	public void aPointsShareFromTheHelperPostsItsTextEncodedOnce() throws Exception {
		server = new LocalServer("{}", R.string.weibo_api);
		Weibo.getInstance().setAccessToken("tok42");
		// With no centre point set, the body holds only the status. It must match the body above
		// exactly, which shows the text was percent-encoded just once.
		ShareHelper.setCenterPoint(null);
		ShareHelper.sharePoiLocation("在 天安门", Robolectric.buildActivity(Activity.class).setup().get());
		await(() -> server.bodyFor("/weibo_api/statuses/update.json") != null);
		assertEquals("status=%E5%9C%A8%20%E5%A4%A9%E5%AE%89%E9%97%A8", server.bodyFor("/weibo_api/statuses/update.json"));
	}

	@Test
	public void aRefusedStatusShowsWhyByTheServersCode() throws Exception {
		assertEquals("分享失败！请修改微博文字内容或者稍后再试！", share(400));
	}

	/** Shares the place from its details screen to the bound account and returns the Weibo screen. */
	private Dialog sharePlace() throws Exception {
		EnaviAplication app = (EnaviAplication) RuntimeEnvironment.getApplication();
		app.updateWeiboAccount(new User("7", "路人"), "sina");
		Robolectric.buildActivity(MapActivity.class).setup();
		Intent intent = new Intent(app, PoiDetail.class).putExtra(PoiDetail.POI_INFO,
				new PoiBase("王府井百货大楼", "东城区王府井大街255号", 419078880, 143686080));
		PoiDetail detail = Robolectric.buildActivity(PoiDetail.class, intent).setup().get();
		detail.findViewById(R.id.ll_share).performClick();
		// The test waits until the latest dialog has the Sina account row before clicking it.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ly_sina_account) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_sina_account).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aPlacesShareReachesTheWeiboScreenWithItsText() throws Exception {
		Host.start();
		Dialog weibo = sharePlace();
		assertTrue(weibo.isShowing());
		String text = ((EditText) weibo.findViewById(R.id.tv_shareMessage)).getText().toString();
		assertTrue(text, text.startsWith("#示例应用#位置分享：\n王府井百货大楼;东城区王府井大街255号;\nhttp://"));
	}

	@Test
	public void aPlacesShareSendsItsPositionAsLatitudeAndLongitude() throws Exception {
		server = new LocalServer("{}", R.string.weibo_api);
		sharePlace().findViewById(R.id.btn_share).performClick();
		await(() -> server.bodyFor("/weibo_api/statuses/update.json") != null);
		String body = server.bodyFor("/weibo_api/statuses/update.json");
		// The place's 419,078,880 and 143,686,080, divided by 3,600,000, give 116.4108 and
		// 39.9128, which are sent as long and lat ahead of the status.
		assertTrue(body, body.startsWith("lat=39.9128&long=116.4108&status="));
	}
}
