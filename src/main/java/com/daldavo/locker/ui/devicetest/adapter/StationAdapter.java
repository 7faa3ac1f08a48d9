/*
 * List adapter for the station list, with alternating row colors and a select button per row. The
 * context must be a ThirdManageActivity, because getView casts it to read currentStationId. The
 * button is hidden on the station whose id matches that value. A click posts an EventMiaoZhan
 * event whose message text carries the row position.
 */
package com.daldavo.locker.ui.devicetest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavo.locker.ui.devicetest.ThirdManageActivity;
import com.daldavo.locker.ui.events.EventMiaoZhan;
import com.brivirix.miaozhan.response.ListStationResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StationAdapter extends BaseAdapter {

    private Context context;
    private List<ListStationResponse.DataBean> items;

    public StationAdapter(Context context, List<ListStationResponse.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, and the holder is stored in the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(2131492961, null);
            viewHolder.nameView = ((TextView) convertView.findViewById(2131296723));
            viewHolder.selectButton = ((TextView) convertView.findViewById(2131296399));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The color is set on every bind, because a recycled row keeps its previous background:
        // even positions get grey, odd ones blue.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#E4E2E2"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#A9E2F8"));
        }

        final ListStationResponse.DataBean item = items.get(position);

        // A recycled row may still have the button hidden from another station
        viewHolder.selectButton.setVisibility(View.VISIBLE);
        // The station that is already selected gets no select button
        if (!TextUtils.isEmpty(((ThirdManageActivity) context).currentStationId)) {
            // Appending "" turns the station id into a string so it can match the stored id; for
            // example, id 12 equals "12".
            if ((item.getStationId() + "").equals(((ThirdManageActivity) context).currentStationId)) {
                viewHolder.selectButton.setVisibility(View.GONE);
            }
        }

        viewHolder.nameView.setText(item.getMiaozhanName());
        // Rebound every time, so a recycled row reports its current position.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is carried only inside the message text, after the colon.
                EventBus.getDefault().post(new EventMiaoZhan(true, "选中站点的position:" + position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView selectButton;
    }
}
