/*
 * Adapts a list of Channel records to list rows: each row is filled with the package code, the
 * formatted delivery time and the readable channel number, plus an open-door label chosen from the
 * channel's machine_yn flag. The adapter holds the caller's list by reference, so the count and
 * the rows follow that list's current contents.
 */
package com.daldavo.locker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.util.DataUtil;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

	Context context;
	List<Channel> channels;

	public ChannelListAdapter (Context context, List<Channel> channels)
	{
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with a channel when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The passed convertView is replaced rather than reused, so every call inflates a new row.
		convertView = LayoutInflater.from(context).inflate(2131492968, parent, false);
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.lin_channel);
		TextView packageCode = (TextView)convertView.findViewById(R.id.textview_item_package_code);
		TextView deliverTime = (TextView)convertView.findViewById(R.id.textview_item_deliver_time);
		TextView channelCode = (TextView)convertView.findViewById(R.id.textview_item_channel_code);
		TextView openDor = (TextView)convertView.findViewById(R.id.textview_open_door);


		packageCode.setText(context.getString(2131624146,channels.get(position).package_code));
		deliverTime.setText(context.getString(2131624330, DataUtil.formatDataString(context,channels.get(position).deliver_time)));
		channelCode.setText(context.getString(2131624098,channels.get(position).getChannelNumberReadable()));

		// Only the exact string "yes" selects the fixed label. Any other value shows the machine
		// name followed by the readable channel number.
		if(channels.get(position).machine_yn.equals("yes")){
			openDor.setText("点击开门");
		}else{
			openDor.setText(channels.get(position).machine_sms_name+channels.get(position).getChannelNumberReadable());
		}
		return convertView;
	}
}
