/*
 * Shows members fetched with list type 4 in a FindLoveGridView, falling back to an empty-state
 * icon. When the user id is not -1, onCreateView opens a loading dialog and swaps a fresh response
 * object into the static searchResult. It then runs SeachListUtils.SearchLikeList on a pool
 * thread, passing it handler and that same object. handler reads the filled list through
 * searchResult, shows either the grid or the icon, and after each message dismisses the
 * application's shared loading dialog if one is set.
 */
package com.prilavia.date.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.FindLoveGridAdapter;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.FindLoveGridView;

public class Fragment_Find_Love_Consider extends Fragment{
	/**
	 * Static, so one instance is shared by every fragment of this class. Each request replaces it
	 * with the object that request fills.
	 */
	private static LikeListSearchResponse searchResult=new LikeListSearchResponse();
	private RelativeLayout emptyRoot;
	private ImageView emptyIcon;
	private FindLoveGridView contentGrid;
	private LayoutInflater layoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater=inflater;
		View view = inflater.inflate(R.layout.fragment_find_love_layout,
				container, false);
		emptyRoot = (RelativeLayout) view.findViewById(R.id.rl_fragment_empty_msg_root);
		contentGrid = (FindLoveGridView) view.findViewById(R.id.gv_fragment_content);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_find_love_content_icon);
		// Marks index 2 in the static tab field of PrilaviaFindLoveFragment.
		PrilaviaFindLoveFragment.currentTab=2;
		Logger.d("Fragment_Find_Love_Consider","onCreateView");
		// Asks for the members considered (type 4), as FindLoveActivity's lookup does; handler
		// draws them or the empty icon and closes the loading dialog.
		if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			CommonMethod.createLoadingDialog(getActivity(), "加载中...");
			final Context context = getActivity();
			final LikeListSearchResponse response = new LikeListSearchResponse();
			// searchResult must be the same object passed to SearchLikeList, because handler reads
			// the list from searchResult and not from the message.
			searchResult = response;
			ThreadUtils.getInstances().getPool().execute(new Thread() {
				@Override
				public void run() {
					// Empties the response's list before the search fills it.
					response.getResult().getList().clear();
					SeachListUtils.SearchLikeList(context, 4, handler, 40, response);
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every error case shows the empty icon; only a network error also shows a toast.
			case SeachListUtils.COMMON_HTTP_REQUEST_NET_ERROR:
				ToastUtils.toastNetError();
				contentGrid.setVisibility(View.GONE);
				emptyRoot.setVisibility(View.VISIBLE);
				emptyIcon.setBackgroundResource(R.drawable.icon_find_love_concider);
				break;
			case SeachListUtils.COMMON_HTTP_REQUEST_ERROR:
				contentGrid.setVisibility(View.GONE);
				emptyRoot.setVisibility(View.VISIBLE);
				emptyIcon.setBackgroundResource(R.drawable.icon_find_love_concider);
				break;
			case SeachListUtils.COMMON_HTTP_GSON_TRANSFORM_ERROR:
				contentGrid.setVisibility(View.GONE);
				emptyRoot.setVisibility(View.VISIBLE);
				emptyIcon.setBackgroundResource(R.drawable.icon_find_love_concider);
				break;
			case SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE:
				Logger.d("Fragment_Find_Love_Consider","COMMIN_HTTP_REQUEST_COMPLETE");
				Logger.d("Fragment_Find_Love_Consider",searchResult.getResult().getList().size()+"");
				if(searchResult.getResult().getList().size()>0){
					// Each entry's main photo is read for logging. If reading it throws and the
					// entry's opposite-user info exists, that photo is set to an empty string.
					for(int i=0;i<searchResult.getResult().getList().size();i++){
						try{
						Logger.d("Fragment_Find_Love_Consider",searchResult.getResult().getList().get(i).getOppInfo().getMainPhoto());
						}catch(Exception e){
							Logger.d("Fragment_Find_Love_Consider","url 出错 index is"+i);
							if(searchResult.getResult().getList().get(i).getOppInfo()!=null){
								searchResult.getResult().getList().get(i).getOppInfo().setMainPhoto("");
							}
						}
					}
					FindLoveGridAdapter adapter=new FindLoveGridAdapter(layoutInflater, searchResult.getResult().getList(), getActivity(), 3,null);
					contentGrid.setAdapter(adapter);
				}else{
					contentGrid.setVisibility(View.GONE);
					emptyRoot.setVisibility(View.VISIBLE);
					emptyIcon.setBackgroundResource(R.drawable.icon_find_love_concider);
				}
				break;
			default:
				break;
			}
			// Runs after every message, including unknown codes, so the loading dialog opened in
			// onCreateView closes whatever the outcome.
			if(PrilaviaDateApplication.dialog!=null){
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog=null;
			}
		}
	};

}
