/*
 * Parses the question category list reply and opens a TagSelectDialog over it. Categories whose
 * tagCountDone is "0" are dropped and the rest are stored in the activity's profileSections. The
 * dialog preselects the entry whose id matches askTag, and the user's choice comes back through
 * TagSelectCallback.
 */
package com.prilavia.date.activity;

import com.android.volley.Response;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.view.TagSelectDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TagListResponseListener implements Response.Listener<String> {
    TagListResponseListener(final DateUserProfilePageV3Activity prmActivity) {
        this.activity = prmActivity;
    }

    final DateUserProfilePageV3Activity activity;

    @Override
    public final void onResponse(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A code other than 0 ends here and no dialog is shown.
            if (jsonObject.getInt("code") == 0) {
                JSONArray array = jsonObject.getJSONArray("result");
                // profileSections is replaced only when the result array is non-empty; otherwise
                // the earlier list, possibly null, is offered.
                if (array.length() > 0) {
                    this.activity.profileSections = new ArrayList<Categary>();
                    for (int i = 0; i < array.length(); i++) {
                        Categary section = new Categary();
                        // A missing field in any item throws JSONException, which leaves
                        // profileSections as a partly filled new list and shows no dialog.
                        JSONObject object = array.getJSONObject(i);
                        section.setId(object.getString("id"));
                        section.setTag_str(object.getString("tag_str"));
                        section.setTagCountDone(object.getString("tagCountDone"));
                        section.setTagCount(object.getString("tagCount"));
                        // Example: items with tagCountDone "3", "0" and "1" keep the first and the
                        // third, at positions 0 and 1.
                        if (!section.getTagCountDone().equals("0")) {
                            this.activity.profileSections.add(section);
                        }
                    }
                }
                // Stays 0 when askTag matches no id; if several ids match, the last one wins,
                // because the loop does not stop at a match.
                int selectedSectionPos = 0;
                if (this.activity.profileSections != null) {
                    for (int i = 0; i < this.activity.profileSections.size(); i++) {
                        if (this.activity.askTag.equals(this.activity.profileSections.get(i).getId())) {
                            selectedSectionPos = i;
                        }
                    }
                }
                new TagSelectDialog(this.activity, "问答分类", this.activity.profileSections,
                        selectedSectionPos, new TagSelectCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
