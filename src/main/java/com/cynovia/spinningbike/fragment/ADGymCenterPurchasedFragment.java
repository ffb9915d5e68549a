/*
 * Lists the two routes already purchased and routes taps on them to the same two route activities
 * as the store view. It builds parallel title and subtitle lists with no prices and hands them to
 * ADPurchasedAdapter. The store button puts a new ADGymCenterFragment into the tabGymCenter
 * container. The store and purchased fragments therefore toggle each other in the same slot.
 */
package com.cynovia.spinningbike.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynovia.spinningbike.ADGymiRouteActivity;
import com.cynovia.spinningbike.ADGymiRouteBaiduActivity;
import com.cynovia.spinningbike.ADPurchasedAdapter;
import com.cynovia.spinningbike.R;

import java.util.ArrayList;

public class ADGymCenterPurchasedFragment extends Fragment {
    private Context mContext = null;
	
	private View mButtonStore = null;
    private ListView mListView = null;
    private ArrayList<String> mArrayListName = new ArrayList<String>();
    private ArrayList<String> mArrayListName2 = new ArrayList<String>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gymcenter_purchased, container, false);
        mContext = view.getContext();
        
        mButtonStore =  view.findViewById(R.id.button_store);
        mListView = (ListView) view.findViewById(R.id.listView);

		// Titles and subtitles must stay equal in length and order, since the adapter and the
		// click handler index both by row position.
		mArrayListName.add("iRoute");
		mArrayListName.add(getString(R.string.baidu_title));
		mArrayListName2.add(getString(R.string.iroute_list_small_text_universal));
		mArrayListName2.add(getString(R.string.iroute_list_small_text_china));
        mListView.setAdapter(new ADPurchasedAdapter(mContext, mArrayListName, container, mArrayListName2));
        
        mButtonStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				ADGymCenterFragment fragment = new ADGymCenterFragment();
				// A fresh store fragment replaces this one without a back-stack entry, so Back
				// does not return here.
				fragmentTransaction.replace(R.id.tabGymCenter, fragment);
				
				fragmentTransaction.commit();
			}
		});
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same suffix match as the store view: "iRoute" picks the plain route
				// activity, and the localized Baidu title picks the Baidu one.
				if (mArrayListName.get(position).endsWith("iRoute")) {
					Intent intent = new Intent(mContext, ADGymiRouteActivity.class);
					startActivity(intent);
					getActivity().finish();
					
				}else if (mArrayListName.get(position).endsWith(getString(R.string.baidu_title))) {
					Intent intent = new Intent(mContext, ADGymiRouteBaiduActivity.class);
					startActivity(intent);
					// The host activity is finished once the route activity has been started.
					getActivity().finish();
				}
			}
		});
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
	
}
