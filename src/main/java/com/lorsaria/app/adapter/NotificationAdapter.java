/*
 * Backs a list of notifications, where each item is a Map with the keys isRead, header, desc and
 * time. getView inflates item_notification only when no row is given to recycle. It keeps the four
 * child views in a NotificationViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. An isRead value of "1" gives a gray title and hides the new icon; any other value gives
 * a black title and shows it.
 */
package com.lorsaria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;

/**
 * 消息适配器
 * 
 */
public class NotificationAdapter extends BaseAdapter {

	private Context context;
	
	private List items;
	
	public NotificationAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The item id is simply the item's position in items.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		NotificationViewHolder holder;  
		// A null view means the list has no row to reuse, so only then is the layout inflated and
		// the holder built.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_notification, null);
			holder = new NotificationViewHolder(this);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iconNew = (ImageView) view.findViewById(R.id.icon_new);
			view.setTag(holder);
		} else {
			holder = (NotificationViewHolder) view.getTag();
		}

		Map map = (Map) items.get(i);
		
		if(map.get("isRead").equals("1")){
			holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
			holder.iconNew.setVisibility(view.GONE);
		}else{
			holder.titleView.setTextColor(Color.BLACK);
			holder.iconNew.setVisibility(view.VISIBLE);
		}
				
		holder.titleView.setText(map.get("header").toString());
		holder.contentView.setText(map.get("desc").toString());
		holder.timeView.setText(map.get("time").toString());
		
		return view;
	}
	
}
