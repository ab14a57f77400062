/*
 * Weather channel for the widget that steps through an array of message strings in a loop and
 * reports the delays around them. With no messages it returns null text, size 0, sentence delay 0
 * and a wait of 3000.
 */
package com.evleria.topwidget.channel;

import java.util.Date;

public class TIWeatherChannel implements TIWidgetChannel {
	private int textIndex = -1;
	String[] msgList;

	private Date m_timeStamp;
	private int m_secondsBetweenSentences = 1000;
	private int m_slideDelay = 5000;
	private int m_time2wait = 10000;

	public TIWeatherChannel(String xmlstr) {
	}

	@Override
	public String getTextToRead() {
		if (msgList == null) {
			return null;
		} else {
			// Wraps around: with 3 messages the index goes -1, 0, 1, 2, 0, and so on.
			textIndex = (textIndex + 1) % msgList.length;
			return msgList[textIndex];
		}
	}

	@Override
	public int getSentencesDelay() {
		// After the last message the longer slide delay (5000) applies; after any other message
		// the delay is 1000.
		return msgList == null ? 0 : (textIndex == msgList.length - 1 ? m_slideDelay : m_secondsBetweenSentences);
	}

	@Override
	public int getRemoteFabVersion() {
		return 0;
	}

	@Override
	public int getBatchTime() {
		return 0;
	}

	@Override
	public int getTrafIndex() {
		return 0;
	}

	@Override
	public int size() {
		return msgList == null ? 0 : msgList.length;
	}

	@Override
	public int getTime2Wait() {
		return msgList == null ? 3000 : m_time2wait;
	}

	@Override
	public boolean currentTxtIsHeader() {
		return (msgList != null && textIndex == 0);
	}

	@Override
	public boolean currentTxtIsTail() {
		return (msgList != null && textIndex == msgList.length - 1);
	}

	public boolean needUpdate() {
		if (msgList == null || msgList.length <= 0) {
			return true;
		}
		Date now = new Date();

		// getDay gives the day of the week, so a change of day triggers an update.
		if (m_timeStamp.getDay() != now.getDay()) {
			return true;
		}
		long times = now.getTime() - m_timeStamp.getTime();
		// m_time2wait (10000) is smaller than one hour, so with these values an update is due 10
		// seconds after the timestamp.
		if (times >= 3600 * 1000 || times >= m_time2wait) {
			return true;
		}

		return false;
	}

	private int getTimeSection(Date date) {
		int hour;
		int section = 0;
		if (date != null) {
			hour = date.getHours();
			// Maps hours to buckets: 0–7 gives 1, 8–11 gives 2, 12–19 gives 3, 20–23 gives 4, and
			// a null date gives 0.
			if (hour >= 0 && hour < 8) {
				section = 1;
			} else if (hour >= 8 && hour < 12) {
				section = 2;
			} else if (hour >= 12 && hour < 20) {
				section = 3;
			} else if (hour >= 20 && hour < 24) {
				section = 4;
			}
		}
		return section;
	}

	@Override
	public void reset() {
		// The next getTextToRead call returns the first message again.
		textIndex = -1;
	}

	@Override
	public String getChannelTypeDescribe() {
		return "天气";
	}
}
