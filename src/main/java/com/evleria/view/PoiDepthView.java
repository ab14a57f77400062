/*
 * Fills a restaurant detail layout from a PoiDepthRestaurantInfo and lets the user open any of its
 * pictures full screen. The constructor looks up the child views and stores the context in a
 * static field. PoiDepthViewReset writes the rating stars, the cuisine and cost labels, a block of
 * labelled text sections with colored titles, and the option icons. PoiDepthViewResetImage sets
 * the thumbnail and builds a grid of the remaining pictures. Tapping a picture shows a progress
 * dialog and starts a thread that downloads the full image and hands it to the static handler,
 * which builds and shows a full-screen dialog. The context, progress dialog, thread reference and
 * show flag are static, so all instances and requests share them, and the constructor must run
 * before any picture is tapped.
 */
package com.evleria.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.PoiDepthImageInfo;
import com.evleria.pubobj.PoiDepthRestaurantInfo;
import com.evleria.tools.NetTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class PoiDepthView {
	// 处理事件
	private static final int HANDLE_MSG = 0;
	// 是否显示全屏图片
	private static boolean m_nisShow = true;
	/**
	 * Chunk size for copy and buffer size of the download's BufferedOutputStream: 4 * 1024 = 4096
	 * bytes.
	 */
	private static int IO_BUFFER_SIZE = 4 * 1024;
	// 上下文
	private static Context m_nContext = null;
	// 进度条
	private static ProgressDialog m_PreDialog = null;
	// 图片获取线程
	private static Thread m_nThread = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, so
	 * the image dialog is built and shown there rather than on the download thread. msg.obj
	 * carries the Drawable to show.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG: {
				Dialog nDlg = getDialog((Activity) m_nContext,
						(Drawable) msg.obj);
				nDlg.show();
			}
				break;
			}
		}
	};
	// 详情
	private LinearLayout layout = null;
	private ImageButton imagebutton = null;// 商家图片
	private TextView cuisineFirstName = null;// 一级菜系
	private TextView cuisineSecondName = null;// 二级菜系
	private TextView lowAvgCost = null;// 人均
	private TextView specialty = null;// 详情文字
	private LinearLayout punchcard = null;// 刷卡
	private LinearLayout toStop = null;// 停车
	private LinearLayout compartment = null;// 包间
	private LinearLayout assessindex = null;// 评价指数
	private LinearLayout depthimage = null;// 深度图片
	private LinearLayout in1 = null;// 评价星级
	private LinearLayout in2 = null;
	private LinearLayout layoutbuttom = null;// 图片部分

	/**
	 * The five star images of the rating row, index 0 being the first star.
	 */
	private ImageView m_nImageView[] = null;

	// 构造函数
	public PoiDepthView(LinearLayout layout, Context nContext) {
		m_nContext = nContext;
		this.layout = layout;
		imagebutton = (ImageButton) layout
				.findViewById(R.id.depthimagebutton);
		cuisineFirstName = (TextView) layout.findViewById(R.id.textview1);
		cuisineSecondName = (TextView) layout.findViewById(R.id.textview2);
		lowAvgCost = (TextView) layout.findViewById(R.id.textview3);
		specialty = (TextView) layout.findViewById(R.id.specialty);
		punchcard = (LinearLayout) layout.findViewById(R.id.punchcard);
		toStop = (LinearLayout) layout.findViewById(R.id.toStop);
		compartment = (LinearLayout) layout.findViewById(R.id.compartment);
		assessindex = (LinearLayout) layout.findViewById(R.id.assessindex);
		depthimage = (LinearLayout) layout.findViewById(R.id.depthimage);
		in1 = (LinearLayout) layout.findViewById(R.id.in1);
		layoutbuttom = (LinearLayout) layout.findViewById(R.id.imagebuttom);
		// The in1 row must hold all five of these ids, because PoiDepthViewReset sets a background
		// on every slot.
		m_nImageView = new ImageView[5];
		m_nImageView[0] = (ImageView) in1.findViewById(R.id.test_id1);
		m_nImageView[1] = (ImageView) in1.findViewById(R.id.test_id2);
		m_nImageView[2] = (ImageView) in1.findViewById(R.id.test_id3);
		m_nImageView[3] = (ImageView) in1.findViewById(R.id.test_id4);
		m_nImageView[4] = (ImageView) in1.findViewById(R.id.test_id5);

	}

	/**
	 * Default thumbnail size, recomputed on each PoiDepthViewReset.
	 */
	int w = 0, h = 0;

	// 界面显示
	public void PoiDepthViewReset(PoiDepthRestaurantInfo nPoiDepthRestaurantInfo) {
		float dw = NaviManager.getInstance().getContext().getResources()
				.getDisplayMetrics().widthPixels;
		float dh = NaviManager.getInstance().getContext().getResources()
				.getDisplayMetrics().widthPixels;
		// The default thumbnail is one third of the screen width with a 2:3 width to height ratio.
		// On a 720-pixel-wide screen w = 240 and h = 360. PoiDepthViewResetImage replaces this
		// with wrap_content once a real thumbnail exists.
		w = (int) (dw / 3);
		h = (int) (dw / 3 * 3 / 2);
		// The picture strip stays hidden until generateList finds more than one bitmap.
		layoutbuttom.setVisibility(View.GONE);// 先隐藏掉
		imagebutton
				.setBackgroundResource(R.drawable.ui_poi_depth_default);
		imagebutton.setLayoutParams(new LinearLayout.LayoutParams(w, h));// 默认
		// 推荐指数
		double value = nPoiDepthRestaurantInfo.getRecommendValue();
		// Star i (0-based) is half when value lies strictly between i and i+1, full when value is
		// at least i, and empty otherwise; a value of exactly 0 empties all five. For 3.5, stars 0
		// to 2 are full, star 3 is half (3 < 3.5 < 4) and star 4 is empty. j always equals i.
		for (int i = 0, j = 0; i < 5; i++) {
			if (value == 0) {
				m_nImageView[j++]
						.setBackgroundResource(R.drawable.ui_poi_assess_none);
				continue;
			} else {
				if (value > i && value < i + 1) {
					m_nImageView[j++]
							.setBackgroundResource(R.drawable.ui_poi_assess_half);
					continue;
				} else if (value >= i) {
					m_nImageView[j++]
							.setBackgroundResource(R.drawable.ui_poi_assess_fill);
					continue;
				} else if (value < i) {
					m_nImageView[j++]
							.setBackgroundResource(R.drawable.ui_poi_assess_none);
					continue;
				}
			}
		}
		// 名称
		if (nPoiDepthRestaurantInfo.getCuisineFirstName() != null
				&& !nPoiDepthRestaurantInfo.getCuisineFirstName().equals("")) {
			cuisineFirstName.setText(nPoiDepthRestaurantInfo
					.getCuisineFirstName());
		} else {
			cuisineFirstName.setVisibility(View.GONE);
		}
		if (nPoiDepthRestaurantInfo.getCuisineSecondName() != null
				&& !nPoiDepthRestaurantInfo.getCuisineSecondName().equals("")) {
			cuisineSecondName.setText(nPoiDepthRestaurantInfo
					.getCuisineSecondName());
		} else {
			cuisineSecondName.setVisibility(View.GONE);
		}
		if (nPoiDepthRestaurantInfo.getLowAvgCost() != null
				&& !nPoiDepthRestaurantInfo.getLowAvgCost().equals("")) {
			lowAvgCost.setText("人均:￥"
					+ nPoiDepthRestaurantInfo.getLowAvgCost());
		} else {
			lowAvgCost.setVisibility(View.GONE);
		}
		// 设置颜色: 每一项标题的开始和结束位置
		int nTemp = 0;
		int nnTemp[] = new int[34];
		String nShowText = new String();
		// The alias is always the first section, so its title spans offsets 0 to 5. Writing the
		// end straight into slot 1 and then advancing nTemp gives the same layout as the other
		// blocks.
		if (nPoiDepthRestaurantInfo.getAliasName() != null
				&& !nPoiDepthRestaurantInfo.getAliasName().equals("")) {// 商家别名
			nnTemp[nTemp++] = nShowText.length();// 别名开始
			nnTemp[1] = nShowText.length() + "商家别名:".length();// 别名结束
			// 因为在消耗一个地址
			nTemp++;
			// Each section is the title, a line break, a six-space indent, the value and a blank
			// line. An alias alone gives one title span from 0 to 5 followed by the indented
			// value.
			nShowText += "商家别名:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getAliasName()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getEngName() != null
				&& !nPoiDepthRestaurantInfo.getEngName().equals("")) {// 英文名字
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "英文名字:".length();// 标题结束
			nShowText += "英文名字:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getEngName()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getIntroduce() != null
				&& !nPoiDepthRestaurantInfo.getIntroduce().equals("")) {// 商家介绍
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "商家介绍:".length();// 标题结束
			nShowText += "商家介绍:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getIntroduce()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getEnvironment() != null
				&& !nPoiDepthRestaurantInfo.getEnvironment().equals("")) {// 商家环境
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "商家环境:".length();// 标题结束
			nShowText += "商家环境:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getEnvironment()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getFacility() != null
				&& !nPoiDepthRestaurantInfo.getFacility().equals("")) {// 设施
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "设施:".length();// 标题结束
			nShowText += "设施:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getFacility()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getFlavour() != null
				&& !nPoiDepthRestaurantInfo.getFlavour().equals("")) {// 风味
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "风味:".length();// 标题结束
			nShowText += "风味:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getFlavour()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getSpecialty() != null
				&& !nPoiDepthRestaurantInfo.getSpecialty().equals("")) {// 招牌菜
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "招牌菜:".length();// 标题结束
			nShowText += "招牌菜:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getSpecialty()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getBusinessTime() != null
				&& !nPoiDepthRestaurantInfo.getBusinessTime().equals("")) {// 营业时间
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "营业时间:".length();// 标题结束
			nShowText += "营业时间:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getBusinessTime()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getBusinessAreaName() != null
				&& !nPoiDepthRestaurantInfo.getBusinessAreaName().equals("")) {// 商圈名称
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "商圈名称:".length();// 标题结束
			nShowText += "商圈名称:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getBusinessAreaName() + "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getLandmark() != null
				&& !nPoiDepthRestaurantInfo.getLandmark().equals("")) {// 附近地标
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "附近地标:".length();// 标题结束
			nShowText += "附近地标:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getLandmark()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getTrafficRoute() != null
				&& !nPoiDepthRestaurantInfo.getTrafficRoute().equals("")) {// 交通线路
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "交通线路:".length();// 标题结束
			nShowText += "交通线路:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getTrafficRoute() + "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getCrossRoad() != null
				&& !nPoiDepthRestaurantInfo.getCrossRoad().equals("")) {// 交叉路口
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "交叉路口:".length();// 标题结束
			nShowText += "交叉路口:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getCrossRoad()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getParkingDesc() != null
				&& !nPoiDepthRestaurantInfo.getParkingDesc().equals("")) {// 停车说明
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "停车说明:".length();// 标题结束
			nShowText += "停车说明:";
			nShowText += "\n      " + nPoiDepthRestaurantInfo.getParkingDesc()
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getBusinessAcreage() != null
				&& !nPoiDepthRestaurantInfo.getBusinessAcreage().equals("")) {// 营业面积
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "营业面积:".length();// 标题结束
			nShowText += "营业面积:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getBusinessAcreage() + "平方米"
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getReserveRoomNum() != null
				&& !nPoiDepthRestaurantInfo.getReserveRoomNum().equals("")) {// 包厢数
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "包厢数:".length();// 标题结束
			nShowText += "包厢数:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getReserveRoomNum() + "个"
					+ "\n\n";
		}
		if (nPoiDepthRestaurantInfo.getHallSeatNum() != null
				&& !nPoiDepthRestaurantInfo.getHallSeatNum().equals("")) {// 大堂容纳座位数
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "大堂容纳座位数:".length();// 标题结束
			nShowText += "大堂容纳座位数:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getHallSeatNum() + "个" + "\n\n";
		}
		// The last section gets no trailing blank line, so the text does not end in empty lines
		// when this section is present.
		if (nPoiDepthRestaurantInfo.getTotalSeatNum() != null
				&& !nPoiDepthRestaurantInfo.getTotalSeatNum().equals("")) {// 总容纳座位数
			nnTemp[nTemp++] = nShowText.length();// 标题开始
			nnTemp[nTemp++] = nShowText.length() + "总容纳座位数:".length();// 标题结束
			nShowText += "总容纳座位数:";
			nShowText += "\n      "
					+ nPoiDepthRestaurantInfo.getTotalSeatNum() + "个";
		}
		SpannableString sp = new SpannableString(nShowText);
		if (nnTemp != null) {
			// Walks the pairs at slots 0, 2, …, 32. Unused slots stay 0, so a pair is colored only
			// when its start is above 0, or for pair 0, whose start is 0 because it is the first
			// present section. Every later section starts after non-empty text, so its start is
			// always above 0.
			for (int i = 0; i < nnTemp.length - 1; i += 2) {
				if (nnTemp[i] > 0 || (nnTemp[i] == 0 && i == 0))
					sp.setSpan(new ForegroundColorSpan(Color.rgb(206, 49, 0)),
							nnTemp[i], nnTemp[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// sp is never null here; what decides is whether any section had a value.
		if (sp != null && !sp.toString().equals("")) {
			specialty.setText(sp);
		} else {
			specialty.setVisibility(View.GONE);
		}
		// 选项
		if (nPoiDepthRestaurantInfo.getIsParking() != 1) {// 是
			toStop.setVisibility(View.GONE);
		}
		if (nPoiDepthRestaurantInfo.getIsSupportCard() != 1) {// 是
			punchcard.setVisibility(View.GONE);
		}
		if (nPoiDepthRestaurantInfo.getIsReserveRoom() != 1) {// 是
			compartment.setVisibility(View.GONE);
		}
	}

	// 更新图片部分
	public void PoiDepthViewResetImage(
			final PoiDepthRestaurantInfo nPoiDepthRestaurantInfo) {
		// With no bitmaps nothing changes: the default thumbnail from PoiDepthViewReset stays and
		// the strip stays hidden.
		if (nPoiDepthRestaurantInfo == null
				|| nPoiDepthRestaurantInfo.getRestaurantImageList() == null
				|| nPoiDepthRestaurantInfo.getRestaurantImageList().size() == 0)
			return;
		// 缩略图
		Drawable nDrawable = null;
		// Element 0 is the thumbnail; generateList uses the elements from 1 on.
		if (nPoiDepthRestaurantInfo.getRestaurantImageList() != null
				&& nPoiDepthRestaurantInfo.getRestaurantImageList().size() != 0) {
			if (nPoiDepthRestaurantInfo.getRestaurantImageList().get(0) != null) {
				nDrawable = new BitmapDrawable((Bitmap) nPoiDepthRestaurantInfo
						.getRestaurantImageList().get(0));
			}
		}
		if (nDrawable == null) {
			imagebutton
					.setBackgroundResource(R.drawable.ui_poi_depth_default);
		} else {
			// wrap_content drops the default w by h size, so the thumbnail shows at the bitmap's
			// own size.
			imagebutton.setBackgroundDrawable(nDrawable);
			imagebutton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// 其他图片
		generateList(nPoiDepthRestaurantInfo, depthimage,
				nPoiDepthRestaurantInfo.getRestaurantImageList());
		// The thumbnail opens full image 0. showDialogImage uses the same index into
		// getImageInfoList, so that list must line up with the bitmap list.
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_PreDialog = getPreDialog((Activity) m_nContext);
				if (m_PreDialog != null)
					m_PreDialog.show();
				showDialogImage(nPoiDepthRestaurantInfo, 0);
			}
		});

	}

	/**
	 * 显示图片
	 * 
	 * @param nPoiDepthRestaurantInfo
	 *            商家信息
	 * @param imageIndex
	 *            图片序号
	 */
	public static void showDialogImage(
			final PoiDepthRestaurantInfo nPoiDepthRestaurantInfo, final int imageIndex) {
		// Reset so that a cancel from an earlier request does not suppress this one.
		m_nisShow = true;
		Vector<Bitmap> imageList = new Vector<Bitmap>();
		// The download runs off the calling thread, and the dialog is built only through the
		// handler. The thread reference is stored statically, but nothing here joins or interrupts
		// it.
		m_nThread = new Thread() {
			@Override
			public void run() {
				NetTool nt = new NetTool();
				InputStream is;
				// The image id comes from the info list entry at imageIndex; the rest of the query
				// is fixed.
				try {
					is = nt.getInputStream(new StringBuffer().append(
							Constant.domain_poi_depth_server).append(
							"restaurantImageAction.do?version=1.0&id="
									+ ((PoiDepthImageInfo) nPoiDepthRestaurantInfo
											.getImageInfoList().get(imageIndex))
											.getImageAbbrId()
									+ "&method=getImageById&width=0&height=0&mode=1")
							.toString());
					// The whole response is buffered in memory first, because decodeByteArray
					// needs the complete byte array.
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(
							dataStream, IO_BUFFER_SIZE);
					copy(is, out);
					// flush moves the BufferedOutputStream's last partial buffer into dataStream;
					// without it toByteArray could miss the final bytes.
					out.flush();
					byte[] data = dataStream.toByteArray();
					// decodeByteArray returns null when the bytes are not a decodable image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// False only when the user cancelled the progress dialog during the download;
					// the image is then dropped.
					if (m_nisShow) {
						Drawable ddd = new BitmapDrawable(bitmap);
						if (m_PreDialog != null) {
							m_PreDialog.dismiss();
							// cancel also notifies the cancel listener, which clears m_nisShow.
							// The image has already been handed off by then, and showDialogImage
							// sets the flag again at its next start.
							m_PreDialog.cancel();
						}
						handler.sendMessage(handler.obtainMessage(HANDLE_MSG, ddd));
					}
					// Restores the flag after a cancelled request, so the next download is not
					// suppressed.
					m_nisShow = true;
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (m_PreDialog != null) {
						m_PreDialog.dismiss();
					}
				}
				nt.closeConn();
			};
		};
		m_nThread.start();
	}

	/**
	 * 复制
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// Copies until read returns -1, writing only the bytes actually read on each pass. Neither
		// stream is closed here.
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * 其他图片放在底部
	 * 
	 * @param nPoiDepthRestaurantInfo
	 * @param layList
	 * @param ver
	 */
	private void generateList(
			final PoiDepthRestaurantInfo nPoiDepthRestaurantInfo,
			LinearLayout layList, Vector<Bitmap> ver) {
		// Needs at least two bitmaps because index 0 is the thumbnail. Rows hold four pictures
		// each: with 7 bitmaps, length = 6 and line = 6 / 4 + 1 = 2 rows.
		if (ver != null && ver.size() > 1) {
			int length = ver.size() - 1;
			int line = length / 4; // 一行放四张
			if (length % 4 > 0) {
				line++;
			}
			if (line == 0)
				return;
			layoutbuttom.setVisibility(View.VISIBLE);
			// Starts at 1 because bitmap 0 is already the thumbnail. The same number is passed to
			// showDialogImage, so it also indexes the image info list.
			int imageIndex = 1;// 从底下图片开始
			// Cell size assumes four columns once there is more than one row, otherwise one column
			// per picture. d = screen width / (columns + 1), so 6 pictures on a 720-pixel screen
			// give 720 / 5 = 144 and buttons of 144 by 216.
			length = (line > 1) ? 4 : length;
			int d = m_nContext.getResources().getDisplayMetrics().widthPixels
					/ (length + 1);
			for (int i = 0; i < line; i++) {
				LinearLayout llh = createLayout(LinearLayout.HORIZONTAL);
				llh.setGravity(Gravity.CENTER);
				for (int j = 0; j < 4; j++) {
					LinearLayout llhl = new LinearLayout(m_nContext);
					llhl.setGravity(Gravity.CENTER);
					llhl.setWeightSum((float) (1.0 / (float) length));
					// break only ends the current row. imageIndex does not advance past a null bitmap, so
					// every later row also stops at it.
					if (imageIndex >= ver.size())
						break;
					if (ver.get(imageIndex) == null)
						break;
					Drawable nDrawable = new BitmapDrawable(ver.get(imageIndex));
					ImageButton image = new ImageButton(m_nContext);
					image.setBackgroundDrawable(nDrawable);
					llhl.addView(image, new LinearLayout.LayoutParams(d, d * 3
							/ 2));
					llhl.setPadding(0, 6, 10, 0);
					// The listener needs a final copy, because imageIndex keeps changing while the loop
					// runs.
					final int clickedIndex = imageIndex;
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_PreDialog = getPreDialog((Activity) m_nContext);
							if (m_PreDialog != null)
								m_PreDialog.show();
							showDialogImage(nPoiDepthRestaurantInfo, clickedIndex);
						}
					});
					imageIndex++;
					llh.addView(llhl);
				}
				llh.setPadding(0, 10, 0, 0);
				// Rows are appended to layList without removing existing children, so each call
				// adds another set of rows.
				layList.addView(llh);
			}
			layList.setPadding(0, 10, 0, 0);
		}
	}

	/**
	 * 布局
	 * 
	 * @param iOrientation
	 * @return
	 */
	private LinearLayout createLayout(int iOrientation) {
		// A row container with full parent width and content height, used for each row of the
		// picture grid.
		LinearLayout layout = new LinearLayout(m_nContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(iOrientation);
		return layout;
	}

	/**
	 * 获取Dialog
	 * 
	 * @param acti
	 * @param drawable
	 * @return
	 */
	public static Dialog getDialog(Activity acti, Drawable drawable) {
		LinearLayout m_layout = new LinearLayout(acti);
		m_layout.setGravity(Gravity.CENTER);
		m_layout.setBackgroundColor(Color.TRANSPARENT);
		ImageView m_image = new ImageView(acti);
		m_image.setBackgroundDrawable(drawable);
		int w = acti.getResources().getDisplayMetrics().widthPixels;
		int h = acti.getResources().getDisplayMetrics().heightPixels;
		// The image is sized to the shorter screen side so it fits in either orientation.
		int imageWidth = (w > h) ? h : w;
		if (drawable.getIntrinsicHeight() > 0
				&& drawable.getIntrinsicWidth() > 0) {
			// The height keeps the drawable's aspect ratio. The multiplication runs before the
			// division, so integer math keeps precision: a 400 by 300 image on a 720 by 1280
			// screen gives 720 * 300 / 400 = 540.
			m_layout.addView(m_image, new LinearLayout.LayoutParams(imageWidth, imageWidth
					* drawable.getIntrinsicHeight()
					/ drawable.getIntrinsicWidth()));
		} else {
			// Without a positive intrinsic size the ratio cannot be computed, so the view wraps
			// its content.
			m_layout.addView(m_image, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		Dialog dialog = new Dialog(acti, R.style.Dialog_Fullscreen_No_Background);
		dialog.setContentView(m_layout);
		return dialog;
	}

	/**
	 * 获取进度条Dialog
	 * 
	 * @param acti
	 * @return
	 */
	public static ProgressDialog getPreDialog(Activity acti) {
		// Each call makes a new dialog; callers store it in the static m_PreDialog, replacing any
		// earlier one.
		ProgressDialog m_ProgressDlg = new ProgressDialog(acti);
		m_ProgressDlg.setTitle("图片获取");
		m_ProgressDlg.setMessage("正在获取全屏图片,请稍后...");
		m_ProgressDlg
				.setIndeterminate(true);/*
										 * 设置此进度对话框是否显示没有进度的进度条。
										 */
		m_ProgressDlg
				.setCancelable(true);/*
									 * 设置此对话框是否可以使用
									 * BACK键取消
									 */
		m_ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			/**
			 * 对话框取消时不再显示图片
			 * 
			 * @param dialog
			 * 
			 */
			public void onCancel(DialogInterface dialog) {
				// Cancelling only clears the flag and drops the thread reference. The running
				// download still finishes, then skips showing its image.
				m_nisShow = false;
				m_nThread = null;
			}
		});
		return m_ProgressDlg;
	}
}
