/*
 * Shows every activity that resolves for ACTION_MAIN with CATEGORY_LAUNCHER in a grid, and
 * launches the one tapped. setupGrid loads that list into resolveInfos, which the inner adapter
 * and the click listener both index by grid position. The list therefore has to be loaded before
 * the adapter is attached. gridView must already be assigned when setupGrid runs, and this class
 * never assigns it itself.
 */
package com.daldavo.locker.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.R;

import java.util.List;

public class ActivityAndroidMainMenu extends Activity{
	GridView gridView;
	private List<ResolveInfo> resolveInfos;

	void setupGrid() {
		loadLauncherApps();
		gridView.setAdapter(new AppAdapter(this));
		gridView.setOnItemClickListener(itemClickListener);
	}
	private void loadLauncherApps() {
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveInfos = this.getPackageManager().queryIntentActivities(i, 0);
	}

	public class AppAdapter extends BaseAdapter {
		private final Context context;
		private final LayoutInflater inflater;

		public AppAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public final int getCount() {
			return resolveInfos.size();
		}

		@Override
		public final Object getItem(int i) {
			return resolveInfos.get(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {

			if (v == null) {
				// Only a null convertView is inflated; a recycled row is reused as is, and its
				// icon and label are rebound on every call.
				v = inflater.inflate(R.layout.android_main_menu_item, vg, false);
			}
			ImageView imageViewIcon = (ImageView) v.findViewById(R.id.menuIcon);
			TextView textViewName = (TextView) v.findViewById(R.id.menuName);
			ResolveInfo info = resolveInfos.get(i);
			// The icon and label are loaded from the package manager on each bind, not cached.
			imageViewIcon.setImageDrawable(info.activityInfo.loadIcon(getPackageManager()));
			textViewName.setText(info.activityInfo.loadLabel(getPackageManager()));
			return v;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener =
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ResolveInfo launchable = resolveInfos.get(position);
					ActivityInfo activity =launchable.activityInfo;
					// The component is built from the package and class name, so the intent
					// targets exactly that activity without further resolution.
					ComponentName name =new ComponentName(activity.packageName,activity.name);
					Intent i=new Intent();
					i.setComponent(name);
					startActivity(i);

				}
			};


}
