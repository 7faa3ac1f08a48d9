/*
 * List adapter with one row per package record from a search response; it reuses rows through a
 * ViewHolder kept in each view's tag. A row shows the code, carrier, adjusted channel number, SMS
 * name and receiver phone. Its button label depends on pickup state. A click posts an EventBus
 * event carrying the row position. A positive overtime fee sends a "topay" event with the fee;
 * otherwise it sends "pickup", both tagged "FragWaiting".
 */
package com.daldavo.locker.ui.devicetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavo.locker.ui.events.CommunalAdapter2ListEvent;
import com.daldavo.oneserver.data.SearchKDResponse;
import com.daldavo.util.Mylog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PackageAdapter extends BaseAdapter {

    private Context context;
    private List<SearchKDResponse.DataBean> items;

    public PackageAdapter(Context context, List<SearchKDResponse.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(2131492969, null);
            viewHolder.codeView = (TextView) convertView.findViewById(2131296533);
            viewHolder.carrierView = ((TextView) convertView.findViewById(2131296534));
            viewHolder.channelView = ((TextView) convertView.findViewById(2131296535));
            viewHolder.phoneView = ((TextView) convertView.findViewById(2131296600));
            viewHolder.smsView = ((TextView) convertView.findViewById(2131296564));
            viewHolder.pickupButton = (TextView) convertView.findViewById(2131296602);
            // The holder is stored in the tag so a recycled row skips the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SearchKDResponse.DataBean item = items.get(position);
        viewHolder.codeView.setText(item.getPackage_code());
        viewHolder.carrierView.setText(item.getPackage_carrier_mark()+":");

        // A numeric channel below 8000 is shown 1000 lower: "1005" becomes "5", while "8001" stays
        // "8001". A non-numeric value such as "A3" throws in parseInt and is shown unchanged.
        String channelId = item.getChannel_number();
        try {
            int temp = Integer.parseInt(channelId);
            if (temp < 8000) {
                temp = temp - 1000;
                channelId = temp + "";
            }
        } catch (Exception e) {
            // not a number: shown as it is
        }

        viewHolder.channelView.setText("格口：" + channelId);

        viewHolder.smsView.setText("（" + item.getMachine_sms_name() + "）");
        viewHolder.phoneView.setText(item.getReceiver_phone());

        if (item.isPickup()) {
            viewHolder.pickupButton.setText("重新开门");
        } else {
            viewHolder.pickupButton.setText("开门取出");
        }

        // The listener is replaced on every bind, so a recycled row reports the current position
        // and item.
        viewHolder.pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mylog.d("当前点击的位置是：" + position);
                // Any fee above zero picks "topay" and carries the amount; a fee of zero or less
                // picks "pickup".
                if (item.getOvertime_fee() > 0) {
                    EventBus.getDefault().post(new CommunalAdapter2ListEvent("topay", position,item.getOvertime_fee(), "FragWaiting"));
                } else {
                    EventBus.getDefault().post(new CommunalAdapter2ListEvent("pickup", position, "FragWaiting"));
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView codeView;
        TextView carrierView;
        TextView channelView;
        TextView phoneView;
        TextView smsView;
        TextView pickupButton;
    }
}
