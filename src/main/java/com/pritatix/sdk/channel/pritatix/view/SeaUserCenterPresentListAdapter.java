/*
 * Feeds a list widget from parallel arrays of labels and drawable ids, inflating one row layout
 * per item and filling its icon and name views. Those views are found by resource ids looked up by
 * name in the constructor, and rows are recycled through a ViewHolder stored as the view tag.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class SeaUserCenterPresentListAdapter extends BaseAdapter {
    private int mResource;
    private String[] mNameList;
    private int[] mIconIdList;//ICON

    private int mLength; // 列表长度

    private int mNameId;
    private int mIconId;

    private float mTextWeight = 0;
    private float mIconWeight = 0;
    private int mIconWidth = 0;

    private float mScale;

    public SeaUserCenterPresentListAdapter(Activity activity, int resource, String[] nameList, int[] iconIdList) {
        //init data
        this.mResource = resource;
        this.mNameList = nameList;
        this.mIconIdList = iconIdList;
        // The count comes from the name array when present, otherwise from the icon array; with
        // both null it stays 0 and no rows are built.
        if (nameList != null) {
            mLength = nameList.length;
        } else if (iconIdList != null) {
            mLength = iconIdList.length;
        }
        mIconId = ResUtil.getResId(activity, "id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(activity, "id", ResId.id.item_name);
        mScale = activity.getResources().getDisplayMetrics().density;
    }


    @Override
    public Object getItem(int item) {
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(mIconId);
            holder.textView = convertView.findViewById(mNameId);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so the id
            // lookups run only once per row view.
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            // Each part is filled only when its view exists in the layout and its array was given,
            // so a layout without an icon view still works.
            if (holder.icon != null && mIconIdList != null) {
                holder.icon.setImageResource(mIconIdList[position]);
            }
            if (holder.textView != null && mNameList != null) {
                holder.textView.setText(mNameList[position]);
            }
        }

        return convertView;
    }

    private int dip2px(float dpValue) {
        final float scale = mScale;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.0 gives
        // 20.5, cast to 20; 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
        return (int)(dpValue * scale + 0.5f);
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView textView;
    }
}
