/*
 * Backs a list of ShareRecord entries: each row shows the record's file time and, below it, the
 * text location of its item, and a tap starts ChewaysPhotoInfo with that record under the "data"
 * extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.cheways.ChewaysPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The car device's photos (ChewaysPhotoHisAct): each row shows when and where a photo was
 * taken; a tap opens the photo (ChewaysPhotoInfo, the record under "data").
 */
public class PhotoHisAdapter extends BaseAdapter {

	private final Context context;
	private List<ShareRecord> photos = new ArrayList<ShareRecord>();

	public PhotoHisAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference without copying it and does not notify observers, so the list
	 * view shows new data only after the caller notifies the adapter.
	 */
	public void setData(List<ShareRecord> photos) {
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public ShareRecord getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows keep their inflated layout; only the two texts and the click listener are
		// reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_twoline_txt, parent, false);
		}
		// Final so the click listener captures this row's record, not the one a recycled view
		// showed before.
		final ShareRecord photo = photos.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(photo.getFileTime());
		((TextView) convertView.findViewById(R.id.tv_des)).setText(
				photo.getItem() == null ? "暂无" : photo.getItem().getTextLocation());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChewaysPhotoInfo.class);
				intent.putExtra("data", photo);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
