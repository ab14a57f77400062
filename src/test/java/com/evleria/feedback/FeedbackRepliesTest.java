/*
 * Opens the reply thread for feedback 12 against a LocalServer holding a fixed JSON thread at the
 * navi_feed_back address. It checks both the replies shown and the form-encoded bodies posted to
 * the server. The first test reads the question, one answer and one supplement. It then sends a
 * blank follow-up, which a toast refuses before any request, and a real one, which is posted. The
 * second test re-rates an earlier-rated answer through two dialogs. In both tests the server is
 * built and LocationJobsTest.startProgram runs before the screen opens.
 */
package com.evleria.feedback;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.evleria.testing.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.testing.LocalServer;
import com.evleria.widget.CustomAlertDialog;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback server is the navi_feed_back address, served by a LocalServer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRepliesTest {
	/**
	 * Kept in a field so stopServer can stop it even when an assertion fails midway; it stays null
	 * if the test failed before creating it.
	 */
	private LocalServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	private static String toastText() {
		// Expects the toast's view to be a group whose first child is the TextView that holds the
		// message.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theThreadShowsTheServersRepliesAndRefusesAnEmptyFollowUp() throws Exception {
		// The answer's content is percent-encoded in the JSON, and the tvAnswer check below
		// requires the screen to show it decoded.
		server = new LocalServer("[{\"content\":\"导航报错\",\"answers\":[{\"id\":5,\"content\":\"%E5%B7%B2%E4%BF%AE%E5%A4%8D\","
				+ "\"staffNumber\":7,\"staffNickname\":\"小王\"}],\"supplements\":[{\"content\":\"谢谢\"}]}]", R.string.navi_feed_back);
		LocationJobsTest.startProgram();
		ReplyListActivity screen = Robolectric.buildActivity(ReplyListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReplyListActivity.class).putExtra("content_id", 12)).setup().get();
		LinearLayout replies = screen.findViewById(R.id.reply_layout);
		// The three rows are the question, the answer and the supplement; loading is awaited
		// because it completes asynchronously.
		await(() -> replies.getChildCount() == 3);
		assertEquals("action=replyList&content_id=12", server.bodyFor("/navi_feed_back/"));
		assertEquals("导航报错", ((TextView) replies.getChildAt(0).findViewById(R.id.content)).getText().toString());
		assertEquals("已修复", ((TextView) replies.getChildAt(1).findViewById(R.id.tvAnswer)).getText().toString());
		assertEquals("谢谢", ((TextView) replies.getChildAt(2).findViewById(R.id.content)).getText().toString());

		// The check code shown on screen is copied into the check field, so only the blank content
		// can cause the refusal.
		String code = ((TextView) screen.findViewById(R.id.check_num)).getText().toString();
		((EditText) screen.findViewById(R.id.msg_content)).setText("  ");
		((EditText) screen.findViewById(R.id.check_result)).setText(code);
		screen.findViewById(R.id.msg_sendBtn).performClick();
		assertEquals("补充的内容不能为空！", toastText());
		// Still one request: the content of two spaces was refused locally and nothing was posted.
		assertEquals(1, server.requests.size());

		((EditText) screen.findViewById(R.id.msg_content)).setText("还是不行");
		screen.findViewById(R.id.msg_sendBtn).performClick();
		// Waits for a third request after sending; the second request must be the supplement post
		// for content_id 12.
		await(() -> server.requests.size() == 3);
		assertTrue(server.requests.get(1), server.requests.get(1).contains("action=supplement&content_id=12&content="));
	}

	/** Rating again an answer rated before: confirmed as the choice dialog opens, its checked first choice is sent. */
	@Test
	public void aRatingConfirmedAsOfferedSendsTheCheckedChoice() throws Exception {
		// A rating of 3 marks the answer as rated before, and the message checked below names it
		// 一般.
		server = new LocalServer("[{\"content\":\"导航报错\",\"answers\":[{\"id\":6,\"content\":\"%E5%B7%B2%E4%BF%AE%E5%A4%8D\","
				+ "\"staffNumber\":7,\"staffNickname\":\"小王\",\"rating\":3,\"ratingTime\":1}]}]", R.string.navi_feed_back);
		LocationJobsTest.startProgram();
		ReplyListActivity screen = Robolectric.buildActivity(ReplyListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReplyListActivity.class).putExtra("content_id", 12)).setup().get();
		LinearLayout replies = screen.findViewById(R.id.reply_layout);
		await(() -> replies.getChildCount() == 2);
		replies.getChildAt(1).findViewById(R.id.tvAnswer).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
		CustomAlertDialog again = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您上次提交的评价为：一般\n是否重新评价？", again.getViews().messageView.getText().toString());
		// The left button confirms the re-rating and opens the choice dialog; that dialog's right
		// button submits its first, already checked choice, which is sent as rating=1.
		again.getViews().leftButton.performClick();
		((CustomAlertDialog) ShadowDialog.getLatestDialog()).getViews().rightButton.performClick();
		await(() -> server.requests.size() == 2);
		assertEquals("action=rate&content_id=12&answer_id=6&rating=1", server.bodyFor("/navi_feed_back/"));
	}
}
