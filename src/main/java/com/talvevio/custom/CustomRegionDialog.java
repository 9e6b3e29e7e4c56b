/*
 * Presents a three-step region picker (province, city, district) as pages of a ViewFlipper inside
 * a themed dialog. The Builder keeps the shown page and the selected row at each level in its own
 * fields. The Next/Prev buttons, the close icon and the three list click listeners all read and
 * change those fields. Picking a row fills the next list from that row's children and flips
 * forward. Confirming on the last page copies the district id and the joined titles into the
 * dialog's public fields, dismisses it and calls the finish listener; initValues can preselect
 * rows by id before create().
 */
package com.talvevio.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrero.printer.R;
import com.torrero.printer.helper.AppHelper;
import com.talvevio.bean.AreaBean.DistrictBean;
import com.talvevio.custom.LinearLayoutForListViewAboutRegion.RegionAdaper;

import java.util.ArrayList;

public class CustomRegionDialog extends Dialog {
	/**
	 * Read after the finish callback: districtId stays -1 unless create() preselected a district
	 * or a confirm passed its checks, and regionText stays empty until such a confirm.
	 */
	public int districtId = -1;
	public String regionText = "";

	public CustomRegionDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomRegionDialog(Context context) {
		super(context);
	}
	
	/**
	 * Scrolls every page from index up to page 2 back to the top, so a refilled list does not open
	 * at an old scroll position; flipper children 0 to 2 must all be ScrollViews.
	 */
	static void resetScroll(ViewFlipper flipper,int index){
		//重置滚动条
		for(int i=index;i<3;i++){
			ScrollView sv=(ScrollView)flipper.getChildAt(i);
			sv.fullScroll(ScrollView.FOCUS_UP);
			sv.pageScroll(ScrollView.FOCUS_UP);
		}
	}

	public static class Builder {
		Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener closeButtonClickListener;
		DialogInterface.OnClickListener finishListener;

		/**
		 * index is the shown page (0 province, 1 city, 2 district); pIndex, cIndex and dIndex are
		 * row positions in each list; pId, cId and dId are ids to preselect, with -1 meaning none.
		 */
		int index = 0;
		int pIndex = 0;
		int cIndex = 0;
		int dIndex = 0;
		int pId = -1;
		int cId = -1;
		int dId = -1;
		
		Button btnNext,btnPrev;
		ViewFlipper flipper;
		LinearLayoutForListViewAboutRegion lvProvince,lvCity,lvDistrict;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setFinishListener(DialogInterface.OnClickListener onClickListener){
			finishListener=onClickListener;
			return this;
		}
		
		/**
		 * Only stored here; create() searches for these ids, and a pId below 0 skips preselection
		 * entirely.
		 */
		public Builder initValues(int pId,int cId,int dId){
			this.pId=pId;this.cId=cId;this.dId=dId;
			return this;
		}
		
		public CustomRegionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomRegionDialog dialog = new CustomRegionDialog(context,
					R.style.Dialog);
			
			dialog.districtId = -1;
			
			final View layout = inflater.inflate(R.layout.dialog_region, null);
			// Sized with the cached width from CustomDialog.getDialogWidth, which requires the
			// context to be an Activity for this cast to succeed.
			dialog.addContentView(
					layout,
					new ViewGroup.LayoutParams(CustomDialog
							.getDialogWidth((Activity) context),
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			if (title != null)
				((TextView) layout.findViewById(R.id.title)).setText(title);

			// set the confirm button
			btnNext=(Button) layout.findViewById(R.id.negativeButton);
			// The layout's negativeButton serves as Next/Confirm and its positiveButton as Prev.
			btnPrev=(Button) layout.findViewById(R.id.positiveButton);
			btnNext.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// On pages 0 and 1 this advances one page; reaching page 2 relabels
							// the button as confirm and does not reset scrolling.
							if (index < 2) {
								index++;
								flipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_right));
								flipper.setOutAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));
								flipper.showNext();
								btnPrev.setVisibility(View.VISIBLE);
								if(index==2)
								btnNext.setText(context.getResources().getString(R.string.confirm));
								else
								resetScroll(flipper,index);
							} else {
								// The selection is copied only when all three adapters exist and
								// each stored index is inside its list. For example, pIndex 3 with
								// three provinces skips the copy, yet the dialog still closes and
								// the finish listener still runs.
								RegionAdaper adaper = (RegionAdaper) lvProvince.adapter;
								RegionAdaper adaper2 = (RegionAdaper) lvCity.adapter;
								RegionAdaper adaper3 = (RegionAdaper) lvDistrict.adapter;
								if (adaper !=null
										&& adaper2 !=null
										&& adaper3 !=null
										&& adaper.listItems.size() > pIndex
										&& adaper2.listItems.size() > cIndex
										&& adaper3.listItems.size() > dIndex) {
									dialog.districtId = adaper3.listItems.get(
											dIndex).id;
									// The three titles are joined with no separator, e.g. A, B and
									// C give ABC.
									dialog.regionText = new StringBuilder(String.valueOf(adaper.listItems.get(
											pIndex).title)).append(adaper2.listItems.get(
											cIndex).title).append(adaper3.listItems.get(
											dIndex).title).toString();
								}
								dialog.dismiss();
								// Rewinding to page 0 and restoring the Next label lets the same
								// dialog open again from the start, while the row indexes are
								// kept.
								index = 0;
								btnPrev.setVisibility(View.GONE);
								flipper.setDisplayedChild(0);
								// finishListener must be set, since it is called without a null
								// check; -1 is the value of DialogInterface.BUTTON_POSITIVE.
								finishListener.onClick(dialog, -1);
								btnNext.setText(context.getResources().getString(R.string.next));
							}
						}
					});
			btnPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On page 0 Prev does nothing; leaving page 2 restores the Next label, and
					// reaching page 0 hides Prev.
					if (index > 0) {
						index--;
						flipper.setInAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_out_right));
						flipper.showPrevious();
						if(index==0)
						btnPrev.setVisibility(View.GONE);
						if(index==1)
						btnNext.setText(context.getResources().getString(R.string.next));
					}
				}
			});
			// Prev starts hidden because the picker opens on page 0.
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			// Runs the same reset and callback as confirm but leaves districtId and regionText as
			// they were, so the listener has to check them.
			layout.findViewById(R.id.ivCloseButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					index = 0;
					btnPrev.setVisibility(View.GONE);
					flipper.setDisplayedChild(0);
					finishListener.onClick(dialog, -1);
					btnNext.setText(context.getResources().getString(R.string.next));
				}
			});
			
			// Assigned after the button listeners are attached but before any click can run, so
			// those listeners see these views.
			flipper = (ViewFlipper) layout.findViewById(R.id.flipper);
			lvProvince = ((LinearLayoutForListViewAboutRegion)layout.findViewById(R.id.lvProvince));
			lvCity = ((LinearLayoutForListViewAboutRegion)layout.findViewById(R.id.lvCity));
			lvDistrict = ((LinearLayoutForListViewAboutRegion)layout.findViewById(R.id.lvDistrict));
			
		    lvProvince.setOnclickLinstener(provinceViewClickListener);
			lvCity.setOnclickLinstener(cityViewClickListener);
			lvDistrict.setOnclickLinstener(districtViewClickListener);

			// With no area data no adapters are set, so confirm finds null adapters and skips the
			// copy.
			if (AppHelper.areaBean != null) {
				if (pId > -1) {
					//直辖市,省份
					ArrayList<DistrictBean> listParent = AppHelper.areaBean.listDistrict;
					lvProvince.setAdapter(new RegionAdaper(context,listParent));
					// Linear search by id; if nothing matches, i ends equal to the list size, no
					// row is selected and the deeper lists get no adapter.
					int i = 0, pLen = listParent.size();
					for (; i < pLen; i++) {
						DistrictBean pb = listParent.get(i);
						if (pb.id == pId) {
							lvProvince.selectRow(i);
							break;
						}
					}
					// pIndex may equal the list size here, which the confirm bounds check then
					// rejects.
					pIndex = i;
					//市
					if (i < pLen) {
						ArrayList<DistrictBean> listCity = listParent.get(i).children;
						lvCity.setAdapter(new RegionAdaper(context,listCity));
						i = 0;
						pLen = listCity.size();
						for (; i < pLen; i++) {
							DistrictBean pb = listCity.get(i);
							if (pb.id == cId) {
								lvCity.selectRow(i);
								break;
							}
						}
						cIndex = i;
						//区、县
						if (i < pLen) {
							ArrayList<DistrictBean> listDistinct = listCity.get(i).children;
							lvDistrict.setAdapter(new RegionAdaper(context,listDistinct));
							i = 0;
							pLen = listDistinct.size();
							for (; i < pLen; i++) {
								DistrictBean pb = listDistinct.get(i);
								if (pb.id == dId) {
									lvDistrict.selectRow(i);
									break;
								}
							}
							// districtId takes dId even when no district row matched it.
							dialog.districtId = dId;
							dIndex = i;
						}
					}
				} else {
					// Without preselection the lists show the first province and its first city,
					// so each of those needs at least one child.
					lvProvince.setAdapter(new RegionAdaper(context,
							AppHelper.areaBean.listDistrict));
					lvCity.setAdapter(new RegionAdaper(context,
							AppHelper.areaBean.listDistrict.get(0).children));
					lvDistrict.setAdapter(new RegionAdaper(context,
							AppHelper.areaBean.listDistrict.get(0).children
							.get(0).children));
				}
			}
			
			return dialog;
		}
		
		//省份 View 点击
		View.OnClickListener provinceViewClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// Each row view's tag holds its position as an Integer.
				int pos = (Integer) v.getTag();
				pIndex = pos;
				// Choosing a province resets the city and district rows to 0 and refills both
				// lists from its first city, which requires the province to have at least one
				// city.
				cIndex=dIndex=0;
				lvProvince.selectRow(pos);
				RegionAdaper adaper = (RegionAdaper) lvProvince.adapter;
				DistrictBean db = adaper.listItems.get(pos);
				lvCity.setAdapter(new RegionAdaper(context,db.children));
				lvDistrict.setAdapter(new RegionAdaper(context,db.children.get(0).children));
				flipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_right));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));
				index = 1;
				flipper.showNext();
				btnPrev.setVisibility(View.VISIBLE);
				//重置滚动条
				resetScroll(flipper,index);
			}
		};
		
		//城市 View 点击
		View.OnClickListener cityViewClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				int pos = (Integer) v.getTag();
				// Sets the district row to 0, refills the district list from this city's children,
				// flips to page 2 and relabels Next as confirm.
				cIndex = pos;
				dIndex = 0;//dIndex=0更新区县选择
				lvCity.selectRow(pos);
				RegionAdaper adaper = (RegionAdaper) lvCity.adapter;
				DistrictBean db = adaper.listItems.get(pos);
				lvDistrict.setAdapter(new RegionAdaper(context,db.children));
				flipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_right));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));
				index = 2;
				flipper.showNext();
				btnNext.setText(context.getResources().getString(R.string.confirm));
				//重置滚动条
				resetScroll(flipper,index);
			}
		};
		
		//县区 view 点击
		View.OnClickListener districtViewClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				// Besides recording the row, this rebuilds the city and district lists from the
				// stored pIndex and cIndex and then stores the chosen district's id in dId.
				dIndex = (Integer) v.getTag();
				lvDistrict.selectRow(dIndex);
				
				//重新选择省份时，为了方便，强制下面的列表也重新设置
				RegionAdaper adaperP = (RegionAdaper) lvProvince.adapter;
				RegionAdaper adaperC = (RegionAdaper) lvCity.adapter;
				// These are the adapters held before the refill below, so cIndex and dIndex are
				// looked up in those earlier lists.
				RegionAdaper adaperD = (RegionAdaper) lvDistrict.adapter;
				
				// With no provinces there is nothing to rebuild.
				if(adaperP.listItems.size()==0)return; 
				
				DistrictBean dp = adaperP.listItems.get(pIndex);
				lvCity.setAdapter(new RegionAdaper(context,dp.children));
				// After the refill, only indexes above 0 are marked again.
				if (cIndex > 0) {
					lvCity.selectRow(cIndex);
				}
				
				DistrictBean dc = adaperC.listItems.get(cIndex);
				lvDistrict.setAdapter(new RegionAdaper(context,dc.children));
				if (dIndex > 0) {
					lvDistrict.selectRow(dIndex);
				}
				
				// skip when the district list is empty
				if(adaperD.listItems.size()>0){
					DistrictBean db = adaperD.listItems.get(dIndex);
					// Stored in the builder, so a later create() on it preselects this district
					// unless initValues replaces the id.
					dId=db.id;
				}
			}
		};
	}
}
