/*
 * Serves the same expandable printer list as ExpandPrintInfoAdapter, using the "hot" layouts.
 * Groups hold "NAME" and "PC_IP", and the parallel childData lists hold child maps with
 * "NAME_PRINT". A child row is marked when all three values equal the stored default printer.
 * Group rows show only the name text.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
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

public class ExpandPrintInfoHotAdapter extends BaseExpandableListAdapter
{
	public List<Map<String, String>> groupData;
	public  List<List<Map<String, String>>> childData;
	private LayoutInflater inflater;
	Activity activity;
	private Context mContext;
	
	public ExpandPrintInfoHotAdapter(Context mContext, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData){
		// The context must be an Activity, because its layout inflater is taken through a cast.
		inflater = ((Activity) mContext).getLayoutInflater();
		this.mContext = mContext;
		if(this.groupData != null)
			this.groupData.clear();
		if(this.childData != null)
			this.childData.clear();
		this.groupData = groupData;
		this.childData = childData;
	}

	
	public Object getChild(int groupPosition, int childPosition)
	{
		// Null or empty data yields null; other positions outside the lists throw.
		if (childData != null && childData.size()!= 0)
			return childData.get(groupPosition).get(childPosition);
		else
			return null;
	}

	
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		// Because convertView is reused, the marker visibility must be set on every path, as both
		// branches below do.
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.expandable_item_item_hot, parent, false);

		}
		TextViewEx view = (TextViewEx) convertView.findViewById(R.id.text1);
		
		
		String mPrinter = groupData.get(groupPosition).get("NAME");
		String mPrinterIp = groupData.get(groupPosition).get("PC_IP");
		
		String mPrinterChild = childData.get(groupPosition).get(childPosition).get("NAME_PRINT");
		
		TextView tv = (TextView) convertView.findViewById(R.id.print_select_tv_hot);
		
//		default printer 
		String printerName_sp = Utils.getDefaultPrint(mContext,"NAME");
		// When a default is stored, each row's NAME, PC_IP and NAME_PRINT must be non-null,
		// because equals is called on them directly.
		if(printerName_sp == null ||"".equals(printerName_sp)){
			tv.setVisibility(View.GONE);
		}else{
			String printerIp_sp = Utils.getDefaultPrint(mContext,"PC_IP");
			String printerChild_sp = Utils.getDefaultPrint(mContext,"NAME_PRINT");
			
			if(mPrinter.equals(printerName_sp) && mPrinterIp.equals(printerIp_sp) && 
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
		// Checks bounds, so a group position outside childData gives 0 children instead of
		// throwing.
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

	
	/**
	 * Positions double as IDs, which matches hasStableIds returning false.
	 */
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
					.inflate(R.layout.expandable_item_hot, parent, false);
		}
		TextView view = (TextView) convertView.findViewById(R.id.text1);
		ImageView image = (ImageView)convertView.findViewById(R.id.image_turn);
		// Only the name text is set here, and each group map needs a "NAME" entry.
		view.setText(groupData.get(groupPosition).get("NAME"));
		return convertView;
	}

	
	public boolean hasStableIds()
	{
		return false;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
