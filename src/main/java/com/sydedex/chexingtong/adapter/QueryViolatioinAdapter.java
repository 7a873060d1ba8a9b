/*
 * Shows violation records as list rows. getCount sizes the list. getView inflates
 * violation_item_layout only when no row is being recycled, caches its five text views in a
 * ViewHolder stored as the view's tag, and fills them from the record at that position. Points are
 * shown with "分" appended and the fee with "元".
 */
package com.sydedex.chexingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.net.response.QueryViolationResponseBean;

import java.util.List;

public class QueryViolatioinAdapter extends BaseAdapter{

	private List<QueryViolationResponseBean.ViolationBean> mBeans;
	private Context mContext;
	
	
	public QueryViolatioinAdapter(Context mContext, List<QueryViolationResponseBean.ViolationBean> beans){
		this.mContext = mContext;
		this.mBeans = beans;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return mBeans == null ? 0 : mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes the list is non-null and the position is in range.
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueryViolationResponseBean.ViolationBean bean = mBeans.get(position);
		ViewHolder holder;
		
		// A null convertView means there is no recycled row, so a new one is built and its holder
		// created once.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.violation_item_layout, null);
			holder.mAddressTV = (TextView) convertView.findViewById(R.id.violation_address_tv);
			holder.mScoreTV = (TextView) convertView.findViewById(R.id.violation_score_tv);
			holder.mTimeTV = (TextView) convertView.findViewById(R.id.violation_time_tv);
			holder.mFeeTV = (TextView) convertView.findViewById(R.id.violation_fee_tv);
			holder.mDetailTV = (TextView) convertView.findViewById(R.id.violation_detail_tv);
			
			// Storing the holder as the tag lets later reuse skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mAddressTV.setText(bean.getIllegalAddress());
		holder.mTimeTV.setText(bean.getIllegalTime());
		// This is plain string concatenation, so a null points value would display as "null分".
		holder.mScoreTV.setText(bean.getPoints() + "分");
		holder.mFeeTV.setText(bean.getFee() + "元");
		holder.mDetailTV.setText(bean.getIllegalActivities());
		return convertView;
	}

	public class ViewHolder{
		public TextView mAddressTV;
		public TextView mTimeTV;
		public TextView mScoreTV;
		public TextView mFeeTV;
		public TextView mDetailTV;
	}
}
