/*
 * Adapter for a team's member list, where each row map holds a Friend under "friend". Each getView
 * inflates teameeitem and picks the icon from the member's right: owner and admin share one icon,
 * and everyone else gets the member icon. A member whose name equals the one given to
 * SetMySelfName gets the navigation icon instead, so SetMySelfName must be called before rows are
 * drawn.
 */
package com.evleria.Gnavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.TeamRight;

import java.util.HashMap;
import java.util.List;

public class TeameeListAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> m_Items;
    private Context mContext = null;
    String m_sMyName = null;

    public TeameeListAdapter(Context context) {
        this.mContext = context;
    }

    public int getCount() {
        return m_Items.size();
    }

    public Object getItem(int position) {
        return m_Items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void SetData(List<HashMap<String, Object>> items) {
        m_Items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Friend author = (Friend) m_Items.get(position).get("friend");
        View converView = LayoutInflater.from(this.mContext).inflate(R.layout.teameeitem, null);

        ImageView img = (ImageView) converView.findViewById(R.id.idImg);
        // Owner and admin rights share one icon; every other right gets the member icon.
        if (TeamRight.Right_Owner == author.getM_right() || TeamRight.Right_Admin == author.getM_right()) {
            img.setImageResource(R.drawable.teamowner);
        } else {
            img.setImageResource(R.drawable.teammember);
        }
        // This check comes last, so it overrides the role icon. The name must match exactly,
        // including case.
        if (m_sMyName.equals(author.getM_pName())) {
            img.setImageResource(R.drawable.ui_navigate);
        }

        TextView text = (TextView) converView.findViewById(R.id.item_text);
        text.setText(author.getM_pName());

        return converView;
    }

    void SetMySelfName(String sMyName) {
        m_sMyName = sMyName;
    }

}
