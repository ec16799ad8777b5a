/*
 * A shared single instance drives a custom numeric keypad panel for entering one value, a list of
 * values separated by semicolons, or a minimum and maximum range, and it reports results through
 * IInputCallback. InitChildView inflates the layout, binds every key to onClick and builds the
 * window parameters. One of the Show methods or SetValueNoParentShow then chooses the visible
 * sections, the field that keys write into (mCurEditText), and the callback that receives results.
 * Each key edits that field's text directly. The enter key goes through SendInputTextMessage,
 * which sends the search type and the contents of all fields. ShowViewNotParent can show the view
 * in its own window instead of inside a parent layout.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsContext;

public class ChildViewInput implements View.OnClickListener
{
    
    /**
     * Created lazily by getInstance; its views are replaced each time InitChildView runs.
     */
    private static ChildViewInput mInstance = null;
    
    private EditText mSingleInputEditWnd;
    
    private CheckBox mLockInputCheckbox;
    
    private EditText mRangeMinEditText;
    
    private EditText mRangeMaxEditText;
    
    private TextView mInputTitleText;
    
    private Button mCurrentMenuBtn;
    
    private Button mKeyboardEnterBtn;
    
    /**
     * Selected search type, one of the OPT_ values from 0 to 3, and the first argument of
     * OnTextChange. It starts as OPT_VALUE and is changed only by OnSelectSearchType.
     */
    private int mInputSelectIndex = 0;
    
    /**
     * Values of mInputSelectIndex. Each is also the position of its label in the menu name array
     * in OnSelectSearchType.
     */
    public static final int OPT_VALUE = 0;    
    public static final int OPT_UNITE = 1;
    public static final int OPT_ENCODE = 2;
    public static final int OPT_MONIQI = 3;
    
    /**
     * The field that key presses edit. Each Show method and SetValueNoParentShow sets it, and
     * mTouchListener switches it between the two range fields. It is null until one of them runs,
     * so no key may be pressed before that.
     */
    private EditText mCurEditText;
    
    /**
     * Whether mSelfView is currently added to mWindowManager. ShowViewNotParent uses it to add or
     * remove the view only once.
     */
    private boolean mIsInputViewShow = false;
    
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mInputParams = null;
    
    /**
     * Replaced by every Show method and by SetValueNoParentShow. The back button and the enter
     * path call it without a null check.
     */
    private IInputCallback mInputCallback;
    
    
    public static synchronized ChildViewInput getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ChildViewInput();
        }
        
        return mInstance;
    }

    private View mSelfView;

    public View GetView()
    {
        return mSelfView;
    }
    
    public void InitChildView(Context context)
    {
        // Inflated with no parent. The view is either attached by the caller through GetView or
        // placed in a window by ShowViewNotParent.
        mSelfView = LayoutInflater.from(context).inflate(HResources.layout
                                                                  ("hlx_layout_childinput"), null);

        mSingleInputEditWnd = mSelfView.findViewById(HResources.id
                                                                             ("ChildSingleInputEditWnd"));
        mLockInputCheckbox = mSelfView.findViewById(HResources.id
                                                                         ("ChildInputLockCheckbox"));
        
        mRangeMinEditText = mSelfView.findViewById(HResources.id
                                                                                ("ChildInputRangeMinEdit"));
        mRangeMaxEditText = mSelfView.findViewById(HResources.id
                                                                              ("ChildInputRangeMaxEdit"));
        
        mInputTitleText = mSelfView.findViewById(HResources.id
                                                                       ("ChildInputTitleText"));
        mCurrentMenuBtn = mSelfView.findViewById(HResources.id
                                                                         ("ChildInputCurMenuBtn"));
        mKeyboardEnterBtn = mSelfView.findViewById(HResources.id
                                                                      ("KeyboardOptEnter"));
        
        mKeyboardEnterBtn.setOnClickListener(this);

        // The back button, the current menu button, the menu entries and the menu layout itself
        // all go to onClick. A tap on the open menu layout closes it again.
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setOnClickListener(this);     
        mSelfView.findViewById(HResources.id("ChildInputCurMenuBtn")).setOnClickListener(this);  

        mSelfView.findViewById(HResources.id("ChildInputMenuValueBtn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("ChildInputMenuUniteBtn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("ChildInputMenuEncodeBtn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("ChildInputMenuMoniqiBtn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setOnClickListener(this);
        
        mSelfView.findViewById(HResources.id("KeyboardPoint")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardOptSepr")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardOptMinus")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardOptDelete")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber1Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber2Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber3Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber4Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber5Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber6Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber7Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber8Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber9Btn")).setOnClickListener(this);
        mSelfView.findViewById(HResources.id("KeyboardNumber0Btn")).setOnClickListener(this);
        
        // The cursor is hidden and mTouchListener consumes every touch, so the system soft
        // keyboard does not open for these fields and only the on-screen keys change their text.
        mRangeMinEditText.setCursorVisible(false);
        mRangeMinEditText.setOnTouchListener(mTouchListener);
        
        mRangeMaxEditText.setCursorVisible(false);
        mRangeMaxEditText.setOnTouchListener(mTouchListener);
        
        mSingleInputEditWnd.setCursorVisible(false);
        mSingleInputEditWnd.setOnTouchListener(mTouchListener);
        
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mInputParams = new WindowManager.LayoutParams();
        mInputParams.gravity = Gravity.CENTER;
        mInputParams.format = PixelFormat.RGBA_8888;
        // The window is 248 by 208 density-independent units. For example, a density of 2.0 gives
        // 496 by 416 pixels.
        mInputParams.width = (int)(UtilsContext.getDensity() * 248);
        mInputParams.height = (int)(UtilsContext.getDensity() * 208);

        // The window type depends on the API level: TYPE_TOAST from KitKat (19) on, and TYPE_PHONE
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mInputParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        else
        {
            mInputParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    /**
     * OnUserInput(false) comes from the back button. OnUserInput(true) comes only after
     * OnTextChange, when enter is pressed on non-empty input.
     */
    public interface IInputCallback 
    {
        public void OnUserInput(boolean isSure);
        /*
         * index: 0 普通搜索, 1 联合搜索, 2 加密搜索, 3 模拟器搜索
         * isLock: 搜索加锁
         * single: 单个文本框输入内容
         * minValue： 区间搜索文本框输入内容
         * maxValue： 区间搜索文本框输入内容
         * */
        public void OnTextChange(int index, boolean isLock, String single, 
                String minValue, String maxValue);
    }

    /**
     * A null argument leaves its part unchanged. The title and single text are parsed as HTML, and
     * the hint is plain. The Show methods call OnSelectSearchType, which overwrites the title and
     * hint, so this method must come after them for those texts to remain.
     */
    public void SetSingleText(String textTitle, String textSingle, String textHint)
    {
        if (textTitle != null)
        {
            mInputTitleText.setText(Html.fromHtml(textTitle));
        }
        if (textHint != null)
        {
            mSingleInputEditWnd.setHint(textHint);
        }
        if (textSingle != null)
        {
            mSingleInputEditWnd.setText(Html.fromHtml(textSingle));
        }
    }
    
    /**
     * Shows only the single field and the back button, for editing one existing value. isFloat
     * controls whether the decimal point key works and whether enter reads "修改" or "添加". Without
     * isFloat, the hint asks for a multiple of four.
     */
    public void SetValueNoParentShow(String floatValue, boolean isFloat, IInputCallback callback)
    {
        mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).
                                                   setVisibility(View.GONE);
        
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).
                                                   setVisibility(View.VISIBLE);
        mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).
                                                   setVisibility(View.VISIBLE);
        
        // Runs before the hint and the point key are set, because OnSelectSearchType writes its own
        // hint into the single field and enables the point key.
        OnSelectSearchType(OPT_VALUE);
        mSelfView.findViewById(HResources.id("KeyboardPoint")).setEnabled(isFloat);
        
        // For float input the hint becomes empty, which replaces the example hint that
        // OnSelectSearchType wrote.
        String textHint = isFloat ? "" : "输入4的倍数(十进制)";
        String textEnter = isFloat ? "修改" : "添加";

        mInputCallback = callback;
        mCurEditText = mSingleInputEditWnd;

        mCurEditText.setHint(textHint);
        mKeyboardEnterBtn.setText(textEnter);
    }
    
    /**
     * Range mode hides the single field, the menus and the lock checkbox, and shows the minimum
     * and maximum fields. OnSelectSearchType runs first, so the title it writes is replaced by the
     * range title further down.
     */
    public void ShowRangeSearchStyle(String minValue, String maxValue, IInputCallback callback)
    {
        OnSelectSearchType(OPT_VALUE);

        mLockInputCheckbox.setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).
                                                   setVisibility(View.GONE);
        
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).
                                                   setVisibility(View.VISIBLE);
        mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).
                                                   setVisibility(View.VISIBLE);

        mInputCallback = callback;
        // Keys start on the minimum field. The active field is the one that is disabled, and
        // mTouchListener keeps to the same rule when the user switches fields.
        mCurEditText = mRangeMinEditText;
        
        mInputTitleText.setText("输入要搜的数据范围");
        mKeyboardEnterBtn.setText("过滤");
        // The values are set as plain text, not HTML.
        mRangeMinEditText.setText(minValue);
        mRangeMaxEditText.setText(maxValue);
        mRangeMinEditText.setEnabled(false);
        mRangeMaxEditText.setEnabled(true);
    }
    
    /**
     * The lock checkbox is shown only if isLockInput, and the back button only if isShowBackIcon.
     * Existing text and the checkbox state are kept. The title and hint come from
     * OnSelectSearchType, unless a later SetSingleText replaces them.
     */
    public void ShowSetValueStyle(boolean isShowBackIcon, boolean isLockInput, 
            IInputCallback callback)
    {
        OnSelectSearchType(OPT_VALUE);
        
        mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).
                                                   setVisibility(View.GONE);
        
        int optionalVisible = isLockInput ? View.VISIBLE : View.GONE;
        mLockInputCheckbox.setVisibility(optionalVisible);
        
        optionalVisible = isShowBackIcon ? View.VISIBLE : View.GONE;
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).
                                                   setVisibility(optionalVisible);
        mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).
                                                   setVisibility(View.VISIBLE);
        
        mInputCallback = callback;
        mKeyboardEnterBtn.setText("修改");
        mCurEditText = mSingleInputEditWnd;
    }
    
    /**
     * Resets to plain value search, hides the lock checkbox and menus, clears the field and its
     * hint, and sets the title from textSearch parsed as HTML.
     */
    public void ShowSingleSearchAgein(String textSearch, boolean isShowBackIcon, IInputCallback callback)
    {
        OnSelectSearchType(OPT_VALUE);

        mLockInputCheckbox.setVisibility(View.GONE);
        
        mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).
                                                   setVisibility(View.GONE);
        
        int optionalVisible = isShowBackIcon ? View.VISIBLE : View.GONE;
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).
                                                   setVisibility(optionalVisible);

        mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).
                                                   setVisibility(View.VISIBLE);

        mInputCallback = callback;
        mKeyboardEnterBtn.setText("搜索");
        
        mCurEditText = mSingleInputEditWnd;
        // Cleared here even when OnSelectSearchType kept the text because the type did not change.
        mCurEditText.setText("");
        mCurEditText.setHint("");

        mInputTitleText.setText(Html.fromHtml(textSearch));
    }
    
    /**
     * First search screen. It shows the type menu button, hides the back button, and selects the
     * type given by index. An index above OPT_MONIQI is ignored by OnSelectSearchType, so the
     * previous type stays.
     */
    public void ShowSingleSearchInit(String textDefault, int index, IInputCallback callback)
    {
        OnSelectSearchType(index);

        mLockInputCheckbox.setVisibility(View.GONE);
        
        mSelfView.findViewById(HResources.id("ChildInputBackBtn")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).
                                                   setVisibility(View.GONE);
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).
                                                   setVisibility(View.GONE);
        
        mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).
                                                   setVisibility(View.VISIBLE);
        mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).
                                                   setVisibility(View.VISIBLE);
        
        mInputCallback = callback;
        mKeyboardEnterBtn.setText("搜索");
        
        mCurEditText = mSingleInputEditWnd;
        // Written after OnSelectSearchType, which clears the single field when the type changes.
        // In the reverse order textDefault would be lost.
        mCurEditText.setText(textDefault);
    }
    
    public void ShowViewNotParent(boolean isShow)
    {
        // Repeated calls with the same value do nothing, so the view is never added twice or
        // removed while absent. InitChildView must have run to create the window manager and
        // parameters.
        if (mIsInputViewShow != isShow)
        {
            mIsInputViewShow = isShow;
            if (!mIsInputViewShow)
            {
                // The background is set only while the view is in its own window and is cleared
                // before the view is removed.
                mSelfView.setBackgroundDrawable(null);
                mWindowManager.removeView(mSelfView);
            }
            else
            {
                Drawable drawable = mSelfView.getContext().getResources().getDrawable
                                        (HResources.drawable("hlx_style_bg_white_0p"));
                mSelfView.setBackgroundDrawable(drawable);
                mWindowManager.addView(mSelfView, mInputParams);
            }
        }
        
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. Digits and delete go through OnUserClick, enter sends the final
        // result, back reports a cancel, the menu button and menu layout toggle the type menu, and
        // menu entries choose the search type.
        if (v.getId() == HResources.id("KeyboardPoint"))
        {
            OnUserPointClick();
        }
        else if (v.getId() == HResources.id("KeyboardOptSepr"))
        {
            OnUserSeprClick();
        }
        else if (v.getId() == HResources.id("KeyboardOptMinus"))
        {
            OnUserMinusClick();
        }
        else if (v.getId() == HResources.id("KeyboardNumber1Btn"))
        {
            OnUserClick("1");
        }
        else if (v.getId() == HResources.id("KeyboardNumber2Btn"))
        {
            OnUserClick("2");
        }
        else if (v.getId() == HResources.id("KeyboardNumber3Btn"))
        {
            OnUserClick("3");
        }
        else if (v.getId() == HResources.id("KeyboardNumber4Btn"))
        {
            OnUserClick("4");
        }
        else if (v.getId() == HResources.id("KeyboardNumber5Btn"))
        {
            OnUserClick("5");
        }
        else if (v.getId() == HResources.id("KeyboardNumber6Btn"))
        {
            OnUserClick("6");
        }
        else if (v.getId() == HResources.id("KeyboardNumber7Btn"))
        {
            OnUserClick("7");
        }
        else if (v.getId() == HResources.id("KeyboardNumber8Btn"))
        {
            OnUserClick("8");
        }
        else if (v.getId() == HResources.id("KeyboardNumber9Btn"))
        {
            OnUserClick("9");
        }
        else if (v.getId() == HResources.id("KeyboardNumber0Btn"))
        {
            OnUserClick("0");
        }
        else if (v.getId() == HResources.id("KeyboardOptDelete"))
        {
            OnUserClick("del");
        }
        else if (v.getId() == HResources.id("KeyboardOptEnter"))
        {
            SendInputTextMessage(true);
        }
        else if (v.getId() == HResources.id("ChildInputBackBtn"))
        {
            mInputCallback.OnUserInput(false);
        }
        else if (v.getId() == HResources.id("ChildInputCurMenuBtn"))
        {
            OnAutoSetShowMenuLayout();
        }
        else if (v.getId() == HResources.id("ChildInputMenuKeyLayout"))
        {
            OnAutoSetShowMenuLayout();
        }
        else if (v.getId() == HResources.id("ChildInputMenuValueBtn"))
        {
            OnSelectSearchType(OPT_VALUE);
        }
        else if (v.getId() == HResources.id("ChildInputMenuUniteBtn"))
        {
            OnSelectSearchType(OPT_UNITE);
        }
        else if (v.getId() == HResources.id("ChildInputMenuEncodeBtn"))
        {
            OnSelectSearchType(OPT_ENCODE);
        }
        else if (v.getId() == HResources.id("ChildInputMenuMoniqiBtn"))
        {
            OnSelectSearchType(OPT_MONIQI);
        }
    }
    
    private View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // On a press in a range field, that field becomes the target and is disabled while the
            // other is enabled, so the disabled field marks the active one. The single field
            // matches neither branch. Returning true for every event consumes it, so the field
            // never gains focus.
            if (event.getAction() == MotionEvent.ACTION_DOWN) 
            {
                if (v.getId() == HResources.id("ChildInputRangeMinEdit"))
                {
                    mCurEditText = mRangeMinEditText;
                    mRangeMinEditText.setEnabled(false);
                    mRangeMaxEditText.setEnabled(true);
                }
                else if (v.getId() == HResources.id("ChildInputRangeMaxEdit"))
                {
                    mCurEditText = mRangeMaxEditText;
                    mRangeMaxEditText.setEnabled(false);
                    mRangeMinEditText.setEnabled(true);
                }
            }
            
            return true;
        }
    };
    
    /*
     * 显示相关类型菜单
     * */
    private void OnAutoSetShowMenuLayout()
    {
        // Toggles the menu: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes GONE.
        int optionalVisible = (mSelfView.findViewById(HResources.
                                              id("ChildInputMenuKeyLayout"))
                                              .getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
        mSelfView.findViewById(HResources.
                               id("ChildInputMenuKeyLayout"))
                               .setVisibility(optionalVisible);
    }
    
    /*
     * 依靠选择的值来设置键盘提示，值增减类型符号是否可用
     * */
    private void OnSelectSearchType(int index)
    {
        // Indices above OPT_MONIQI are ignored, and nothing changes.
        if (index > OPT_MONIQI)
        {
            return;
        }
        
        // Changing the type clears the single field so text in one format is not kept for another.
        // Choosing the same type again keeps the text.
        if (mInputSelectIndex != index)
        {
            mInputSelectIndex = index;
            mSingleInputEditWnd.setText("");
        }
        
        // Labels in the same order as the OPT_ values.
        String[] menuNameList = new String[] {"普通搜索", "联合搜索",
                "加密搜索", "模拟器搜索"};
        
        mCurrentMenuBtn.setText(menuNameList[index]);
        
        // Picking a type always closes the menu.
        mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout"))
                                                     .setVisibility(View.GONE);
        
        // Every type except OPT_UNITE takes one signed number, so the point key is enabled, the
        // minus key is shown and the separator is hidden. OPT_UNITE takes integers separated by
        // semicolons, so the separator is shown, the point key is disabled and the minus key is
        // hidden. Hidden keys are INVISIBLE so the key row keeps its layout.
        if (index != OPT_UNITE)
        {
            mInputTitleText.setText("输入要修改的值：");
            mSingleInputEditWnd.setHint("例如：金币、经验等");
            
            mSelfView.findViewById(HResources.id("KeyboardPoint"))
                                           .setEnabled(true);
            mSelfView.findViewById(HResources.id("KeyboardOptSepr")).
                                                     setVisibility(View.INVISIBLE);
            mSelfView.findViewById(HResources.id("KeyboardOptMinus")).
                                                     setVisibility(View.VISIBLE);
        }
        else
        {
            mInputTitleText.setText("输入商店的价格：");
            mSingleInputEditWnd.setHint("例如：100;200;300");
            
            mSelfView.findViewById(HResources.id("KeyboardPoint"))
                                           .setEnabled(false);
            mSelfView.findViewById(HResources.id("KeyboardOptSepr")).
                                                     setVisibility(View.VISIBLE);
            mSelfView.findViewById(HResources.id("KeyboardOptMinus")).
                                                     setVisibility(View.INVISIBLE);
        }
    }
    
    /*
     * 点击数字键
     * */
    private void OnUserClick(String numString)
    {
        // A digit is appended with no leading-zero check, so "0" followed by "5" gives "05". "del"
        // removes the last character, and if the remainder is exactly "-", "0" or "-0" it is
        // cleared. For example, "-05" becomes "-0", which becomes "". "10" becomes "1". Deleting
        // from empty text does nothing.
        String inputText = mCurEditText.getText().toString();
        
        if (numString.equals("del"))
        {
            if (inputText.length() == 0)
            {
                return;
            }
            
            inputText = inputText.substring(0, inputText.length() - 1);
            
            if (inputText.equals("-"))
            {
                inputText = "";
            }
            
            if (inputText.equals("0"))
            {
                inputText = "";
            }
            
            if (inputText.equals("-0"))
            {
                inputText = "";
            }
        }
        else
        {
            inputText += numString;
        }
        
        mCurEditText.setText(inputText);
        SendInputTextMessage(false);
    }
    
    /*
     * 用户点击减号
     * */
    private void OnUserMinusClick()
    {
        // Toggles a leading minus: "" becomes "-", "12" becomes "-12", and "-12" becomes "12".
        String inputText = mCurEditText.getText().toString();
        
        if (inputText.length() == 0)
        {
            inputText = "-";
        }
        else if (!inputText.startsWith("-"))
        {
            inputText = "-" + inputText;
        }
        else
        {
            inputText = inputText.substring(1);
        }
        
        mCurEditText.setText(inputText);
        SendInputTextMessage(false);
    }
    
    /*
     * 用户点击小数点
     * */
    private void OnUserPointClick()
    {
        String inputText = mCurEditText.getText().toString();
        
        // A point is added only when none is present anywhere in the text. An empty value or a
        // lone minus gets a zero first: "" becomes "0.", "-" becomes "-0.", "3" becomes "3.", and
        // "3.5" stays unchanged.
        if (inputText.indexOf(".") < 0)
        {
            if (inputText.length() == 0 || inputText.equals("-"))
            {
                inputText += "0";
            }
            
            inputText += ".";
            
            mCurEditText.setText(inputText);
            SendInputTextMessage(false);
        }

    }
    
    /*
     * 用户点击分割符号
     * */
    private void OnUserSeprClick()
    {
        String inputText = mCurEditText.getText().toString();
        
        // Ignores the press on empty text or text already ending in ";", so a list never starts
        // with a separator or has two in a row: "100" becomes "100;", and "100;" stays unchanged.
        if (inputText.length() == 0 || inputText.substring
                                     (inputText.length() - 1, inputText.length()).equals(";"))
        {
            return;
        }
        
        inputText += ";";
        
        mCurEditText.setText(inputText);
        SendInputTextMessage(false);
    }
    
    /*
     * 发生搜索回调数据
     * */
    private void SendInputTextMessage(boolean isTrueSend)
    {
        // A copy of the text is stripped of a trailing point and then of every ";", "." and "-"
        // only to test whether any digit remains. For example, "-." becomes "" and counts as
        // empty, while "0;" becomes "0" and does not. With isTrueSend false nothing is shown or
        // sent.
        String inputText = mCurEditText.getText().toString();
        
        if (inputText.endsWith("."))
        {
            inputText = inputText.substring(0, inputText.length() - 1);
        }
        
        boolean isEmptyTxt = false;
        //过滤分号等符号
        inputText = inputText.replace(";", "");
        inputText = inputText.replace(".", "");
        inputText = inputText.replace("-", "");
        
        if (inputText.length() == 0)
        {
            isEmptyTxt = true;
        }
        
        // A final send of empty input shows a toast and reaches no callback.
        if (isEmptyTxt && isTrueSend)
        {
            UtilsContext.showToastUI("输入不能为空");
        }
        
        
        // The callback gets the raw text of all three fields, whichever are visible, not the
        // stripped copy. OnTextChange always comes before OnUserInput(true). Empty input is refused.
        if (isTrueSend && !isEmptyTxt)
        {
            boolean isLockInput = mLockInputCheckbox.isChecked();
            String singleInput = mSingleInputEditWnd.getText().toString();
            String rangeMin = mRangeMinEditText.getText().toString();
            String rangeMax = mRangeMaxEditText.getText().toString();
            //回调搜索数据
            mInputCallback.OnTextChange(mInputSelectIndex, isLockInput, 
                            singleInput, rangeMin, rangeMax);
            //回调搜索按钮事件
            mInputCallback.OnUserInput(true);
        }
    }
}
