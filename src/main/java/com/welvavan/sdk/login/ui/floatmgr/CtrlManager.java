/*
 * Drives the plugin area of the floating main frame. It switches between a grid of child
 * controllers and the layout that the selected child fills. The constructor sets the static
 * handler shared by all IChildUiCtrler instances, initialises the three child-view singletons,
 * wires the grid and the back and reset buttons, and queues the first query message. Grid clicks
 * pick the current child. Back, reset, process changes and handler messages then return to the
 * grid, reset the children or forward to the selected child or to every child.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.HlxDefine;

import java.util.ArrayList;

public class CtrlManager
{
	private GridView mGridView=null;
	private ViewGroup mLayoutView=null;
	private ImageButton mImageBackBtn=null;
	private ImageButton mImageResetBtn=null;
    /**
     * Last child picked in the grid; it stays set after returning to the grid, so later messages
     * still reach it.
     */
    private IChildUiCtrler mCurChildCtrler=null;
    private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Grid positions map one to one onto mChildUiData indexes, because the adapter serves
			// that list in order.
			mCurChildCtrler=mChildUiData.get(position);
			// The view switch happens only when the child returns true; CtrlUiQZoneTail returns
			// false, so clicking it keeps the grid while still making it the current child.
			if(mCurChildCtrler.OnShowPlugin())
			{
				mImageBackBtn.setVisibility(View.VISIBLE);
				mImageResetBtn.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.INVISIBLE);
				mLayoutView.setVisibility(View.VISIBLE);
			}
		}
    };
    
	private View.OnClickListener mClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both ids are checked on every click, and only the title back and reset buttons use
			// this listener.
			if(v.getId()==HResources.id("MainFrameTitleBackBtn"))
			{
				ShowPluginList();
			}
			if(v.getId()==HResources.id("MainFrameTitleResetBtn"))
			{
				OnResetChildView();
			}
		}
	};
    
	/**
	 * The one child registered by the constructor; its running marker in the grid follows
	 * HlxDefine.IsMockLocation and its other callbacks do nothing.
	 */
	private class CtrlUiQZoneTail extends IChildUiCtrler
	{
		CtrlUiQZoneTail(int iconId,String name,ViewGroup layout)
		{
			super(iconId,name,layout);
		}
		
		@Override
		public boolean IsPluginWork()
		{
			return HlxDefine.IsMockLocation;
		}

		@Override
		public void OnRecvHandleMsg(Message msg)
		{
		}
		
		@Override
		public boolean OnShowPlugin()
		{
			return false;
		}

		@Override
		public void OnResetChildView(boolean isForce)
		{
		}

		@Override
		public void OnMainFrameShow(boolean isShow)
		{
		}
	}


    private ArrayList<IChildUiCtrler> mChildUiData=null;
    private BaseAdapter mPluginAdapter=new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mChildUiData.size();
		}

		@Override
		public Object getItem(int id)
		{
			return mChildUiData.get(id);
		}

		@Override
		public long getItemId(int id)
		{
			return 0;
		}

		@Override
		public View getView(int id, View oldView, ViewGroup parent)
		{
			// Grid items are inflated with the context of the child layout, which belongs to the
			// same parent view as the grid.
			Context ctx=mLayoutView.getContext();
			View itemView=oldView;
			// A recycled item view is reused and only its text and marker are rewritten.
			if(itemView==null)
			{
				int itemLayoutId=HResources.layout("hlx_layout_item_gridview_plugin");
				itemView=LayoutInflater.from(ctx).inflate(itemLayoutId,null);
			}
			IChildUiCtrler childUi=(IChildUiCtrler)getItem(id);
			if(childUi==null)
			{
				// A null list entry yields a null item view.
				itemView=null;
			}
			else
			{
				int itemNameId=HResources.id("ChildPluginItemName");
				TextView itemNameTxt=itemView.findViewById(itemNameId);
				itemNameTxt.setText(childUi.getItemName());
				
				int itemRunningId=HResources.id("ChildPluginItemRunning");
				boolean isPluginWork=childUi.IsPluginWork();
				// The running marker keeps its space when hidden, so item layout does not shift as
				// plugins start or stop.
				int visibleType=View.INVISIBLE;
				if(isPluginWork)
				{
					visibleType=View.VISIBLE;
				}
				itemView.findViewById(itemRunningId).setVisibility(visibleType);
			}
			return itemView;
		}
	};
	
	public CtrlManager(View parent,Handler msgHandler)
	{
		// Must come first: the static handler is shared by every child controller, and the message
		// sent at the end of this constructor uses it.
		IChildUiCtrler.mMsgHandler=msgHandler;
		// The three child-view singletons are initialised here, so their view and text fields
		// exist before any child shows them.
		ChildViewInput.getInstance().InitChildView(parent.getContext());
		ChildViewChoose.getInstance().InitChildView(parent.getContext());
		ChildViewLoading.getInstance().InitChildView(parent.getContext());
		int gridViewId=HResources.id("MainFrameChildGridView");
		int layoutId=HResources.id("MainFrameChildLayout");
		int titleBackId=HResources.id("MainFrameTitleBackBtn");
		int titleResetId=HResources.id("MainFrameTitleResetBtn");
		int qzoneIconId=HResources.drawable("hlx_ic_plugin_qzone");
		mGridView=parent.findViewById(gridViewId);
		mLayoutView=parent.findViewById(layoutId);
		mImageBackBtn=parent.findViewById(titleBackId);
		mImageBackBtn.setOnClickListener(mClickListener);
		mImageResetBtn=parent.findViewById(titleResetId);
		mImageResetBtn.setOnClickListener(mClickListener);
		mChildUiData=new ArrayList<IChildUiCtrler>();
		mChildUiData.add(new CtrlUiQZoneTail(qzoneIconId,"更改型号",mLayoutView));
		mGridView.setAdapter(mPluginAdapter);
		// Resets the grid's id to the id it was found by.
		mGridView.setId(gridViewId);
		mGridView.setOnItemClickListener(mItemClickListener);
		mGridView.setVisibility(View.VISIBLE);
		mLayoutView.setVisibility(View.INVISIBLE);
		
		// MSG_ENTRY_QUERYGAMES is queued on the handler, so it is handled after this constructor
		// returns.
		Message msg=IChildUiCtrler.mMsgHandler.obtainMessage(HlxDefine.MSG_ENTRY_QUERYGAMES);
		IChildUiCtrler.mMsgHandler.sendMessage(msg);
	}
	
	
	/**
	 * mCurChildCtrler always comes from mChildUiData, so the selected child gets the forced reset
	 * a second time.
	 */
	private void OnResetChildView()
	{
		for(IChildUiCtrler childUi:mChildUiData)
		{
			childUi.OnResetChildView(true);
		}
		if(mCurChildCtrler!=null)
			mCurChildCtrler.OnResetChildView(true);
	}
	
	private void ShowPluginList()
	{
		mImageBackBtn.setVisibility(View.GONE);
		mImageResetBtn.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mLayoutView.setVisibility(View.INVISIBLE);
		// Rebinds every grid item so each running marker shows the current IsPluginWork result.
		mPluginAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Children are reset before the shared process info changes to the new pid, name and version,
	 * then the grid is shown again.
	 */
	public void OnChangeTopProcess(int pid,String pname,String ver)
	{
		for(IChildUiCtrler childUi:mChildUiData)
		{
			childUi.OnResetChildView(true);
		}
		IChildUiCtrler.ResetProcInfo(pid,pname,ver);
		ShowPluginList();
	}
	
	public void OnMainFrameShow(boolean isShow)
	{
		if(mCurChildCtrler!=null)
			mCurChildCtrler.OnMainFrameShow(isShow);
	}
	
    public void OnRecvHandleMsg(Message msg)
    {
    	// MSG_FRAME_HIDEPLUGIN returns to the grid and MSG_FRAME_RESETSEARCH reaches every child.
    	// Any other message goes only to the selected child and is dropped if none is selected.
    	switch(msg.what)
    	{
    	case HlxDefine.MSG_FRAME_HIDEPLUGIN:
    		ShowPluginList();
    		break;
    	case HlxDefine.MSG_FRAME_RESETSEARCH:
        	// broadcast to every child controller
        	for(IChildUiCtrler childUi:mChildUiData)
        	{
        		childUi.OnRecvHandleMsg(msg);
        	}
    		break;
    	default:
        	if(mCurChildCtrler!=null)
        		mCurChildCtrler.OnRecvHandleMsg(msg);
    		break;
    	}
    }
    
}
