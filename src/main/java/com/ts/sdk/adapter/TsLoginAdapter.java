/*
 * Fills a popup dropdown with saved accounts, each row showing the passport and an icon chosen by
 * account type. Tapping a row makes that account the platform's current user and updates the
 * cached third-party flag and last-login passport. It then copies the account into the name field,
 * the optional password field and the icon passed in at construction, and dismisses the popup. The
 * constructors differ only in whether a dialog and a password field are kept. The popup can be
 * swapped through setPopView but must be set before any row is tapped.
 */
package com.ts.sdk.adapter;

import android.app.Dialog;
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

import java.util.ArrayList;

public class TsLoginAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every constructor replaces this with the caller's list, so the adapter reads that same list.
	 * It must not be null, and the rows reflect changes to it only after notifyDataSetChanged.
	 */
	private ArrayList<UserData> mUsers = new ArrayList<>();
	private TextView mUserName;
	private TextView mPassword;
	private ImageView mAccountIv;
	private Dialog dialogInstance;
	private static final String TAG = "TsLoginAdapter";
	private PopupWindow popView;
	private ImageView mAccountSelect;

	public TsLoginAdapter(Context context, ArrayList<UserData> users,
			TextView mUserName,ImageView mAccountIv, TextView mPassword,ImageView mAccountSelect,PopupWindow popView) {
		super();
		this.mUsers = users;
		this.context = context;
		this.mUserName = mUserName;
		this.mAccountIv = mAccountIv;
		this.mPassword = mPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	public TsLoginAdapter(Dialog dialogInstance, Context context,
			ArrayList<UserData> users, TextView mUserName,ImageView mAccountIv,TextView mPassword,ImageView mAccountSelect,PopupWindow popView) {
		super();
		this.mUsers = users;
		this.dialogInstance = dialogInstance;
		this.context = context;
		this.mUserName = mUserName;
		this.mAccountIv = mAccountIv;
		this.mPassword = mPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}
	
	/**
	 * This overload leaves mPassword null, so fillAccountFields fills only the name field and icon.
	 */
	public TsLoginAdapter(Dialog dialogInstance, Context context,
			ArrayList<UserData> users, TextView mUserName,ImageView mAccountIv,ImageView mAccountSelect,PopupWindow popView) {
		super();
		this.mUsers = users;
		this.dialogInstance = dialogInstance;
		this.context = context;
		this.mUserName = mUserName;
		this.mAccountIv = mAccountIv;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * Replaces the popup that a row tap dismisses. If it is null, the next tap throws only after
	 * the user data and caches have already been written.
	 */
	public void setPopView(PopupWindow popupLayout) {
		this.popView = popupLayout;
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
			// The holder is built once per inflated row and stored as its tag, so recycled rows
			// skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "ts_login_dropdown_item_v2"),null);
			vh.tv = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "ts_login_dropdown_username"));
			vh.ic = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "ts_login_dropdown_icon"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Type "2" gets the drawable named ts_ico_account_fb_v2, "6" gets
		// ts_ico_account_google_v2, and anything else, including null or empty, gets
		// ts_ico_account_v2. fillAccountFields repeats this choice for the form icon.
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
		// The final position is captured at bind time and the listener is reset on each bind, so a
		// recycled row acts on the account it currently shows.
		vh.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSPlatform.getInstance().setUserData(mUsers.get(position));
				String lastLoginType = mUsers.get(position).getAccountType();
				// An empty or missing type leaves the cached third-party flag as it was.
				if(!TextUtils.isEmpty(lastLoginType)){
					if(lastLoginType.equals("2") || lastLoginType.equals("6")){//第三方登入.
						UserDateCacheUtil.setIsThirdLogin(context,true);
					}else{
						UserDateCacheUtil.setIsThirdLogin(context,false);
					}
				}
				// The last-login passport is saved on every tap, whatever the account type.
				UserDateCacheUtil.setLastLoginUser(context,mUsers.get(position).getPassport());
				fillAccountFields(mUsers.get(position));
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
	 * Puts the passport into the name field, and the password only when a password field was
	 * given, re-enabling each filled field. Always returns true.
	 */
	private boolean fillAccountFields(UserData userData) {
		mUserName.setText(userData.getPassport());
		mUserName.setEnabled(true);
		if (mPassword != null) {
			mPassword.setText(userData.getPassword());
			mPassword.setEnabled(true);
		}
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
