/*
 * Shows a list of ChatContact entries as a grid, one cell per contact with a name and an avatar.
 * setItems copies a Vector into the local list and notifies the adapter. The adapter inflates or
 * recycles cells through a holder tag. onMeasure gives an unbounded height so every row is laid
 * out.
 */
package com.evleria.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.chat.util.ChatHelper;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.ChatContact;

public class Chat_MyGridView extends GridView {
	 public Chat_MyGridView(Context context) {
		super(context);
		initAdapter();
	}

	public Chat_MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}

	/**
	 * Field initializers run before the constructor body, so adapter already exists when
	 * initAdapter attaches it.
	 */
	GridAdapter adapter = new GridAdapter();
	 ArrayList<ChatContact> items = new ArrayList<ChatContact>();
	
	private void initAdapter()
	{
		setAdapter(adapter);
	}
	
	/**
	 * The list is copied, so later changes to userIdList do not reach the grid. Passing null just
	 * empties it.
	 */
	public void setItems(Vector<ChatContact> userIdList)
	{
		items.clear();
		if(userIdList!=null)
		{
			items.addAll(userIdList);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	class GridItemHolder
	{
		 TextView nameView;
		 ImageView avatarView;
	}
	
	class GridAdapter extends BaseAdapter
	{
		GridItemHolder holder = null;
		
		public GridAdapter() {}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				convertView = LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(R.layout.chat_meetingchild_layout, null);
				holder = new GridItemHolder();
				holder.nameView =  (TextView) convertView.findViewById(R.id.tv_person);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else
			{
				holder = (GridItemHolder) convertView.getTag();
			}
			// The display name is used when it is non-null; otherwise the chat ID is shown.
			String userName = items.get(position).getDisplayName();
			if(userName!=null)
			{
				holder.nameView.setText(userName);
			}else
			{
				holder.nameView.setText(items.get(position).getChatId());
			}
			
			String account = items.get(position).getAccount();
			// The head image loads only for a non-empty account.
			if(account!=null&&!account.equals(""))
			{
				ChatHelper.loadHeadImage(holder.avatarView, account,true);
			}
			
			return convertView;
		}
		
	}
	
	// measure with an unbounded height so the grid shows all rows
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The value is shifted right by two to fit the 30-bit size field of a MeasureSpec, whose
		// top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	

}
