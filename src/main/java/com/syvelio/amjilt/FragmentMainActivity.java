/*
 * Hosts a frame that shows the home list, one category's list or a single article, and switches
 * among them with swapFragment. readHome and readCategory fetch an RSS feed through
 * NetworkCommunication, build AmjiltNews objects from the channel's item elements and hand an
 * adapter to the target fragment, while readNews opens an article. Each fetch toggles a loading
 * indicator, the frame and a retry view, and currentState records whether the last load failed so
 * backFragment knows whether to act. The child fragments are created in onCreateView, so the other
 * methods rely on the view having been created first.
 */
package com.syvelio.amjilt;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvelio.amjilt.adapter.CateogryListAdapter;
import com.syvelio.amjilt.adapter.HomeListAdapter;
import com.syvelio.amjilt.api.AmjiltCategory;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FragmentMainActivity extends Fragment{
	
	
	public MainActivity mainActivity;
	/**
	 * Implemented elsewhere and set on clickListener; the header menu button calls it only once
	 * menuLoaded is true.
	 */
	public static interface MenuClickListener
	{
		public void menuClickedListener();
	}

	public MenuClickListener clickListener;
	
	
	/**
	 * The fragment now in the frame; it is null until the first swapFragment, which then uses add
	 * instead of replace.
	 */
	Fragment currentFragment = null;
	
	HomeFragment homeFragment = null;
	NewsFragment newsFragment = null;
	CategoryFragment categoryFragment = null;
	public AmjiltCategory currentCategory;
	
	private FragmentMainActivity me;
	
	//for helping back
	private boolean fromCategory = false;
	
	
	String homeUrl = "http://feeds.example/a/2/feed";
	
	/**
	 * False only after onError, until the next startLoading or readHome; while it is false,
	 * backFragment declines to act.
	 */
	public Boolean currentState = true;
	public Boolean menuLoaded= false;
	


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.amjilt_home, container,
				false);
		   me = this;
		   homeFragment = new HomeFragment();
		   homeFragment.mainFragment = this;
		   
		   newsFragment = new NewsFragment();
		   
		   categoryFragment = new CategoryFragment();
		   categoryFragment.mainFragment = this;
		//for menu click
	    
	    rootView.findViewById(R.id.header_menu_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The menu stays inert until the activity reports its data loaded.
				if(me.menuLoaded)
					me.clickListener.menuClickedListener();
			}
		});
	    //for tryagain
	    rootView.findViewById(R.id.network_eror).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Retry repeats whichever load is missing: menu data first, otherwise the home
				// feed, even if the load that failed was a category.
				if(!me.menuLoaded)
					me.mainActivity.loadMenuDatas();
				else
					me.readHome(me.getView());
			}
		});
	    
	    
		return rootView;
	}
	
	
	public boolean checkConnection()
	{
		ConnectivityManager conMgr = (ConnectivityManager) me.getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    	// Counts as connected only when an active network exists and reports itself both available
    	// and connected.
    	if(conMgr.getActiveNetworkInfo() != null
    			&& conMgr.getActiveNetworkInfo().isAvailable()
    			&& conMgr.getActiveNetworkInfo().isConnected())
    		return true;
    	else
    		return false;
	}
	

	public void readHome(View view) {

		currentState = true;
		// Same visibility switch as startLoading: the spinner is shown and the frame and retry
		// view are hidden.
		getView().findViewById(R.id.loading_ind).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.amjilt_frame_container).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.network_eror).setVisibility(View.INVISIBLE);
		//inflate home fragment


	    Response.Listener<AmjiltResponse> listener = new Response.Listener<AmjiltResponse>() {
            @Override
            public void onResponse(AmjiltResponse response) {

				Document doc = response.getDomElement(); 
				
				Node channel = null;
				if(doc != null && doc.getChildNodes().item(0).getNodeName().equals("rss"))
		        {
		            Node rss = doc.getChildNodes().item(0);
		            for(int j = 0; j < rss.getChildNodes().getLength();j++)
		            {
		                if(rss.getChildNodes().item(j).getNodeName().equals("channel"))
		                    channel = rss.getChildNodes().item(j);
		            }
		        }
				
				if(channel != null)
				{
					ArrayList<AmjiltNews> newsList = new ArrayList<AmjiltNews>();
					AmjiltNews currentNews = null;
					int count = 0;
					for(int i=0; i< channel.getChildNodes().getLength();i++)
			        {
						Node current = channel.getChildNodes().item(i);
						
						if(current.getNodeName().equals("item"))
			            {
							AmjiltNews ns = new AmjiltNews();
			                for(int j = 0 ; j < current.getChildNodes().getLength();j++)
			                {
			                    Node child = current.getChildNodes().item(j);
			                    
			                    if(child.getNodeName().equals("title"))
			                        ns.title = child.getTextContent();
			                    if(child.getNodeName().equals("link"))
			                        ns.url = child.getTextContent();
			                    if(child.getNodeName().equals("description"))
			                        ns.description = child.getTextContent();
			                    if(child.getNodeName().equals("content:encoded"))
			                        ns.content = child.getTextContent();
			                }
			                // Trace for items A, B, C, D, E: A is added alone, B is held as
			                // currentNews, C becomes B.nextNews and B is added, D is held, and E
			                // pairs with D. After four pairs count stops further pairing, so the
			                // list holds at most five entries, and an item still held at the end
			                // is never added.
			                if(currentNews == null)
			                	if(newsList.size() == 0)
			                		newsList.add(ns);
			                	else
			                		currentNews = ns;
			                // The currentNews != ns test keeps an item that was held on this same
			                // pass from pairing with itself.
			                if(currentNews != null && currentNews.nextNews == null && currentNews != ns && count < 4)
			                	{
			                		currentNews.nextNews = ns;
			                		newsList.add(currentNews);
			                		currentNews = null;
			                		count++;
			                	}
			            }
			        }
					
					HomeListAdapter adapter = new HomeListAdapter(homeFragment,getView().getContext(),newsList);
					

					// The field is set directly; HomeFragment.onStart attaches it to the list when
					// the swap starts the fragment.
					homeFragment.adapter = adapter;
					

					swapFragment(homeFragment);
				   
					endLoading();
				}
				else
					me.onError();
            }
    };
    
    // Transport failures and feeds without an rss channel both end on the same retry screen.
    Response.ErrorListener errorListener = new Response.ErrorListener()
    {
            @Override
            public void onErrorResponse(VolleyError error) {

               me.onError();
            }
    };

    NetworkCommunication.requestUrl(homeUrl, listener, errorListener);
	

	}

	
	public void readNews(AmjiltNews news,boolean fromCategoryView) {
		
		// Remembered for backFragment: true returns to the category list, false reloads home.
		fromCategory = fromCategoryView;
		

		newsFragment.news = news;
		swapFragment(newsFragment);

	}
	
	
	public void readCategory(AmjiltCategory category) {
		
		startLoading();

		// Stored before the request, so CategoryFragment.loadMore later fetches the same
		// category's feed.
		currentCategory = category;

		Response.Listener<AmjiltResponse> listener = new Response.Listener<AmjiltResponse>() {
	            @Override
	            public void onResponse(AmjiltResponse response) {

					Document doc = response.getDomElement(); 
					
					Node channel = null;
					if(doc != null && doc.getChildNodes().item(0).getNodeName().equals("rss"))
			        {
			            Node rss = doc.getChildNodes().item(0);
			            for(int j = 0; j < rss.getChildNodes().getLength();j++)
			            {
			                if(rss.getChildNodes().item(j).getNodeName().equals("channel"))
			                    channel = rss.getChildNodes().item(j);
			            }
			        }
					
					if(channel != null)
					{
						ArrayList<AmjiltNews> newsList = new ArrayList<AmjiltNews>();
						for(int i=0; i< channel.getChildNodes().getLength();i++)
				        {
							Node current = channel.getChildNodes().item(i);
							
							if(current.getNodeName().equals("item"))
				            {
								AmjiltNews ns = new AmjiltNews();
				                for(int j = 0 ; j < current.getChildNodes().getLength();j++)
				                {
				                    Node child = current.getChildNodes().item(j);
				                    
				                    if(child.getNodeName().equals("title"))
				                        ns.title = child.getTextContent();
				                    if(child.getNodeName().equals("link"))
				                        ns.url = child.getTextContent();
				                    if(child.getNodeName().equals("description"))
				                        ns.description = child.getTextContent();
				                    if(child.getNodeName().equals("content:encoded"))
				                        ns.content = child.getTextContent();
				                }
				                newsList.add(ns);
				            }
				        }
						
						CateogryListAdapter adapter = new CateogryListAdapter(getView().getContext(),newsList);

						categoryFragment.setAdapter(adapter,currentCategory);

					   
						// The frame is made visible before the swap; readHome does these two steps
						// in the opposite order.
						endLoading();
						swapFragment(categoryFragment);
					}
					else
						me.onError();
	            }
	    };
	    
	    Response.ErrorListener errorListener = new Response.ErrorListener()
	    {
	            @Override
	            public void onErrorResponse(VolleyError error) {

	               me.onError();
	            }
	    };
	    NetworkCommunication.requestUrl(category.url+"/feed", listener, errorListener);
		
	}
	
	/**
	 * Shows a one-button dialog built on the view's context, so it needs the view to exist.
	 */
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(getView().getContext());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	

	private void swapFragment(Fragment newFragment)
	{
		// Swapping to the fragment already shown does nothing, so no transaction is committed.
		if(currentFragment != newFragment)
		{
			final FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
	
			if(currentFragment != null)
			{
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.replace(R.id.amjilt_frame_container, newFragment);
	
			}
			else
			{
				transaction.add(R.id.amjilt_frame_container, newFragment);
	
			}
			// Recorded before commit, which runs the transaction later; backFragment compares
			// against this field.
			currentFragment = newFragment;
			transaction.commit();
		
		
		}
		
	}
	
	
	public void startLoading()
	{
		currentState = true;
		getView().findViewById(R.id.loading_ind).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.amjilt_frame_container).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.network_eror).setVisibility(View.INVISIBLE);
	}
	
	public void endLoading()
	{
		getView().findViewById(R.id.loading_ind).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.amjilt_frame_container).setVisibility(View.VISIBLE);
	}
	
	public void onError()
	{
		// Hides both the spinner and the frame and shows the retry view, whose click handler in
		// onCreateView starts loading again.
		currentState = false;
		getView().findViewById(R.id.loading_ind).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.amjilt_frame_container).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.network_eror).setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * Returns false without doing anything when the last load failed or home is shown; otherwise
	 * it handles back itself and returns true.
	 */
	public Boolean backFragment()
	{
		
		if(currentState == false)
		{
			return false;
		}
		if(currentFragment == homeFragment)
		{
			return false;
		}
		// From an article opened in a category, back shows the kept category list without fetching
		// again; from anywhere else it reloads home.
		if(fromCategory)
		{
			swapFragment(categoryFragment);
			fromCategory = false;
		}
		else
			readHome(getView());
		
		return true;
	}
}
