/*
 * Parses a region tree from nested JSON arrays. The top level lists entries, and each entry is an
 * array holding an id, a title and optionally an array of child entries of the same shape, which
 * DistrictBean.getBean parses recursively. A parse failure is printed, and the entries built so
 * far are returned.
 */
package com.talvevio.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaBean {
	public ArrayList<DistrictBean>	listDistrict;
	
	
	public AreaBean() {
		this.listDistrict = new ArrayList<AreaBean.DistrictBean>();
		
		
	}
	
	public static AreaBean getBean(String strData) {
		JSONArray datas = new JSONArray();
		try {
			datas = new JSONArray(strData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getBean(datas);
	}
	
	
	public static AreaBean getBean(JSONArray jSonData) {
		AreaBean areaBean;
		areaBean = new AreaBean();
		try {
			int len = jSonData.length();
			for (int i = 0; i < len; i++) {
				// Each element must itself be an array. A non-array element throws, which ends the
				// loop with the earlier entries kept.
				areaBean.listDistrict.add(DistrictBean.getBean(jSonData.getJSONArray(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return areaBean;
	}
	
	
	
	public static class DistrictBean {
		public int					id;
		public String				title;
		public ArrayList<DistrictBean>	children;
		
		public DistrictBean() {
			this.id = -1;
			this.title = "";
			
		}
		
		public static DistrictBean getBean(JSONArray jSonData) {
			DistrictBean districtBean = new DistrictBean();
			try {
				districtBean.id = jSonData.optInt(0, 0);
				districtBean.title = jSonData.optString(1, "");
				
				// children is set only when a third element exists, so leaf entries keep children
				// null rather than empty. For example, [1,"A"] gives id 1, title "A" and null
				// children, while [1,"A",[[2,"B"]]] gives one child with id 2.
				if (jSonData.length() > 2) {//如果有下级
					districtBean.children = new ArrayList<AreaBean.DistrictBean>();
					JSONArray jArrChild = jSonData.getJSONArray(2);
					int len = jArrChild.length();
					for (int i = 0; i < len; i++) {
						districtBean.children.add(getBean(jArrChild.getJSONArray(i)));
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return districtBean;
		}
	}
}
