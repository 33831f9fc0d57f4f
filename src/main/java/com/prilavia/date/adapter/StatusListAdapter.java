/*
 * Lists the options of a UserLovingStatus as rows of text with a check icon, marking the row whose
 * position equals the object's selected position. The list and the selection are read from that
 * object on every call, so a caller changes the selection there and then redraws the list. getView
 * reuses recycled rows through a ViewHolder kept as the view tag.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.UserLovingStatus;

public class StatusListAdapter extends BaseAdapter {

    public int index;

    private LayoutInflater inflator;

    public boolean firstItemState=true;
    
    private UserLovingStatus lovingStatus;
    
    /**
     * Overwritten on every getView call, so it holds the holder of the row bound most recently,
     * not of any fixed position.
     */
    public ViewHolder mHodler;

    public StatusListAdapter(Context context, UserLovingStatus lovingStatus) {
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lovingStatus = lovingStatus;
    }

    @Override
    public int getCount() {
        // The row count and contents are read live from lovingStatus on each call, so changes to its list
        // show on the next refresh.
        return lovingStatus.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return lovingStatus.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.item_alarm_list, null);
                mHodler = new ViewHolder(convertView);
                convertView.setTag(mHodler);
            } else {
                mHodler = (ViewHolder) convertView.getTag();
            }
            // Both drawables are assigned so a recycled row drops the mark from its previous
            // position; with selected position 2, only row 2 gets the selected icon.
            mHodler.item_check_icon.setBackgroundResource(lovingStatus.getSelectedPosition() != position ? 
                    R.drawable.check_icon_unselected : R.drawable.check_icon_selected);
            mHodler.item_msg.setText(lovingStatus.getList().get(position).getDetails());
        
        return convertView;
    }

    public class ViewHolder {
      TextView item_msg;
      ImageView item_check_icon;
      public ViewHolder(View view) {
          item_msg = (TextView) view.findViewById(R.id.item_report_type_msg);
          item_check_icon = (ImageView) view.findViewById(R.id.item_report_type_check_icon);
      }
    }  
}
