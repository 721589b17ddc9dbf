/*
 * Adapts two parallel arrays, row names and icon resource ids, to rows inflated from one layout
 * resource, each row with an icon and a text view. The row count comes from the name array when it
 * is non-null, otherwise from the icon array. Each row keeps a ViewHolder in its tag: getView uses
 * it to recycle views, and adjustItemTextSize reads it to reach every row's text view. Optional
 * icon size and weights apply only when a row view is first inflated, so the setters must be
 * called before the rows are created. adjustItemTextSize, once per call, sets one shared text size
 * for all rows just before they are drawn.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PresentListAdapter extends BaseAdapter{

    /**
     * Stored as each row view's tag; adjustItemTextSize casts the tags of the container's children
     * back to this type.
     */
    public static class ViewHolder{
        public ImageView icon;
        public TextView textView;
    }

    private int mResource;
    private String[] mNameList;
    private int[] mIconIdList;
    /**
     * Stays 0 when both arrays are null, which gives an empty list.
     */
    private int mLength;
    private int mIconId,mNameId;
    /**
     * A value of 0 means "leave the layout's own setting", because getView applies only non-zero
     * values.
     */
    private float mTextWeight=0,mIconWeight=0;
    private int mIconWidth=0;
    /**
     * Display density, used by dip2px to turn dp into pixels.
     */
    private float mScale;

    public PresentListAdapter(Activity activity, int resource, String[] nameList, int[] iconIdList){
        mResource = resource;
        mNameList = nameList;
        mIconIdList = iconIdList;
        // getView indexes both arrays by the same position, so when both are given the icon array
        // must be at least as long as the name array.
        if(nameList != null){
            mLength = mNameList.length;
        }else if(iconIdList != null){
            mLength = iconIdList.length;
        }
        //加载view的资源
        mIconId = ResUtil.getResId(activity,"id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(activity,"id", ResId.id.item_name);

        mScale = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the name or icon at that position.
        return position;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // attachToRoot is false so the adapter view, not the inflater, adds the row to the
            // parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource,parent,false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(mIconId);
            holder.textView = convertView.findViewById(mNameId);
            // Size and weights are set only on a newly inflated row; recycled rows keep what they
            // got at inflation, so later setter calls affect only rows inflated afterwards.
            if(mIconWidth != 0){
                setViewWidth(holder.icon,mIconWidth);
            }

            if (mIconWeight != 0){
                setViewWeight(holder.icon,mIconWeight);
            }
            if (mTextWeight != 0){
                setViewWeight(holder.textView,mTextWeight);
            }

            convertView.setTag(holder);
        }else{
            // A recycled row already holds its ViewHolder, so no findViewById lookups are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Either view may be null if the layout lacks that id, and each array is optional, so each
        // part is filled only when both exist.
        if(holder.icon != null){
            if(mIconIdList!=null)
                holder.icon.setImageResource(mIconIdList[position]);
        }

        if(holder.textView != null){
            if(mNameList!=null)
                holder.textView.setText(mNameList[position]);
        }
        return convertView;
    }

    /**设置权重*/
    private void setViewWeight(View view,float weight){
        // Builds new LinearLayout params from the current ones, so this works even if the existing
        // params are of another LayoutParams type.
        LinearLayout.LayoutParams linearParams= new LinearLayout.LayoutParams(
                view.getLayoutParams());//取控件当前的布局参数

        linearParams.weight = weight; // 控件的权重
        linearParams.gravity = Gravity.CENTER;
        view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }

    private void setViewWidth(View view ,int width){
        // Unlike setViewWeight, this casts the existing params, so the icon's params must already
        // be LinearLayout.LayoutParams or a ClassCastException follows.
        LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams) view.getLayoutParams();//取控件当前的布局参数
        // The icon is made square: for example, 40 dp at density 2.0 gives 80 px for both width
        // and height.
        linearParams.width = dip2px(width); // 控件的强制宽度
        linearParams.height = dip2px(width);
        view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }

    /**
     * 动态设置 textView 的字号
     * @param itemsView 包含各条目的父View
     * @param maxRow 最大行数
     */
    public void adjustItemTextSize(final ViewGroup itemsView, final int maxRow) {
        // Sizes are read in onPreDraw because the text views have their measured height and width
        // only after layout, and this runs after layout but before drawing.
        itemsView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //避免onPreDraw重复调用
                itemsView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Assumes the container has at least one child and that each child's tag is a
                // ViewHolder with a non-null text view; the first row's size is taken as the size
                // of every row.
                ViewHolder firstRowHolder = (ViewHolder) itemsView.getChildAt(0).getTag();
                int rowHeight = firstRowHolder.textView.getHeight();
                int rowWidth = firstRowHolder.textView.getWidth();
                // 每行行高 = textView高度/行数 * 0.5
                float tvSize = (float) (rowHeight / maxRow) * 0.5f;
                String maxSizeText = "";
                List<TextView> textViewList = new ArrayList<>();
                for (int i = 0; i < itemsView.getChildCount(); i++) {
                    ViewHolder rowHolder = (ViewHolder) itemsView.getChildAt(i).getTag();
                    //找出当前最长的字符串
                    String[] viewText = rowHolder.textView.getText().toString().split("\n");

                    for(String s : viewText){
                        if(s.length() > maxSizeText.length()){
                            maxSizeText = s;
                        }
                    }
                    // Every row first gets the height-based size, and it stays there unless the
                    // width check below shrinks it.
                    rowHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
                    textViewList.add(rowHolder.textView);
                }
                //计算当前最长字符的宽度
                float tvLength = firstRowHolder.textView.getPaint().measureText(maxSizeText);

                boolean hasChangeFontSize = false;
                //如果最长宽度超出父view宽度
                if (tvLength > rowWidth) {
                    // Scales the size by the width ratio with a 4% margin: width 200, size 16.5,
                    // measured 300 gives 200*16.5*0.96/300 = 10.56, then truncated to 10 px.
                    tvSize = rowWidth * tvSize * 0.96f / tvLength;
                    tvSize = (int) tvSize;
                    //重新设置所有view的文字大小
                    hasChangeFontSize = true;
                }

                //修改文字大小
                if (hasChangeFontSize) {
                    for (TextView textView : textViewList) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
                    }
                }
                // Returning true lets the current frame draw; the listener has already removed
                // itself, so the sizing runs only once per call.
                return true;
            }
        });
    }

    private int dip2px(float dpValue) {
        // Adding 0.5 rounds to the nearest pixel before truncation: 25 dp at density 1.5 gives
        // 37.5 + 0.5, which is 38.
        return (int) (dpValue * mScale + 0.5f);
    }



    /**
     * Like the other two setters, this affects only rows inflated after the call.
     */
    public void setIconWeight(float iconWeight) {
        mIconWeight = iconWeight;
    }

    public void setIconWidth(int iconWidth) {
        mIconWidth = iconWidth;
    }

    public void setTextWeight(float textWeight) {
        mTextWeight = textWeight;
    }
}
