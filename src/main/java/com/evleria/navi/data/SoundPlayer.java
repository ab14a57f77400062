/*
 * Plays one audio file at a time through a MediaPlayer on the music stream. Start releases any
 * previous player, then reads the file by path when MainInfo has a data path, or else opens its
 * last path component from the app's private files. Stop releases the player, closes that stream
 * and deletes the file at m_pFileName.
 */
package com.evleria.navi.data;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.evleria.navi.MainInfo;

import java.io.File;
import java.io.FileInputStream;

public class SoundPlayer implements MediaPlayer.OnErrorListener {
	public void SoundPlayerFree() {
		Stop();
	}

	public void SetContext(Context applicationContext) {
	}

	boolean m_bLocRes = false;

	public float m_nVolumeL = 1;
	public float m_nVolumeR = 1;

	FileInputStream m_fis = null;

	private MediaPlayer player = null;

	public SoundPlayer() {
		player = null;
		m_bLocRes = false;
	}

	String m_pFileName = null;

	public void SetFileName(String filename) {
		m_pFileName = new String(filename);
	}

	public synchronized void Start() {
		if (m_pFileName == null)
			return;

		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
					player.stop();
				}
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			player = null;
		}

		// With a data path the file must exist and be readable; otherwise the name is cleared, so
		// IsPlaying reports false.
		if (MainInfo.GetInstance().GetDataPath() != null) {
			File file = new File(m_pFileName);
			if (file.exists() == false || file.canRead() == false) {
				m_pFileName = null;

				Log.e("SoundPlayer", " filename1 =");
				return;
			}
		}

		try {
			player = new MediaPlayer();
			player.setOnErrorListener(this);
			if (player != null) {
				String[] pstrLen;
				if (m_fis != null)
					m_fis.close();
				// 没有数据路径时从应用私有文件中读取
				if (MainInfo.GetInstance().GetDataPath() == null) {
					pstrLen = m_pFileName.split(File.separator);
					m_fis = MainInfo.m_oContext
							.openFileInput(pstrLen[pstrLen.length - 1]);

					player.setDataSource(m_fis.getFD());
				} else {
					player.setDataSource(m_pFileName);
				}
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();

				// 设置播放音量
				player.setVolume(m_nVolumeL, m_nVolumeR);
				player.start();
			}
		} catch (Exception e) {
			// Any failure clears the file name and releases the half-built player, leaving the
			// object idle.
			e.printStackTrace();
			m_pFileName = null;

			if (player != null) {
				player.release();
			}
			player = null;
		}
	}

	/**
	 * 0 unless something is playing right now.
	 */
	public int GetDuration() {
		int res = 0;

		if (player != null) {
			if (player.isPlaying())
				res = player.getDuration();
		}

		return res;
	}

	public synchronized void Stop() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
					player.stop();
				}

				player.release();
				player = null;
			}

			if (m_fis != null) {
				m_fis.close();
				m_fis = null;
			}

			// Stop deletes the played file, so Reset and SoundPlayerFree do too.
			if (m_pFileName != null) {
				File file = new File(m_pFileName);
				if (file.exists())
					file.delete();
			}

			m_pFileName = null;
			m_bLocRes = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void Reset() {
		Stop();
	}

	/**
	 * False after a failed Start or any Stop, since both clear the file name.
	 */
	public synchronized boolean IsPlaying() {
		boolean bRes = true;

		if (player == null || m_pFileName == null)
			bRes = false;
		else {
			try {
				bRes = player.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bRes;
	}
// 设置音量的大小
	public void SetVolumeLevel(int volumeLevel) {
		// Takes a percentage: 100 gives 1.0, 50 gives 0.5. Applied only by the next Start.
		m_nVolumeL = volumeLevel / 100.0F;
		m_nVolumeR = volumeLevel / 100.0F;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		return true;
	}
}
