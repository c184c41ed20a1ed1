/*
 * Fills a popup dropdown with saved accounts, each row showing the passport and an icon chosen by
 * account type. Tapping a row makes that account the platform's current user, logs its type, and
 * caches the third-party flag and last-login passport. It then copies the passport and type icon
 * into the name field and icon view given at construction, and dismisses the popup. The popup must
 * be non-null when a row is tapped.
 */
package com.ts.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.framework.util.UserDateCacheUtil;
import com.ts.sdk.TSPlatform;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;

public class TsNormalAdapter extends BaseAdapter {

	// data
	private ArrayList<UserData> mUsers = new ArrayList<>();

	// view
	protected LayoutInflater inflater;
	protected int layoutId;
	private TextView mUserName;
	private ImageView mAccountIv;
	private PopupWindow popView;
	private Context context;
	private static final String TAG = "TsNormalAdapter";

	/**
	 * @param parentDataOutArray data set
	 */
	public TsNormalAdapter(Context context, ArrayList<UserData> parentDataOutArray, int layoutId, TextView mUserName,
                           ImageView mAccountIv, PopupWindow popView) {
		super();
		this.context = context;
		// The caller's list is kept by reference, so it must not be null, and the rows reflect
		// changes to it only after notifyDataSetChanged.
		this.mUsers = parentDataOutArray;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.mUserName = mUserName;
		this.mAccountIv = mAccountIv;
		this.popView = popView;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// The row layout and view ids come from ResourcesUtil by name. The holder is tagged
			// onto each new row so recycled rows reuse the views already looked up.
			convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "ts_login_dropdown_item_v2"),null);
			vh.tv = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "ts_login_dropdown_username"));
			vh.ic = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "ts_login_dropdown_icon"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Type "2" picks ts_ico_account_fb_v2, "6" picks ts_ico_account_google_v2, and anything
		// else, including null or empty, picks ts_ico_account_v2. fillAccountFields makes the same
		// choice for the form icon.
		if (!TextUtils.isEmpty(mUsers.get(position).getAccountType())
				&& mUsers.get(position).getAccountType().equals("2")) {
			vh.ic.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_fb_v2"));
		} else if (!TextUtils.isEmpty(mUsers.get(position).getAccountType())
				&& mUsers.get(position).getAccountType().equals("6")) {
			vh.ic.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_google_v2"));
		} else {
			vh.ic.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_v2"));
		}
		vh.tv.setText(mUsers.get(position).getPassport()	);
		// The listener is reset on each bind with the final position, so a recycled row selects
		// the account it currently shows.
		vh.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSPlatform.getInstance().setUserData(mUsers.get(position));
				String lastLoginType = mUsers.get(position).getAccountType();
				TSLogUtil.d("lastLoginType= "+lastLoginType);
				// An empty or missing type leaves the cached third-party flag as it was; "2" and "6" set
				// it, other types clear it.
				if(!TextUtils.isEmpty(lastLoginType)){
					if(lastLoginType.equals("2") || lastLoginType.equals("6")){//第三方登入.
						UserDateCacheUtil.setIsThirdLogin(context,true);
					}else{
						UserDateCacheUtil.setIsThirdLogin(context,false);
					}
				}
				UserDateCacheUtil.setLastLoginUser(context,mUsers.get(position).getPassport());
				fillAccountFields(mUsers.get(position));
				// Runs after the user data and caches are written, so a null popup throws only
				// after the selection has already taken effect.
				popView.dismiss();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView tv;
		private ImageView ic;
		
	}
	
	/**
	 * Puts the passport into the name field and re-enables it; this adapter has no password field.
	 * Always returns true.
	 */
	private boolean fillAccountFields(UserData userData) {
		mUserName.setText(userData.getPassport());
		mUserName.setEnabled(true);
		if (!TextUtils.isEmpty(userData.getAccountType())
				&& userData.getAccountType().equals("2")) {
			mAccountIv.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_fb_v2"));
		} else if (!TextUtils.isEmpty(userData.getAccountType())
				&& userData.getAccountType().equals("6")) {
			mAccountIv.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_google_v2"));
		}else {
			mAccountIv.setImageResource(ResourcesUtil.getDrawableId(context, "ts_ico_account_v2"));
		}
		return true;
	}

}
