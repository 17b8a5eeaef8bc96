/*
 * Adapts a list of stories for a ListView. Each row is list_item, showing the title and, when
 * getImage finds one, a thumbnail fetched by DownloadImageTask. Row ids are positions, and a
 * recycled row is refilled rather than inflated again.
 */
package com.syvelio.amjilt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelio.amjilt.AmjiltNews;
import com.syvelio.amjilt.R;
import com.syvelio.amjilt.api.DownloadImageTask;

import java.util.List;

/**
 * Lists a category's stories, one a row. It sets no click listener, so the ListView's item click
 * gets the taps.
 */
public class CateogryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<AmjiltNews> data;
	public CateogryListAdapter(Context context,List<AmjiltNews> list) {
		data = list;
	    inflater = (LayoutInflater) context.
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	    if (convertView == null)
	    	vi = inflater.inflate(R.layout.list_item, null);

	    ImageView imt = (ImageView) vi.findViewById(R.id.featured_image); // thumb image
	    // The regex runs on every bind, and a new download starts each time a row is shown; a
	    // story with no picture leaves the image view untouched.
	    String imgUrl = data.get(position).getImage();
	    if (imgUrl != null)
	    	new DownloadImageTask(imt)
	         .execute(imgUrl);
	    TextView title = (TextView)vi.findViewById(R.id.title_text); // title
	    title.setText(data.get(position).title);
	    return vi;
	}
}
