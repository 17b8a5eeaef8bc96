/*
 * Shows the home list, attaching an adapter that FragmentMainActivity supplies either before or
 * after the view exists, and forwards a chosen article back to it.
 */
package com.syvelio.amjilt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class HomeFragment extends Fragment {
	
	public FragmentMainActivity mainFragment;
	
	public BaseAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home_layout, container,
				false);
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(adapter != null)
		{
			ListView v = (ListView)getView().findViewById(R.id.listView1);
			v.setAdapter(adapter);
		}
	}
	
	public void setAdapter(BaseAdapter newAdapter)
	{	
		adapter = newAdapter;
		if(getView() != null)
		{
			ListView v = (ListView)getView().findViewById(R.id.listView1);
			v.setAdapter(adapter);
		}
	}
	
	public void setClicked(AmjiltNews news)
	{
		
		// Passing false makes back from the article reload the home feed rather than return to a
		// category.
		mainFragment.readNews(news,false);
	}
	
	

}
