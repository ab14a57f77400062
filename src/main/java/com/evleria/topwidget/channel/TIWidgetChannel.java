package com.evleria.topwidget.channel;

/**
 * 语音记者的频道对象
 */
public interface TIWidgetChannel {
	/**
	 * 得到要朗读的句子
	 * 
	 * @return 返回要朗读的字符串
	 */
	public String getTextToRead();

	/**
	 * 得到两句话之间的延时
	 * 
	 * @return 句子间延时
	 */
	public int getSentencesDelay();

	/**
	 * 得到远程语音的文件版本
	 * 
	 * @return 版本号
	 */
	public int getRemoteFabVersion();

	/**
	 * 得到下次刷新排行信息的时间
	 * 
	 * @return
	 */
	public int getBatchTime();

	public int getTrafIndex();

	/**
	 * 要播放的语音被分为几段
	 * 
	 * @return 段数
	 */
	public int size();

	/**
	 * 在下次读之前的延时
	 * 
	 * @return 延时
	 */
	public int getTime2Wait();

	/**
	 * 得到当前需要读的是否为第一句话
	 * 
	 * @return true表示要读的是第一句
	 */
	public boolean currentTxtIsHeader();

	/**
	 * 得到当前要读的是否为最后一句话
	 * 
	 * @return true为最后一句
	 */
	public boolean currentTxtIsTail();

	/**
	 * Rewinds so the next getTextToRead returns the first sentence, as TIWeatherChannel does.
	 */
	public void reset();

	/**
	 * A short text naming the channel type. TIWeatherChannel returns a fixed string.
	 */
	public String getChannelTypeDescribe();
}
