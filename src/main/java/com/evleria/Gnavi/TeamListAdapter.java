/*
 * Adapter for the team list that holds only the current page's row maps, given through SetData,
 * and shows each row's "title" string. SetData must be called before the list asks for a count,
 * since getCount reads the list directly. getView ignores convertView and builds a new row view on
 * every call.
 */
package com.evleria.Gnavi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.HashMap;
import java.util.List;

public class TeamListAdapter extends BaseAdapter {


    public TeamListAdapter(Context context) {
        this.mContext = context;
    }

    private List<HashMap<String, Object>> m_Items;
    private Context mContext = null;
    String m_sMyName = null;


    public int getCount() {
        return m_Items.size();
    }

    public Object getItem(int position) {
        return m_Items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only "title" is read here; the "team" entry in the same map reaches the row click listener
     * through getItem.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        String stitle = (String) m_Items.get(position).get("title");
        return new adapterView(this.mContext, stitle);
    }

    public void SetData(List<HashMap<String, Object>> items) {
        m_Items = items;
    }

    /**
     * Row view: a black, vertically centred title over the listview_bg drawable, filling the row's
     * width.
     */
    public class adapterView extends FrameLayout {
        private String msName = null;

        public adapterView(Context context, String sName) {
            super(context);

            msName = sName;

            LinearLayout mLayout = new LinearLayout(context);
            LayoutParams layoutpar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mLayout.setLayoutParams(layoutpar);


            TextView mtextview = new TextView(context);
            mtextview.setText(msName);
            mtextview.setPadding(10, 0, 0, 0);//左距，上距，右距，下距
            // View sizes and padding here are in raw pixels, so rows look shorter on denser
            // screens.
            mtextview.setMinimumHeight(70);
            mtextview.setTextColor(Color.BLACK);
            mtextview.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mtextview.setLayoutParams(mParams);
            mLayout.addView(mtextview);
            mLayout.setGravity(Gravity.CENTER);
            mLayout.setBackgroundResource(R.drawable.listview_bg);

            addView(mLayout);
        }

    }

    void SetMySelfName(String sMyName) {
        m_sMyName = sMyName;
    }
}
