/*
 * Shows one category's articles in a list and fetches that category's feed again when the user
 * scrolls to the bottom. FragmentMainActivity hands it an adapter and a category through
 * setAdapter, which may run before or after the view exists, so onStart attaches any adapter still
 * waiting. Row clicks go back to FragmentMainActivity to open the article. loadMore uses the
 * isLoading flag so only one feed request runs at a time.
 */
package com.syvelio.amjilt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvelio.amjilt.adapter.CateogryListAdapter;
import com.syvelio.amjilt.api.AmjiltCategory;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CategoryFragment extends Fragment{
	
	/**
	 * Set by FragmentMainActivity right after construction; row clicks call into it, so it must be
	 * set before the list is shown.
	 */
	public FragmentMainActivity mainFragment;
	
	public BaseAdapter adapter = null;
	AmjiltCategory currentCategory = null;
	
	/**
	 * True from the moment loadMore queues a request until its success or error callback runs.
	 */
	Boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home_layout, container,
				false);
		ListView v = (ListView)rootView.findViewById(R.id.listView1);
		
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passing true makes back from the article return to this list instead of reloading
				// home.
				mainFragment.readNews((AmjiltNews)adapter.getItem(position),true);
				
			}

         });
		v.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll that comes to rest with the last row in view loads the feed again.
				if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
					loadMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// setAdapter skips the list view when it is called before the view exists; this picks up
		// that stored adapter.
		if(adapter != null)
		{
			ListView v = (ListView)getView().findViewById(R.id.listView1);
			v.setAdapter(adapter);
		}
	}
	
	public void setAdapter(BaseAdapter newAdapter,AmjiltCategory category)
	{
		adapter = newAdapter;
		currentCategory = category;
		if(getView() != null)
		{
			ListView v = (ListView)getView().findViewById(R.id.listView1);
			v.setAdapter(adapter);
		}
	}
	
	
	
	public void loadMore()
	{
		// With no category yet, or a request already pending, a scroll to the bottom does nothing.
		if(currentCategory == null || isLoading)
			return;
		
		


		Response.Listener<AmjiltResponse> listener = new Response.Listener<AmjiltResponse>() {
	            @Override
	            public void onResponse(AmjiltResponse response) {

					Document doc = response.getDomElement(); 
					
					// A null document, or a first node not named rss, leaves channel null and ends
					// in the else branch below.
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
				                // Children other than the four named tags are ignored; a repeated
				                // tag keeps its last value.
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
						
						// The list is replaced by a new adapter built from the whole feed, not
						// appended to the rows already shown.
						setAdapter(new CateogryListAdapter(getView().getContext(),newsList),currentCategory);
						isLoading = false;
						
					}
					else
						isLoading = false;
					
				   
	            }
	    };
	    
	    Response.ErrorListener errorListener = new Response.ErrorListener()
        {
                @Override
                public void onErrorResponse(VolleyError error) {

                	isLoading = false;
                
                   
                }
        };
	    // Set before queueing, so a second scroll event that arrives before the reply is turned
	    // away by the check above.
	    isLoading = true;
	    NetworkCommunication.requestUrl(currentCategory.url+"/feed", listener, errorListener);
	}
	
}
