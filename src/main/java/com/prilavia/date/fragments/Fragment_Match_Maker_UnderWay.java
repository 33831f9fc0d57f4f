/*
 * Fills a grid from its own static searchResult when COMMIN_HTTP_REQUEST_COMPLETE reaches the
 * handler, and on an empty list hides the grid and shows the in-progress empty icon instead. A net
 * error message only shows a toast. The list must be filled before the completion message is sent,
 * and the views from onCreateView must exist by then. Each message ends by dismissing and clearing
 * the application-wide dialog, and onDestroy empties the static list.
 */
package com.prilavia.date.fragments;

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
import com.prilavia.date.adapter.MatchMasterGridAdapter;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.FindLoveGridView;

public class Fragment_Match_Maker_UnderWay extends Fragment {
	private FindLoveGridView gridView;
	/**
	 * Separate from Fragment_Match_Maker_Complete's searchResult; being static, it keeps its
	 * entries across instances until onDestroy clears the list.
	 */
	public static LikeListSearchResponse searchResult = new LikeListSearchResponse();
	private ImageView iconView;
	private RelativeLayout emptyLayout;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		Logger.d("Fragment_Find_Love_Both","onCreateView");
		this.inflater = inflater;
		
		View view = inflater.inflate(R.layout.fragment_match_master_content_layout, container,false);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_fragment_empty_msg_root);
		gridView = (FindLoveGridView) view.findViewById(R.id.gv_fragment_content);
		iconView = (ImageView) view.findViewById(R.id.iv_find_love_content_icon);
		// Sets the shared currentTab to 0, the same value the completed-list fragment sets.
		PrilaviaFindLoveFragment.currentTab = 0;
		return view;
	}
	 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case SeachListUtils.COMMON_HTTP_REQUEST_NET_ERROR:
					ToastUtils.toastNetError();
					break;
				case SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE:
						if(searchResult.getResult().getList().size() > 0)
						{
							// An entry whose photo read or log throws gets an empty main photo
							// when its oppInfo exists; entries with null oppInfo are left
							// unchanged.
							for (int i = 0; i < searchResult.getResult().getList().size(); i++) { //url是null就替换为空
								try {
									Logger.d("Fragment_Find_Love_Both",searchResult.getResult().getList().get(i).getOppInfo().getMainPhoto());
								} catch (Exception e) {
									Logger.d("Fragment_Find_Love_Both","url 出错 index is" + i);
									if (searchResult.getResult().getList().get(i).getOppInfo() != null) {
										searchResult.getResult().getList().get(i).getOppInfo().setMainPhoto("");
									}
								}
							}
							// The adapter is given 5 here, while the completed list passes 6.
							MatchMasterGridAdapter findAdapter = new MatchMasterGridAdapter(inflater,searchResult.getResult().getList(),getActivity(), 5, null);
							gridView.setAdapter(findAdapter);
						}else
						{
							gridView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							iconView.setBackgroundResource(R.drawable.warning_no_line_ing);
						}
						break;
			}
			// Reached after every message, so the dialog closes even for a net error or an unknown
			// message code.
			if (PrilaviaDateApplication.dialog != null) {
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		searchResult.getResult().getList().clear();
	}
}
