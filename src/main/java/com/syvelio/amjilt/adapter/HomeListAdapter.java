/*
 * Feeds a list view with AmjiltNews items, building each row from either a one-story layout or a
 * two-story layout when the item links a second story through nextNews. getView picks the layout,
 * fills the titles, and starts a DownloadImageTask for each thumbnail that has a URL. Each
 * tappable view carries its story as its tag, so a click hands that story to the owning
 * HomeFragment through setClicked.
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
import com.syvelio.amjilt.HomeFragment;
import com.syvelio.amjilt.R;
import com.syvelio.amjilt.api.DownloadImageTask;

import java.util.List;

public class  HomeListAdapter extends BaseAdapter {
	/**
	 * Static, so all adapters share one inflater; each constructor replaces it with one from the
	 * newest context.
	 */
	private static LayoutInflater inflater = null;
	List<AmjiltNews> data;
	HomeFragment myHome;
	public HomeListAdapter(HomeFragment fr, Context context,List<AmjiltNews> list) {
		data = list;
		myHome = fr;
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
		// Row ids equal positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Decides between the single and dual branches below.
		Boolean multi = data.get(position).nextNews != null;
	    // The layout is picked by whether the item carries a second story in nextNews; a recycled
	    // row of the other layout is not reused.
	    if (convertView == null || multi != (convertView.findViewById(R.id.include1) != null))
	    	if (data.get(position).nextNews == null) {
	    			vi = inflater.inflate(R.layout.list_item, null);
	    	} else {
	    		vi = inflater.inflate(R.layout.list_dual_item, null);
	    		multi = true;
	    	}

	    if (!multi) {
		    ImageView imt = (ImageView) vi.findViewById(R.id.featured_image); // thumb image
		    String imgUrl = data.get(position).getImage();
		    if (imgUrl != null)
		    	new DownloadImageTask(imt)
		         .execute(imgUrl);
		    TextView title = (TextView)vi.findViewById(R.id.title_text); // title
		    title.setText(data.get(position).title);
		    // The tag lets the listener read the story from the clicked view rather than from a
		    // position.
		    vi.setTag(data.get(position));
		    vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myHome.setClicked((AmjiltNews)v.getTag());	
					}
			    });
	    } else { // double view
	    	View include1 = vi.findViewById(R.id.include1);
	    	View include2 = vi.findViewById(R.id.include2);
	    	include1.setTag(data.get(position));
	    	// The second half is tagged with the linked story, so tapping it reports nextNews, not
	    	// the row's own item.
	    	include2.setTag(data.get(position).nextNews);
		    include1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myHome.setClicked((AmjiltNews)v.getTag());	
				}
		    });
		    include2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myHome.setClicked((AmjiltNews)v.getTag());	
				}
			    });
	    	
		    ImageView imt1 = (ImageView) include1.findViewById(R.id.featured_image); // thumb image
		    String imgUrl = data.get(position).getImage();
		    if (imgUrl != null)
		    	new DownloadImageTask(imt1)
		         .execute(imgUrl);
		    TextView title1 = (TextView)include1.findViewById(R.id.title_text); // title
		    String txt1 = data.get(position).title;
		    // Titles over 33 characters become their first 30 plus an ellipsis: a 40-character
		    // title shows as 33 characters, while one of exactly 33 is kept whole.
		    if (txt1.length() > 33) {
		    	txt1 = String.format("%s...", txt1.substring(0, 30));
		    }
		    title1.setText(txt1);
		    title1.setPadding(5,5,5,5);
		    
		    ImageView imt2 = (ImageView) include2.findViewById(R.id.featured_image); // thumb image
		    // Only the first linked story is shown; a nextNews of that second story is not read
		    // here.
		    String imgUrl2 = data.get(position).nextNews.getImage();
		    if (imgUrl2 != null)
		    	new DownloadImageTask(imt2)
		         .execute(imgUrl2);
		    TextView title2 = (TextView)include2.findViewById(R.id.title_text); // title
		    String txt2 = data.get(position).nextNews.title;
		    if (txt2.length() > 33) {
		    	txt2 = String.format("%s...", txt2.substring(0, 30));
		    }
		    title2.setText(txt2);
		    title2.setPadding(5,5,5,5);
	    }
	    return vi;
	}
}
