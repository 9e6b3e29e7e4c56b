/*
 * Feeds an expandable list of printers. Each group is a map holding "NAME" and "PC_IP", and
 * childData holds, at the same index, the list of child maps whose "NAME_PRINT" is shown as a row.
 * A child row shows a marker when all three values match the default printer read through
 * Utils.getDefaultPrint. Group rows pick an icon by matching the group name against three string
 * resources. The lists are held by reference, not copied.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.cloudPrint.util.TextViewEx;
import com.lenovo.cloudPrint.util.Utils;

import java.util.List;
import java.util.Map;

public class ExpandPrintInfoAdapter extends BaseExpandableListAdapter
{
	public List<Map<String, String>> groupData;
	public  List<List<Map<String, String>>> childData;
	private LayoutInflater inflater;
	Activity activity;
	private Context mContext;
	
	/**
	 * The context must be an Activity, because its layout inflater is taken through a cast.
	 */
	public ExpandPrintInfoAdapter(Context mContext, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData){
		inflater = ((Activity) mContext).getLayoutInflater();
		this.mContext = mContext;
		if(this.groupData != null)
			this.groupData.clear();
		if(this.childData != null)
			this.childData.clear();
		this.groupData = groupData;
		this.childData = childData;
	}

	
	/**
	 * Only null or empty data yields null; positions outside the lists throw, so callers must stay
	 * within the reported counts.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		if (childData != null && childData.size()!= 0)
			return childData.get(groupPosition).get(childPosition);
		else
			return null;
	}

	
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	
	/**
	 * Rows are recycled through convertView, so the marker's visibility is set on every path;
	 * otherwise a reused row could keep a stale marker.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.expandable_item_item, parent, false);

		}
		TextViewEx view = (TextViewEx) convertView.findViewById(R.id.text1);

		String mPrinter = groupData.get(groupPosition).get("NAME");
		String mPrinterIp = groupData.get(groupPosition).get("PC_IP");
		
		String mPrinterChild = childData.get(groupPosition).get(childPosition).get("NAME_PRINT");

		TextView tv = (TextView) convertView.findViewById(R.id.print_select_tv);

		String printerName_sp = Utils.getDefaultPrint(mContext, "NAME");
		// With no stored default name, no row is marked, and the stored IP and child name are not
		// read.
		if(printerName_sp == null||"".equals(printerName_sp)){
			tv.setVisibility(View.GONE);
		}else{
			String printerIp_sp = Utils.getDefaultPrint(mContext,"PC_IP");
			String printerChild_sp = Utils.getDefaultPrint(mContext, "NAME_PRINT");
			
			// The empty checks mean a row with a missing or empty value never matches, even when
			// the stored value is empty too.
			if(!TextUtils.isEmpty(mPrinter) && mPrinter.equals(printerName_sp) && !TextUtils.isEmpty(mPrinterIp) && 
					mPrinterIp.equals(printerIp_sp) && !TextUtils.isEmpty(mPrinterChild) &&
					mPrinterChild.equals(printerChild_sp)){
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}
		}
		view.setText(childData.get(groupPosition).get(childPosition).get("NAME_PRINT"));
		return convertView;	
	}

	
	public int getChildrenCount(int groupPosition)
	{
		// Unlike getChild, this checks the group bounds and returns 0 for a position outside
		// childData.
		if (childData != null  && childData.size()!=0 && groupPosition >= 0 && groupPosition < childData.size())
			return childData.get(groupPosition).size();
		else
			return 0;
	}

	
	public Object getGroup(int groupPosition)
	{
		if (groupData != null && groupData.size()!=0)
			return groupData.get(groupPosition);
		else
			return null;	
	}

	
	public int getGroupCount()
	{
		return (groupData == null)?0:groupData.size();
	}

	
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		Log.d("TAG","getGroupView groupPosition "
				+ groupPosition);
		if (convertView == null)		
		{
			convertView = inflater
					.inflate(R.layout.expandable_item, parent, false);
		}
		TextView view = (TextView) convertView.findViewById(R.id.text1);
		
		ImageView image = (ImageView)convertView.findViewById(R.id.image_turn);
		if(groupData.size()!=0 || groupPosition!=0){
			view.setText(groupData.get(groupPosition).get("NAME"));
			
			// The checks run in order and the first match wins: a name containing both the wwg and
			// the kkb text gets the wwg icon. A name matching none of them gets the computer icon.
			if(groupData.get(groupPosition).get("NAME").contains(mContext.getResources().getString(R.string.wwg))){
				image.setImageResource(R.drawable.wwg_new);
			}else if(groupData.get(groupPosition).get("NAME").contains(mContext.getResources().getString(R.string.kkb))){
				image.setImageResource(R.drawable.kkb_new);
			}else if(groupData.get(groupPosition).get("NAME").contains(mContext.getResources().getString(R.string.wifi_drict_print))){
				image.setImageResource(R.drawable.print_wifi);
			}else {
				image.setImageResource(R.drawable.computer);
			}
		}
		return convertView;
	}

	
	/**
	 * IDs are plain positions, so they do not stay with an item when the data changes.
	 */
	public boolean hasStableIds()
	{
		return false;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
