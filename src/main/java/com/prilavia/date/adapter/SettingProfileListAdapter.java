/*
 * Backs a list view with rows built from a list of SettingProfileEntity, each row showing an intro
 * text, a message and a right arrow icon. getView reuses recycled row views through a ViewHolder
 * stored as the view's tag. It hides the arrow on the first row unless the constructor flag is
 * true. The list is held by reference, so a caller changes it and then calls refresh to redraw.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.UI.SettingProfileEntity;

import java.util.List;

/**
 * 
 *类作用：我的界面adapter
 *
 */
public class SettingProfileListAdapter extends BaseAdapter {
	
	private LayoutInflater inflator;
	private List<SettingProfileEntity> list;
	private boolean isShowIndex0;//是否现实第0位个人信息没有箭头
	
	public SettingProfileListAdapter(Context context,List<SettingProfileEntity> list, boolean isShowIndex0){
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.isShowIndex0 = isShowIndex0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(null == convertView){
    		holder = new ViewHolder();
    		// With a null parent, the root layout params in the row XML are not applied against
    		// the list; the InflateParams suppression above covers this call.
    		convertView = inflator.inflate(R.layout.item_setting_profile, null);
    		holder.item_intro = (TextView)convertView.findViewById(R.id.tv_setting_item_intro);
    		holder.item_msg = (TextView)convertView.findViewById(R.id.tv_setting_item_msg);
    		holder.iv_setting_item_right_arrow = (ImageView)convertView.findViewById(R.id.iv_setting_item_right_arrow);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	// Visibility is set in both branches because a recycled view keeps its old state: a view
    	// first used for row 0 with the flag false would otherwise stay arrowless when reused for
    	// row 3.
    	if(position==0 && !isShowIndex0){
			holder.iv_setting_item_right_arrow.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_setting_item_right_arrow.setVisibility(View.VISIBLE);
		}
    	holder.item_intro.setText(list.get(position).getItem_intro());
    	holder.item_msg.setText(list.get(position).getMsg());
    	
        return convertView;
    }
    
    class ViewHolder{
    	TextView item_intro;
    	TextView item_msg;
    	ImageView iv_setting_item_right_arrow;
    }
    
    /**
     * 
     * 方法描述：刷新当前adapter
     */
    public void refresh(){
    	// Makes the list call getCount and getView again, so edits to the shared list become
    	// visible.
    	notifyDataSetChanged();
    }
}
