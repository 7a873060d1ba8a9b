/*
 * Lists cities as one name per row, inflating a row only when the list has no recycled view to
 * reuse. getItem and getView index the list without a null check. They are only asked for
 * positions below getCount, which is 0 for a null list.
 */
package com.sydedex.chexingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.parers.City;

import java.util.List;

/**
 * City list of the change-city and information-board screens; each row shows the city name.
 */
public class CitysAdapter extends BaseAdapter {

	private List<City> mCitys;
	private Context mContext;

	public CitysAdapter(Context mContext, List<City> citys) {
		this.mContext = mContext;
		this.mCitys = citys;
	}

	@Override
	public int getCount() {
		// The information board screen passes null when no traffic data has been loaded.
		return mCitys == null ? 0 : mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so findViewById runs once per
		// inflated row rather than once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
			holder.mCityNameTV = (TextView) convertView.findViewById(R.id.city_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mCityNameTV.setText(mCitys.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		public TextView mCityNameTV;
	}
}
