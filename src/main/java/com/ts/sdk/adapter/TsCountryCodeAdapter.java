/*
 * Backs a list of numeric dialing-code rows built from a set of integers, each row showing the
 * code with a leading plus sign. The set is copied to an array once at construction. getView binds
 * each row through a ViewHolder stored in the row's tag. A tap is logged and then passed, with its
 * position and raw value, to the listener registered through setOnItemClickListener, if one is
 * set.
 */
package com.ts.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.Set;

public class TsCountryCodeAdapter extends BaseAdapter {

	private Context context = null;
	private Object[] countryCodeList = null;
	private ItemClickListener itemClickListener = null;
	
	public TsCountryCodeAdapter(Context context, Set<Integer> cCodeSet) {
		this.context = context;
		// Collection.toArray returns a new array, so later changes to the set are not seen. Row
		// order is the set's iteration order at this moment, and a null set throws here.
		countryCodeList = cCodeSet.toArray();
	}

	@Override
	public int getCount() {
		return countryCodeList != null ? countryCodeList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return countryCodeList != null ? countryCodeList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder countryCodeViewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "ts_popupview_item_v2"), null);
			countryCodeViewHolder = new ViewHolder(context, convertView);
			convertView.setTag(countryCodeViewHolder);
		} else {
			countryCodeViewHolder = (ViewHolder) convertView.getTag();
		}
		// A code of 86 is shown as "+86".
		countryCodeViewHolder.ts_tv_countrycode.setText(String.format("+%s", countryCodeList[position]));
		// The listener is replaced on every bind, so a recycled row reports the position it
		// currently shows rather than the one it was first built for.
		countryCodeViewHolder.ts_tv_countrycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSLogUtil.d("select countryCode: " + countryCodeList[position]);
				if (null != itemClickListener) {
					itemClickListener.onItemClick(v, position, countryCodeList[position]);
				}
			}
		});
		return convertView;
	}
	
	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener {
		public abstract void onItemClick(View v, int position, Object itemData);
	}

	public class ViewHolder {
		private TextView ts_tv_countrycode;

		public ViewHolder(Context context, View view) {
			ts_tv_countrycode = (TextView) view.findViewById(ResourcesUtil.getViewID(context, "ts_tv_popupview_item"));
		}
	}

}
