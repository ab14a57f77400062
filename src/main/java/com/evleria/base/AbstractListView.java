/*
 * Clears a list row's highlight right after each touch-down. The touch handler starts a one-shot
 * timer whose task posts a message, and the handler turns that message into a call to the
 * subclass's unSelect with the shared position field. Subclasses supply setSelect and unSelect and
 * keep position up to date.
 */
package com.evleria.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractListView extends ListView
{

	/**
	 * Last selected row; -1 means none, which unSelect implementations can skip.
	 */
	int				position	= -1;

	Timer			timer;
	TimerTask		task;

	private final int MSG_UNSELECT = 1;

	Handler			handler		= new Handler() {
									@Override
									public void handleMessage(Message msg)
									{
										switch (msg.what)
										{
										case MSG_UNSELECT:
											AbstractListView.this.unSelect(position);
											break;
										default:
											break;
										}
										super.handleMessage(msg);
									}
								};

	public AbstractListView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Drops any earlier timer so that at most one unselect is pending.
			if (timer != null)
			{
				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					handler.sendEmptyMessage(MSG_UNSELECT);
				}
			};
			this.timer.schedule(task, 0);
		}
		return super.onTouchEvent(event);
	}

	public abstract void setSelect(int position);

	public abstract void unSelect(int position);

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
	}
}
