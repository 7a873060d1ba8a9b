/*
 * Lists sites as one name per row, reusing recycled rows through a tagged holder. Unlike
 * CitysAdapter, it assumes a non-null list: getCount calls size directly.
 */
package com.sydedex.chexingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.parers.Site;

import java.util.List;

/**
 * Hot roads or hot business districts of a city; each row shows the site name.
 */
public class HotBusinesssAdapter extends BaseAdapter {

	private List<Site> mSites;
	private Context mContext;

	public HotBusinesssAdapter(Context mContext, List<Site> sites) {
		this.mContext = mContext;
		this.mSites = sites;
	}

	@Override
	public int getCount() {
		return mSites.size();
	}

	@Override
	public Object getItem(int position) {
		return mSites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created once per inflated row and read back from the tag afterwards, which
		// avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_business_item, null);
			holder.mItemNameTV = (TextView) convertView.findViewById(R.id.item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mItemNameTV.setText(mSites.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		public TextView mItemNameTV;
	}
}
