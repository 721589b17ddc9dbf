/*
 * ArrayAdapter of strings whose getView wraps each default text row in a horizontal layout with a
 * delete icon. A tap on the icon removes the item from the adapter and then passes it to the
 * OnDeleteListener. When mNeedConfirm is set, the removal waits for OK in a confirmation dialog.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Text rows, each followed by a delete button that removes the row (after a confirm if needed)
 * and tells the listener.
 */
public class DeleteableListAdapter extends ArrayAdapter<String> {
    private OnDeleteListener mDeleteListener;
    private boolean mNeedConfirm;

    public interface OnDeleteListener {
        void delete(String item);
    }

    public DeleteableListAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Passing null as convertView makes the superclass build a fresh text view each time;
        // width 0 with weight 1 lets it fill the space left of the icon.
        row.addView(super.getView(position, null, row), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView delete = new ImageView(getContext());
        delete.setImageResource(android.R.drawable.ic_delete);
        // Gives the icon the app's id named "user_delete" so it can be found by that name;
        // getIdentifier yields 0 when no such id exists.
        delete.setId(getContext().getResources().getIdentifier("user_delete", "id", getContext().getPackageName()));
        delete.setOnClickListener(v -> {
            if (mNeedConfirm) {
                new AlertDialog.Builder(getContext()).setMessage(item)
                        .setPositiveButton(android.R.string.ok, (d, w) -> delete(item))
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                delete(item);
            }
        });
        row.addView(delete);
        return row;
    }

    private void delete(String item) {
        // remove deletes the first equal string and notifies the list, so with duplicate strings
        // the first copy goes even if a later row was tapped.
        remove(item);
        if (mDeleteListener != null) {
            mDeleteListener.delete(item);
        }
    }
}
