package com.prilavia.date.fragments;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilavia.date.been.admire.LikeListSearchResponse;

/**
 * The match-maker grid's answer to a like-list page (type 6). It is parsed off the main thread
 * into the fragment's list, then message 103 goes to its handler, or 102 when it does not parse.
 * refresh true means the page replaces the list.
 */
final class MatchMakerListResponseListener implements Response.Listener<String> {
    final PrilaviaDateMatchMakerFragment owner;
    private final int pageNumber;
    private final boolean refresh;

    MatchMakerListResponseListener(PrilaviaDateMatchMakerFragment matchmaker, int page, boolean refresh) {
        owner = matchmaker;
        pageNumber = page;
        this.refresh = refresh;
    }

    @Override
    public final void onResponse(final String response) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LikeListSearchResponse likeList = new Gson().fromJson(response, LikeListSearchResponse.class);
                    // count is the server's total: the last page is the one that reaches it.
                    int count = Integer.parseInt(likeList.getResult().getCount());
                    if (count <= owner.pageSize * pageNumber) {
                        owner.noMoreData = true;
                    }
                    owner.likeListResponse = likeList;
                    if (refresh) {
                        owner.matchMasters.clear();
                    }
                    owner.matchMasters.addAll(likeList.getResult().getList());
                    owner.messageHandler.sendEmptyMessage(103);
                } catch (Exception e) {
                    owner.messageHandler.sendEmptyMessage(102);
                }
            }
        }.start();
    }
}
