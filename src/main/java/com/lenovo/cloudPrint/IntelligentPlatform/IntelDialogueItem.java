/*
 * Base type for one entry in a dialogue list: each subclass names its layout, fills that layout's
 * content view and acts when clicked, and may call mListener to ask the list to refresh.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.view.View;

/*
 * 该类描述对话的最小元素。
 * */
public abstract class IntelDialogueItem{
    protected OnDataChangeListener mListener;

    public boolean isUserDialogueItem(){
        return false;
    }

    public void setDataChangeListener(OnDataChangeListener listener){
        mListener = listener;
    }

    interface OnDataChangeListener{
         /* 该接口提供数据改变后的通知。当数据改变后，界面需要刷新*/
        public void onDialogueDataChange();
    }

    /*
    * 返回要显示的布局id*/
    public abstract int getViewLayoutId();

    /*
    * 将该对话的内容填充到传入的view中。
    * @param: view,是getViewLayoutId()返回的布局中id为content的view.
    */
    public abstract void setViewContent(View view);

    /*
    * 当对话项被点击时进行的操作
    */
    public abstract void startHerf();
}
