/*
 * Shows one feedback thread as a list of questions, staff answers and follow-ups, and lets the
 * user add a follow-up or rate an answer. onCreate asks the ReplyManager for the list. Click
 * listeners and the list result arrive as Handler messages; ReplyHandler routes them to
 * showReplies or to the managed dialogs. The dialogs read shared fields (nickname, itemNumber,
 * selectedRating, replyTarget) that the handler fills in just before showing them. The bottom
 * input bar is rebuilt on configuration changes, and typed text and focus are carried across the
 * rebuild.
 */
package com.evleria.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.net.URLDecoder;
import java.util.ArrayList;

public class ReplyListActivity extends BaseActivity{
	/**
	 * Message codes sent by the answer click listeners in showReplies and handled by ReplyHandler.
	 */
	private static final int MSG_ANSWER_PICKED = 1;// 选中回答
	private static final int MSG_RATE_ANSWER = 2;// 评价回答
	private static final int MSG_RATE_ASK = 3;// 发起评价
	
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_SERVICE_INFO = 4;// 客服信息提示框
	private static final int DIALOG_RATE_CONFIRM = 5;// 评价确认对话框
	private static final int DIALOG_RATE_CHOICE = 6;// 评价提交对话框

	private LinearLayout replyLayout;// 问答显示区域
	private EditText msgEdit;// 补充内容编辑框
	private EditText checkEdit;// 验证码编辑框
	private TextView checkNumView;// 验证码显示
	private TextView sendButton;// 发送按钮
	private LinearLayout bottomLayout;
	private ReplyManager replyManager = null;
	/**
	 * Answer id used by the rating submit button; copied from arg2 of every message ReplyHandler
	 * receives.
	 */
	private int replyTarget = 0;

	/**
	 * Index 0..3 into this array is selectedRating; the rating value sent and received is that
	 * index plus one.
	 */
	private String[] ratingLabels = {"非常满意", "满意", "一般", "不满意" };
	private int selectedRating = 0;
	private int itemNumber = 0;
	private String nickname = "";
	
	private Handler handler = new ReplyHandler(this);

	/**
	 * Four-digit code the user must type back before a follow-up is sent; replaced in onCreate and
	 * after each send.
	 */
	private int verifyCode = 1681;
	
	private View bottomView = null;
	/**
	 * Focus and text captured by saveState and put back by restoreState around a bottom bar
	 * rebuild; -1 and null mean nothing was captured.
	 */
	int focusedViewId = -1;
	String savedMsg = null;
	String savedCheck = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uireplylistview);
		
		// A missing id leaves replyManager and every view field null, so onDestroy and
		// onConfigurationChanged must tolerate that.
		int contentId = getIntent().getIntExtra("content_id", -1);
		if (contentId == -1) {
			CustomToast.makeToast(this, "获取的主题id错误", Toast.LENGTH_SHORT).show();
		} else {
			replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
			replyManager = new ReplyManager(this, handler, contentId);
			replyManager.requestReplyList();
			
		 ((TextView)findViewById(R.id.title)).setText("我的反馈");
		 
			ImageButton backBtn = (ImageButton)findViewById(R.id.title_left);
			backBtn.setImageResource(R.drawable.ui_title_btn_back);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageButton rightBtn = (ImageButton)findViewById(R.id.title_right);
			rightBtn.setVisibility(View.INVISIBLE);
			// Math.random() is in [0,1), so this gives 1000..9999; for example 0.5 gives 4500 +
			// 1000 = 5500.
			verifyCode = (int)(Math.random() * 9000) + 1000;
			bottomLayout = (LinearLayout)findViewById(R.id.ll_buttom);
			setupBottomBar();
		}
	}
	
	/**
	 * Inflates a fresh bottom bar and rebinds the edit fields and listeners to it, so any earlier
	 * text is lost unless the caller saves it first.
	 */
	private void setupBottomBar()
	{
		getCurrentFocus();
		bottomLayout.removeAllViews();
		bottomView = LayoutInflater.from(this).inflate(R.layout.uireplylistview_bottom, null);
		bottomLayout.addView(bottomView);
		bottomView.clearFocus();
		msgEdit = (EditText) bottomView.findViewById(R.id.msg_content);
		msgEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		checkNumView = (TextView) findViewById(R.id.check_num);
		checkEdit = (EditText) bottomView.findViewById(R.id.check_result);
		// Shows the current code so submitReply can compare the typed value against this text.
		checkNumView.setText(String.valueOf(verifyCode));
		checkEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		checkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					submitReply();
				}
				// Returning false leaves the Done action to its default handling after the submit.
				return false;
			}
		});
		sendButton = (TextView) bottomView.findViewById(R.id.msg_sendBtn);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitReply();
				
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty text, more than 200 characters,
	 * empty code, then a code that differs from the displayed one. Only when all pass is the
	 * follow-up sent, both fields cleared and a new code shown.
	 */
	private void submitReply()
	{
		String chkNum = checkEdit.getText().toString();
		String msg = msgEdit.getText().toString();
		if (msg == null || msg.equals("null") || msg.trim().equals("")) {
			CustomToast.makeToast(ReplyListActivity.this, "补充的内容不能为空！", Toast.LENGTH_SHORT).show();
		} else if (msg.length() > 200) {
			CustomToast.makeToast(ReplyListActivity.this, "补充的内容过长，请不要超过200个汉字！", Toast.LENGTH_SHORT).show();
		} else if (chkNum == null || chkNum.trim().equals("")) {
			CustomToast.makeToast(ReplyListActivity.this, "验证码不能为空。", Toast.LENGTH_SHORT).show();
		} else if (!chkNum.equals(checkNumView.getText().toString())) {
			CustomToast.makeToast(ReplyListActivity.this, "您输入的验证码不正确，请重新输入。", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
			replyManager.sendSupplement(msg);
			checkEdit.setText("");
			msgEdit.setText("");
			verifyCode = (int)(Math.random() * 9000) + 1000;
			checkNumView.setText(String.valueOf(verifyCode));
		}
	}

	/**
	 * Rebuilds the whole list on each call: each question is followed by its answers and then its
	 * follow-ups, all appended as flat siblings in replyLayout.
	 */
	private void showReplies(ArrayList<ReplyItem> replyList) {
		replyLayout.removeAllViews();
		for (int i = 0; i < replyList.size(); i++) {
			final ReplyItem reply = replyList.get(i);
			View replyItem = LayoutInflater.from(this).inflate(getResources().getLayout(R.layout.ui_reply_item_ask), null);
			TextView content = (TextView) replyItem.findViewById(R.id.content);
			content.setText(reply.getContent());
			replyLayout.addView(replyItem);
			ArrayList<ReplyAnswer> answers = reply.getAnswers();
			if (answers != null) {
				for (int j = 0; j < answers.size(); j++) {
					final ReplyAnswer answer = answers.get(j);
					View answerItem = LayoutInflater.from(this).inflate(
							getResources().getLayout(R.layout.ui_reply_item_answer), null);
					Button btnAnswer = (Button) answerItem.findViewById(R.id.btnAnswer);
					btnAnswer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// arg2 carries the staff number and obj the nickname for the info
							// dialog.
							handler.sendMessage(handler.obtainMessage(MSG_ANSWER_PICKED, 0, answer.getStaffNumber(), answer.getStaffNickname()));
						}
					});
					TextView tvAnswer = (TextView) answerItem.findViewById(R.id.tvAnswer);
					tvAnswer.setText(URLDecoder.decode(answer.getContent()));
					tvAnswer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Ratings held in ReplyManager.ratedAnswers, keyed by the answer id as
							// a string, are checked before the rating on the answer itself.
							if (ReplyManager.ratedAnswers.get("" + answer.getId()) != null) {// 已评价
								handler.sendMessage(handler.obtainMessage(MSG_RATE_ANSWER,
										Integer.parseInt(ReplyManager.ratedAnswers.get("" + answer.getId())), answer.getId()));
							} else {
								// A zero rating or zero rating time counts as not rated, so the
								// user is asked to rate instead of shown a previous rating.
								if (answer.getRating() == 0 || answer.getRatingTime() == 0) {// 未评价
									handler.sendMessage(handler.obtainMessage(MSG_RATE_ASK, 0, answer.getId()));
								} else {// 已评价
									handler.sendMessage(handler.obtainMessage(MSG_RATE_ANSWER, answer.getRating(), answer.getId()));
								}
							}

						}
					});
					replyLayout.addView(answerItem);
				}
			}
			// 添加追问
			ArrayList<Supplement> sms = reply.getSupplements();
			if (sms != null) {
				for (int k = 0; k < sms.size(); k++) {
					Supplement item = sms.get(k);
					View replyItem2 = LayoutInflater.from(this).inflate(
							getResources().getLayout(R.layout.ui_reply_item_ask), null);

					TextView content1 = (TextView) replyItem2.findViewById(R.id.content);
					content1.setText(item.getContent());
					replyLayout.addView(replyItem2);
				}

			}
		}
		// 强制重绘界面
		replyLayout.postInvalidate();
	}

	class ReplyHandler extends BaseHandler {
		public ReplyHandler(Activity m_oAct) {
			this.m_oAct = m_oAct;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// For the rating messages arg2 is the answer id, which the choice dialog later
			// submits.
			replyTarget = msg.arg2;
			switch (msg.what) {
			case MSG_ANSWER_PICKED:
				itemNumber = msg.arg2;
				nickname = msg.obj.toString();
				removeDialog(DIALOG_SERVICE_INFO);
				showDialog(DIALOG_SERVICE_INFO);
				break;
			case MSG_RATE_ANSWER:
				// Converts a 1-based rating to a label index, so rating 2 selects ratingLabels[1].
				selectedRating = msg.arg1 - 1;
				// Managed dialogs are cached after creation; removing first forces onCreateDialog
				// to rebuild with the current field values.
				removeDialog(DIALOG_RATE_CONFIRM);
				showDialog(DIALOG_RATE_CONFIRM);
				break;
			case MSG_RATE_ASK:
				removeDialog(DIALOG_RATE_CHOICE);
				showDialog(DIALOG_RATE_CHOICE);
				break;

			// obj is the reply list, replacing whatever is currently shown.
			case 6151:// 问答列表已获取
				showReplies((ArrayList<ReplyItem>) msg.obj);

				break;
			default:
				return false;
			}
			return true;
		}

	}

	@Override
	protected void saveData() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SERVICE_INFO:
			dialog = new CustomAlertDialog(ReplyListActivity.this);
			((CustomAlertDialog) dialog).setTitle("客服信息");
			((CustomAlertDialog) dialog).setMessage("昵称："+ nickname + ",编号：" + itemNumber+ ",我们将竭诚为您服务，感谢您对示例导航的支持！");
			((CustomAlertDialog) dialog).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		case DIALOG_RATE_CONFIRM:
			dialog = new CustomAlertDialog(ReplyListActivity.this);
			((CustomAlertDialog) dialog).setTitle("客服信息");
			((CustomAlertDialog) dialog).setMessage("您上次提交的评价为：" + ratingLabels[selectedRating] + "\n是否重新评价？");
			((CustomAlertDialog) dialog).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_RATE_CHOICE);
					showDialog(DIALOG_RATE_CHOICE);
				}
			});
			break;
		case DIALOG_RATE_CHOICE:
			dialog = new CustomAlertDialog(ReplyListActivity.this);
			((CustomAlertDialog) dialog).setTitle("客服评价");
			// Matches the preselected first item, so confirming without a tap submits rating 1.
			selectedRating = 0;
			((CustomAlertDialog) dialog).setSingleChoiceItems(ratingLabels, 0, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedRating = which;
				}
				
			}).setPositiveButton(getString(R.string.ui_center), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the chosen index plus one; picking the third item (which = 2) submits
					// 3 for the answer in replyTarget.
					replyManager.submitRating(replyTarget, selectedRating + 1);
				}
			}).setNegativeButton(getString(R.string.ui_cancle), new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			});
			break;
		}
		return dialog;
	}
	

	
	@Override
	public void onDestroy() {
		// Null when onCreate found no valid content id.
		if (replyManager != null) {
			replyManager.stop();
			replyManager.release();
			replyManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Captures focus and field text before setupBottomBar replaces the edit views; the ids stay
	 * the same, so restoreState can find the new views by id.
	 */
	private void saveState() {
		View focusedView = getCurrentFocus();
		
		if(focusedView != null)
		{
			focusedViewId = focusedView.getId();
			findViewById(focusedViewId).requestFocus();
		}
		else
		{
			focusedViewId = -1;
		}
		
		if(msgEdit != null)
		{
			savedMsg = msgEdit.getText().toString();
		}
		else
		{
			savedMsg = null;
		}
		
		if(checkEdit != null)
		{
			savedCheck = checkEdit.getText().toString();
		}
		else
			savedCheck = null;
	}
	
	private void restoreState()
	{
		if(msgEdit != null)
		{
			msgEdit.setText(savedMsg);
		}
		if(checkEdit != null)
		{
			checkEdit.setText(savedCheck);
		}
		
		if(focusedViewId != -1)
		{
			findViewById(focusedViewId).requestFocus();
		}
	}
	
	// 配置变化时重建底部输入栏，并恢复已输入的内容和焦点
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Save has to happen before the rebuild and restore after it, otherwise the new empty
		// fields would be captured.
		saveState();
		if (bottomLayout != null)
		{
			setupBottomBar();
		}
		restoreState();
	    super.onConfigurationChanged(newConfig);
	} 
	
}
