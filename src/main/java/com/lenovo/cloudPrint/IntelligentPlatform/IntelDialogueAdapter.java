/*
 * Feeds a list of dialogue items to an Android list view, and each item chooses its own layout and
 * fills its own content view. Items are appended through the two add methods, which register the
 * adapter as each item's change listener. An item's later change notice is posted through a
 * Handler, so the refresh runs on the thread that created the adapter. Clicks on an item's content
 * view are sent back to that item's own click action by position.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.cloudPrint.R;

import java.util.ArrayList;
import java.util.List;

public class IntelDialogueAdapter extends BaseAdapter implements IntelDialogueItem.OnDataChangeListener
                                                               ,View.OnClickListener{
    private Context mContext;
    private List<IntelDialogueItem> mDialogues;
    private Handler mHandler;
    private LayoutInflater mInflater;

    public IntelDialogueAdapter(Context context){
        mContext = context;
        mDialogues = new ArrayList<IntelDialogueItem>();
        mInflater = LayoutInflater.from(mContext);
        // The Handler binds to the looper of the thread that builds the adapter, so message 1 from
        // onDialogueDataChange runs notifyDataSetChanged there even if the item changed on another
        // thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 1:
                        notifyDataSetChanged();
                        break;

                }
            }
        };
    }

    public void addIntelDialogueItem(IntelDialogueItem item){
        boolean change = false;
        if(item != null){
            mDialogues.add(item);
            item.setDataChangeListener(this);
            change = true;
        }

        if(change)
            notifyDataSetChanged();
    }

    public void addItemDialogues(List<IntelDialogueItem> items){
        boolean change = false;
        for(IntelDialogueItem item : items){
            if(item != null){
                mDialogues.add(item);
                item.setDataChangeListener(this);
                change = true;
            }
        }

        // Null entries are skipped, and the view is refreshed once for the whole batch; it is not
        // refreshed at all if every entry was null or the list was empty.
        if(change)
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDialogues == null ? 0 : mDialogues.size();
    }

    @Override
    public IntelDialogueItem getItem(int position) {
        return position >= 0 && position < mDialogues.size() ? mDialogues.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its tag shows it was built for this same position,
        // since items can use different layouts; otherwise the item's layout is inflated afresh.
        if(convertView == null || ((Integer)convertView.getTag()).intValue() != position){
            convertView = mInflater.inflate(mDialogues.get(position).getViewLayoutId(), null);
            convertView.setTag(Integer.valueOf(position));
        }

        View v = convertView.findViewById(R.id.content);
        // onClick reads this position tag on the content view to find which item was clicked.
        v.setTag(Integer.valueOf(position));
        mDialogues.get(position).setViewContent(v);
        v.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onDialogueDataChange() {
        Log.e("Tao", "  data   change  notification .. ");
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View v) {
        int id=(Integer)v.getTag();
        mDialogues.get(id).startHerf();
    }
}
