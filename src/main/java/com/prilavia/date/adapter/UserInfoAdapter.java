/*
 * Shows a list of UserEntity key/value pairs as rows of a title and a value text, and formats each
 * value before display. The adapter keeps the caller's list, so callers change that list and then
 * call Refresh() to redraw.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.user.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter{
	private List<UserEntity> list = new ArrayList<UserEntity>();
	private LayoutInflater inflator;
	private Context con;
	public UserInfoAdapter(Context con,List<UserEntity> list) {
		// The caller's list is stored as passed, not copied, and the empty list made at the
		// declaration is discarded.
		this.list = list;
		inflator = LayoutInflater.from(con);
		this.con = con;
	}
	public void Refresh(){
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's value string, not the UserEntity itself.
		return list.get(position).getValue();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holder;
		// Only the holder is created at inflation. The views are looked up again on every bind
		// below, which overwrites the holder's fields each time.
		if(convertView==null){
			holder = new ItemView();
			convertView = inflator.inflate(R.layout.item_prilavia_user_info, null);
			convertView.setTag(holder);
		}else{
			holder = (ItemView) convertView.getTag();
		}
		holder.title = ((TextView)convertView.findViewById(R.id.tv_item_baiheuser_key));
		holder.value = ((TextView)convertView.findViewById(R.id.tv_item_baiheuser_value));
		holder.rl_item_userinfo_root = (RelativeLayout)convertView.findViewById(R.id.rl_item_userinfo_root);
		
		holder.title.setText(list.get(position).getKey());

		// A null value clears the text. "未知" is shown as blank.
		if(list.get(position).getValue()!=null){
			if(list.get(position).getClazz()==null){
				if(list.get(position).getValue().equals("未知")){
					holder.value.setText("");
				}else{
					holder.value.setText(list.get(position).getValue());
				}
			}else{
				
				// Entries whose clazz is RegisterBindHeightActivity get a cm suffix, so 170 shows
				// as 170cm. This branch does not blank 未知, which would therefore show as 未知cm.
				if(list.get(position).getClazz().getName().equals("com.prilavia.date.activity.RegisterBindHeightActivity")){
					holder.value.setText(list.get(position).getValue()+"cm");
				}else {
					if(list.get(position).getValue().equals("未知")){
						holder.value.setText("");
					}else{
						holder.value.setText(list.get(position).getValue());
					}
				}
			}
		}else{
			holder.value.setText("");
		}
		return convertView;
	}
	
	public class ItemView{
		private TextView title;
		private TextView value;
		private RelativeLayout rl_item_userinfo_root;
	}

}
