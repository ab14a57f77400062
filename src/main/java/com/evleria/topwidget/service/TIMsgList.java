/*
 * Holds a list of traffic messages, built either from a big-endian byte buffer or from a Parcel,
 * and steps through them as a readable text channel. getTextToRead moves a cursor cyclically
 * through the list, while getSentencesDelay, currentTxtIsHeader, currentTxtIsTail and
 * getCurrentMsg report on the cursor's current position. reset rewinds the cursor so the next read
 * returns the first message again. The Parcel form carries only the messages, so an instance
 * rebuilt from a Parcel keeps the default header values.
 */
package com.evleria.topwidget.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.topwidget.channel.TIWidgetChannel;

public class TIMsgList implements TIWidgetChannel, Parcelable {

	public static String TAG = "TIMsgList";

	/**
	 * Defaults apply when the object is built from a Parcel or a null buffer; the byte-buffer
	 * constructor overwrites them from the header.
	 */
	private int m_secondsBetweenSentences = 1000;
	private int m_slideDelay = 5000;

	private int remoteFabVersion = 0;
	private int mBatchTime = 0;
	private int time2wait = 0;
	private int mTrafIndex = 0;

	/**
	 * -1 means nothing has been read yet; the first getTextToRead moves it to 0.
	 */
	private int textIndex = -1;

	private TIService.TIMsg[] msgList;

	/** Bytes before the message records: seven big-endian ints. */
	private static final int HEADER_SIZE = 7 * 4;
	/** Smallest possible message record: a short length plus seven ints. */
	private static final int MIN_RECORD_SIZE = 2 + 7 * 4;

	private TIMsgList(Parcel in) {
		int cnt = in.readInt();
		// A count larger than the bytes left is rejected, so a corrupt value cannot allocate a
		// huge array; a zero or rejected count leaves msgList null and size() at 0.
		if (cnt > 0 && cnt <= in.dataAvail()) {
			msgList = new TIService.TIMsg[cnt];
			for (int i = 0; i < cnt; i++)
				msgList[i] = new TIService.TIMsg(in);
		}
	}

	/**
	 * A null buffer leaves every field at its default and msgList null.
	 */
	public TIMsgList(byte[] buffer) {
		if (buffer != null) {
			textIndex = -1;
			ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
			myBuffer.order(ByteOrder.BIG_ENDIAN);

			remoteFabVersion = myBuffer.getInt();
			m_secondsBetweenSentences = myBuffer.getInt();
			m_slideDelay = myBuffer.getInt();
			mBatchTime = myBuffer.getInt();
			time2wait = myBuffer.getInt();

			mTrafIndex = myBuffer.getInt();
			// Clamped to 0..5: a stored 9 becomes 5 and -2 becomes 0.
			mTrafIndex = Math.max(0, Math.min(5, mTrafIndex));

			int cnt = myBuffer.getInt();
			// Each record takes at least 30 bytes after the 28-byte header, so an 88-byte buffer
			// allows (88-28)/30 = 2 records and a count of 3 is rejected before allocation.
			if (cnt < 0
					|| cnt > Math.max(0, buffer.length - HEADER_SIZE) / MIN_RECORD_SIZE)
				throw new IllegalArgumentException("Invalid message count: " + cnt);

			msgList = new TIService.TIMsg[cnt];
			for (int i = 0; i < cnt; ++i) {
				TIService.TIMsg msg = new TIService.TIMsg();

				// The text is prefixed by a 16-bit length that is handed to getUNIString.
				int textlength = myBuffer.getShort();
				msg.msg = myBuffer.getUNIString(textlength);

				msg.lon = myBuffer.getInt();
				msg.lat = myBuffer.getInt();

				int speedunits = myBuffer.getInt();
				// Each unit is 5 km/h, so 12 gives "60 km/h"; zero or a negative value stores a
				// fixed placeholder text instead.
				if (speedunits <= 0)
					msg.speed = "未知";
				else
					msg.speed = (speedunits * 5) + " km/h";

				msg.loccode = myBuffer.getInt();

				msg.range = myBuffer.getInt();
				msg.dir = myBuffer.getInt();
				msg.evtcode = myBuffer.getInt();

				msgList[i] = msg;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null list is written as count 0, which the Parcel constructor reads back as a null
		// list.
		if (msgList == null)
			out.writeInt(0);
		else {
			out.writeInt(msgList.length);
			for (int i = 0; i < msgList.length; i++)
				msgList[i].writeToParcel(out, flags);
		}
	}

	@Override
	public int getRemoteFabVersion() {
		return remoteFabVersion;
	}

	public static final Parcelable.Creator<TIMsgList> CREATOR = new Parcelable.Creator<TIMsgList>() {
		@Override
		public TIMsgList createFromParcel(Parcel in) {
			return new TIMsgList(in);
		}

		@Override
		public TIMsgList[] newArray(int size) {
			return new TIMsgList[size];
		}
	};

	@Override
	public int getBatchTime() {
		return mBatchTime;
	}

	@Override
	public String getTextToRead() {
		if (msgList == null || msgList.length == 0)
			return null;
		// Wraps around the list: with 3 messages the index goes -1, 0, 1, 2, 0.
		textIndex = ((textIndex + 1) % msgList.length);
		return msgList[textIndex].msg;
	}

	@Override
	public int getSentencesDelay() {
		if (msgList == null)
			return 0;
		// The last message gets the longer slide delay; with 3 messages, index 2 gives
		// m_slideDelay and indices 0 and 1 give m_secondsBetweenSentences.
		return (textIndex == msgList.length - 1 ? m_slideDelay
				: m_secondsBetweenSentences);
	}

	@Override
	public int getTrafIndex() {
		return mTrafIndex;
	}

	@Override
	public int size() {
		return msgList == null ? 0 : msgList.length;
	}

	@Override
	public int getTime2Wait() {
		return time2wait;
	}

	public TIService.TIMsg get(int i) {
		return msgList == null ? null : msgList[i];
	}

	public void set(int i, TIService.TIMsg msg) {
		if (msgList != null)
			msgList[i] = msg;
	}

	/**
	 * Meaningful only after getTextToRead has returned a message, since textIndex starts at -1.
	 */
	public TIService.TIMsg getCurrentMsg() {
		return msgList == null ? null : msgList[textIndex];
	}

	@Override
	public boolean currentTxtIsHeader() {
		// True only while the cursor sits on the first message.
		return msgList != null && textIndex == 0;
	}

	@Override
	public boolean currentTxtIsTail() {
		return msgList != null && textIndex == msgList.length - 1;
	}

	@Override
	public void reset() {
		// Rewinds to the not-yet-read state so the next getTextToRead returns index 0.
		textIndex = -1;
	}

	@Override
	public String getChannelTypeDescribe() {
		return "交通";
	}

}
