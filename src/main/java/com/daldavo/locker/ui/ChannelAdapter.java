/*
 * Binds a list of Channel records to grid cells. Each cell shows the package code, the formatted
 * delivery time and the receiver phone, plus a status line and background colour chosen from the
 * record's pickup and expiry fields. The list passed in is stored, not copied, and every count and
 * lookup reads it directly.
 */
package com.daldavo.locker.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.util.DataUtil;
import com.daldavo.util.Mylog;

import java.util.List;

/**包裹列表控件适配器*/
public class ChannelAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	List<Channel> channels;

	public ChannelAdapter(Context context, GridView sr, List<Channel> lstData) {
		super();
		this.context = context;
		channels = lstData;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a record only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Channel channel = getItem(position);

		// Cells are recycled, and a new one is inflated only when the grid offers none. So every
		// text and the background colour below are set on each call, or a reused cell would keep
		// the previous row's data.
		if (null == convertView) {
			convertView = inflater.inflate(2131492942, parent, false);
		}
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_content);
		TextView tv_code = (TextView) convertView.findViewById(R.id.tv_codeorder);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_delivertime);
		TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		
		tv_code.setText(context.getString(2131624146, channel.package_code));
		tv_time.setText(context.getString(2131624330, DataUtil.formatDataString(context,channel.deliver_time)));
		tv_phone.setText(context.getString(2131624164, channel.receiver_phone));
		Mylog.d(channel.toString());
		
		// The checks run in priority order: a local pickup mark wins over final expiry, which wins
		// over the day count. For example, a record with no pickup mark, not finally expired and
		// with epxired_day 3 gets the day text filled with "3" on green. An epxired_day of 0 or
		// less falls through to the white default.
		if (channel.have_locally_pickup_mark) {
			tv_state.setText(2131624100);
			ll.setBackgroundColor(Color.GRAY);
		} else if (channel.final_expired) {
			tv_state.setText(2131624085);
			ll.setBackgroundColor(Color.YELLOW);
		} else {
			if (channel.epxired_day > 0) {
				tv_state.setText(context.getString(2131624260, String.valueOf(channel.epxired_day)));
				ll.setBackgroundColor(Color.GREEN);
			} else {
				tv_state.setText(2131624234); 
				ll.setBackgroundColor(Color.WHITE);
			}
		}
		
		return convertView;
	}
	
		
}
