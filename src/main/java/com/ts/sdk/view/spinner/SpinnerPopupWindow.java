/*
 * Drop-down popup that lists saved UserData accounts. It inflates layout "ts_popview_list_v3" and
 * fills its "popup_listview" ListView through a TsNormalAdapter using row layout
 * "ts_login_dropdown_item_v2". The adapter is given the caller's username TextView and account
 * ImageView plus this popup itself. Item clicks go straight to the caller's OnItemClickListener.
 */
package com.ts.sdk.view.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ts.proxy.framework.util.UserData;
import com.ts.sdk.adapter.TsNormalAdapter;
import com.ts.util.base.ResourcesUtil;

import java.util.ArrayList;

public class SpinnerPopupWindow extends PopupWindow{

    private Context mContext;
    private ListView mListView;
    private LayoutInflater inflater;
    private TsNormalAdapter adapter;
    private ArrayList<UserData> datas;

    public SpinnerPopupWindow(Context context, ArrayList<UserData> datas,
            TextView mUserName, ImageView mAccountIv, AdapterView.OnItemClickListener listener){
        super(context);
        this.mContext = context;
        // The inflater must exist before init runs, because init inflates the content view with
        // it.
        inflater = LayoutInflater.from(mContext);
        this.datas = datas;
        // Passes this as the popup argument so the adapter can reach the window it is shown in.
        init(mUserName, mAccountIv, this, listener);
    }

    private void init(TextView mUserName, ImageView mAccountIv, PopupWindow popView, AdapterView.OnItemClickListener listener) {
        // Layout and view ids are resolved by name at runtime. An unknown name yields 0 and the
        // inflate or findViewById call fails.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(mContext, "ts_popview_list_v3"), null);
        setContentView(view);
        // Wrap-content sizing lets the list decide the popup's size.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key and touch input away from the window beneath it while it is
        // shown.
        setFocusable(true);

        // A non-null, transparent background removes the default frame. On older platform versions
        // it is also what allows outside-touch and back-key dismissal.
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        mListView = (ListView)view.findViewById(ResourcesUtil.getViewID(mContext, "popup_listview"));
        // The adapter gets datas as-is, so the list shows whatever that list holds when rows are
        // drawn.
        adapter = new TsNormalAdapter(mContext, datas,
                ResourcesUtil.getLayoutId(mContext, "ts_login_dropdown_item_v2"), mUserName, mAccountIv, popView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(listener);
    }
}
