/*
 * Default page with empty hooks; createView sets the back button, then runs initTitleBar and
 * setTitle in that order and returns null, so subclasses call it first and then return their own
 * view.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.evleria.NaviManager;
import com.evleria.R;

public class BasePage
{
	public Bundle arguments;

	public int pageType;

	public String title;

	public boolean needsRefresh;
	public boolean paused; 

	public boolean backEnabled = true;

	public BasePage(Bundle args)
	{

	}

	/**
	 * Pages that do not override this report that they cannot go back.
	 */
	public boolean canGoBack()
	{
		return false;
	}

	public void updateArguments(Bundle args)
	{

	}

	public View createView()
	{
		setBackButton();
		initTitleBar();
		setTitle(title);
		return null;
	}
	
	public void setTitle(String title)
	{
		setTitle2(title);
	}

	/**
	 * The title hook most pages override; setTitle passes the page title on to it.
	 */
	public void setTitle2(String title)
	{
	}

	public void setBackButton()
	{
		NaviManager.getInstance().getChatController().getBackButton()
				.setImageResource(R.drawable.ui_title_btn_back);
	}

	public void initTitleBar()
	{
		
	}

	public void release()
	{
		
	}
}
