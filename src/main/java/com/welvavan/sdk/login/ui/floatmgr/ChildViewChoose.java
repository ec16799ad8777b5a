/*
 * A shared single instance builds a prompt view with a title, a description, a tips line and three
 * buttons, and reports which button was pressed through IChooseCallback. InitChildView must run
 * first, because it inflates the layout and binds every view the other methods use. SetChooseText
 * and SetChooseButton then fill the texts and visibilities, and they can be called again to reuse
 * the same view for another prompt. A click is mapped to OPT_LEFT, OPT_RIGHT or OPT_MIDDLE and
 * passed to the callback stored by the last SetChooseText call that had a non-null title.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

public class ChildViewChoose implements View.OnClickListener
{
    
    /**
     * Created lazily by getInstance and kept for the process; its view fields are replaced every
     * time InitChildView runs.
     */
    private static ChildViewChoose mInstance = null;
    
    private TextView mTextViewTitle;
    
    private TextView mTextViewTips;
    
    private TextView mTextViewDesc;
    
    private Button mButtonLeft;
    
    private Button mButtonRight;
    
    private Button mButtonMiddle;
    
    /**
     * Codes passed to IChooseCallback.OnUserChoose, one per button.
     */
    public static final int OPT_LEFT = 1;
    
    public static final int OPT_RIGHT = 2;
    
    public static final int OPT_MIDDLE = 3;
    
    /**
     * Assigned only by SetChooseText with a non-null title. onClick calls it without a null check,
     * so such a call must come before any button can be pressed.
     */
    private IChooseCallback mCallback = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized ChildViewChoose getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ChildViewChoose();
        }
        
        return mInstance;
    }

    private View mSelfView;

    /**
     * Null until InitChildView has run.
     */
    public View GetView()
    {
        return mSelfView;
    }
    
    public void InitChildView(Context context)
    {
        // The layout is inflated with no parent, so the caller must attach the returned view
        // itself.
        mSelfView = LayoutInflater.from(context).inflate(HResources.layout
                                                                     ("hlx_layout_childchoose"), null);

        mTextViewTitle = mSelfView.findViewById(HResources.id
                                                                     ("ChildChooseTextView"));
        mTextViewTips = mSelfView.findViewById(HResources.id
                                                                 ("ChildChooseTextTips"));
        mTextViewDesc = mSelfView.findViewById(HResources.id
                                                                 ("ChildChooseTextDesc"));

        mButtonLeft = mSelfView.findViewById(HResources.id
                                                                 ("ChildChooseBtnLeft"));
        mButtonRight = mSelfView.findViewById(HResources.id
                                                                  ("ChildChooseBtnRight"));
        mButtonMiddle = mSelfView.findViewById(HResources.id
                                                                   ("ChildChooseBtnMiddle"));
        
        mButtonLeft.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);
        mButtonMiddle.setOnClickListener(this);
    }
    
    public interface IChooseCallback 
    {
        public void OnUserChoose(int optRet);
    }
    
    /**
     * A null title makes the whole call do nothing, which also keeps the previous callback and
     * texts. The title and description are parsed as HTML, and the tips are set as plain text.
     */
    public void SetChooseText(String textTitle, String textDesc, String textTips, 
            IChooseCallback callback)
    {
        if (textTitle != null)
        {
            mCallback = callback;
            
            mTextViewTitle.setText(Html.fromHtml(textTitle));
            
            // A missing line is made INVISIBLE rather than GONE, so it keeps its space and the
            // rest of the layout does not shift.
            int textVisible = (textDesc != null) ? View.VISIBLE : View.INVISIBLE;
            if (textVisible == View.VISIBLE)
            {
                mTextViewDesc.setText(Html.fromHtml(textDesc));
            }
            mTextViewDesc.setVisibility(textVisible);
            
            textVisible = (textTips != null) ? View.VISIBLE : View.INVISIBLE;
            if (textVisible == View.VISIBLE)
            {
                mTextViewTips.setText(textTips);
            }
            mTextViewTips.setVisibility(textVisible);
        }
    }
    
    /**
     * Left and right are shown or hidden as one row, and only when both texts are non-null. For
     * example, ("OK", null, "Close") hides the whole row and shows only the middle button.
     */
    public void SetChooseButton(String textLeft, String textRight, 
            String textMiddle)
    {
        int layoutVisible = (textLeft != null && textRight != null) ? View.VISIBLE : View.GONE;
        if (layoutVisible == View.VISIBLE)
        {
            mButtonLeft.setText(textLeft);
            mButtonRight.setText(textRight);
        }
        mSelfView.findViewById(HResources.id("ChildChooseBtnLayout")).setVisibility(layoutVisible);
        
        // The middle button is made INVISIBLE, not GONE, when its text is null, so it keeps its
        // place.
        layoutVisible = (textMiddle != null) ? View.VISIBLE : View.INVISIBLE;
        if (layoutVisible == View.VISIBLE)
        { 
            mButtonMiddle.setText(textMiddle);
        }
        mButtonMiddle.setVisibility(layoutVisible);
        
        // All three buttons are re-enabled here, so the boolean overload must be called after this
        // one to disable any of them.
        mButtonLeft.setEnabled(true);
        mButtonRight.setEnabled(true);
        mButtonMiddle.setEnabled(true);
    }


    /**
     * Changes only the enabled state, leaving the texts and visibility set by the other overload.
     */
    public void SetChooseButton(boolean isEnableLeft, boolean isEnableRight, 
            boolean isEnableMiddle)
    {
        mButtonLeft.setEnabled(isEnableLeft);
        mButtonRight.setEnabled(isEnableRight);
        mButtonMiddle.setEnabled(isEnableMiddle);
    }

    @Override
    public void onClick(View v)
    {
        // The id checks are separate ifs, not else-if. Only one can match, because each button has
        // a different id.
        if (v.getId() == HResources.id("ChildChooseBtnLeft"))
        {
            mCallback.OnUserChoose(OPT_LEFT);
        }

        if (v.getId() == HResources.id("ChildChooseBtnRight"))
        {
            mCallback.OnUserChoose(OPT_RIGHT);
        }

        if (v.getId() == HResources.id("ChildChooseBtnMiddle"))
        {
            mCallback.OnUserChoose(OPT_MIDDLE);
        }
    }
    
}
