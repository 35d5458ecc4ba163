/*
 * Builds a rich-text editor from vertical day panels, each holding edit texts and photo grids, and
 * converts it to and from an XML string with day, text, pic and img elements. initContent either
 * builds the views from that XML or starts one empty day, and getData writes the views back with
 * the edit type and a version attribute on the root. Edit texts start unfocusable and take focus
 * only through delayed handler messages, while shared flags keep focus and keyboard callbacks
 * quiet during those hand-offs. A global layout listener compares the visible window frame with
 * the display height to tell when the soft keyboard is up, and then scrolls the focused text into
 * view. Photos are inserted at the cursor of the last clicked or focused edit text, which splits
 * its text when the cursor sits inside it.
 */
package com.calnotec.shequtong.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * getAllPhoto, getData and deleteDay cast every direct child to GoPublishDayPanel or
 * GoPublishElement, so only day panels may be added here. Inside a day, the photo code expects
 * edit texts and photo grids to alternate.
 */
public class GoPublishEditPanel extends LinearLayout
{
    /**
     * The edit type chooses the hint in setEditTextHint and the text color of new edit texts, and
     * getData writes it as the root type attribute.
     */
    public static final int EDIT_TYPE_NOTE = 1;
    public static final int EDIT_TYPE_NOTICE = 2;
    public static final int EDIT_TYPE_ACTIVITY = 3;
    /**
     * These are dip sizes for the minimum height of a day's sole edit text and for the gap above
     * every day but the first; init converts them to pixels.
     */
    private static final int MINIMUM_HEIGHT_DIP = 133;
    private static final int DAY_TOPMARGIN_DIP = 23;

    /**
     * Every handler message is posted with this delay in milliseconds after the change that
     * triggers it.
     */
    private static final long MSG_DELAYED = 150;
    private static final int MSG_WHAT_SCROLL_TO_FULL_BOTTOM = 100;
    private static final int MSG_WHAT_SCROLL_TO_DAY_BOTTOM = 101;
    private static final int MSG_WHAT_SHOW_INPUT_METHOD = 102;
    private static final int MSG_WHAT_SCROLL_TO_EDITTEXT = 103;
    private Context mContext;

    private ScrollView mScrollView;
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * mMinimumHeight and mDayTopMargin hold the dip constants converted to pixels for this
     * display.
     */
    private int mMinimumHeight;
    private int mDayTopMargin;
    /**
     * Set by the layout listener when more than 100 pixels of the display are hidden while an edit
     * text has focus, which it takes as the keyboard being shown. Cleared when the hidden part
     * drops back.
     */
    private boolean mHasInputMethod = false;
    /**
     * Raised while a focus hand-off is pending. During that time the panel focus listener is not
     * notified, edit texts that gain focus are made unfocusable again, and addNewDay and deleteDay
     * do nothing. Handler messages clear it just before they request focus.
     */
    private boolean mInterruptFocusEvent = false;
    /**
     * Raised only around requestFocus in two handler cases, so that showInputMethod, reached from
     * the focus listener, does not open the keyboard.
     */
    private boolean mInterruptShowInputMethodEvent = false;
    private AdapterView.OnItemClickListener mPhotoClickListener = null;
    private OnPanelFocusChangeListener mPanelFocusChangeListener = null;
    /**
     * True during parseContent, so afterTextChanged skips deleteEditTextIfNeed while edit texts
     * are still being filled and attached.
     */
    private boolean mIsIniting = false;
    private int mEditType = EDIT_TYPE_NOTE;
    /**
     * Height hidden below the visible frame while no keyboard is shown. It is taken from a layout
     * pass that sees no keyboard, stays open for a later measurement while still zero, and is
     * subtracted from every later hidden height.
     */
    private int mBottomVirtualMenuHeight = 0;
    /**
     * The edit text last clicked, or last focused through the focus listener. Photo insertion and
     * the keyboard and scroll messages act on it, and it is null until the first click or focus.
     */
    private GoPublishEditText mVCurrentFocusEditText;

    public GoPublishEditPanel(Context context)
    {
        this(context, null);
    }

    public GoPublishEditPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Display metrics come from the default display, so mDisplayHeight is the full screen height
     * in pixels. The layout and click code measure the visible frame against it.
     */
    private void init(Context context)
    {
        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;

        mMinimumHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MINIMUM_HEIGHT_DIP, dm);
        mDayTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DAY_TOPMARGIN_DIP, dm);

        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        getViewTreeObserver().addOnGlobalFocusChangeListener(mOnGlobalFocusChangeListener);
    }

    /**
     * Worked example: a display height of 1920, a visible frame bottom of 1800 and no focused view
     * give a hidden height of 120, which becomes mBottomVirtualMenuHeight. When the keyboard later
     * moves the frame bottom to 1000, 1920 - 1000 - 120 = 800 exceeds 100, so with an edit text
     * focused mHasInputMethod turns true.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int rootInvisibleHeight = mDisplayHeight - rect.bottom - mBottomVirtualMenuHeight;
            // mContext must be an Activity, since it is cast here to read the current focus.
            View focusView = ((Activity) mContext).getCurrentFocus();
            if (null == focusView)
            {
                // With nothing focused, the whole hidden height is taken as the bottom bar. A
                // recorded nonzero value is never replaced.
                if (0 == mBottomVirtualMenuHeight)
                    mBottomVirtualMenuHeight = rootInvisibleHeight;
            }
            else
            {
                if (rootInvisibleHeight > 100)
                {
                    boolean hasFocus = (focusView instanceof GoPublishEditText);
                    // The flag check posts the scroll only on the first layout pass after the
                    // keyboard appears, not on every later pass while it stays up.
                    if (hasFocus && !mHasInputMethod)
                    {
                        mHasInputMethod = true;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_DAY_BOTTOM, MSG_DELAYED);
                    }
                }
                else
                {
                    mHasInputMethod = false;
                    if (0 == mBottomVirtualMenuHeight)
                        mBottomVirtualMenuHeight = rootInvisibleHeight;
                }
            }

        }
    };

    /**
     * Tells the panel listener whether focus went to one of these edit texts or elsewhere in the
     * window. It stays silent while mInterruptFocusEvent marks a programmatic hand-off.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener mOnGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener()
    {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus)
        {
            if (!mInterruptFocusEvent)
            {
                boolean hasFocus = (newFocus instanceof GoPublishEditText);
                if (null != mPanelFocusChangeListener)
                    mPanelFocusChangeListener.onFocusChange(hasFocus);
            }
        }
    };

    /**
     * Set this before initContent: edit texts read mEditType for their text color when built, and
     * hints are chosen at creation.
     */
    public void setEditType(int editType)
    {
        mEditType = editType;
    }

    /**
     * Scroll target for the handler; while it is null the scroll steps are skipped.
     */
    public void setScrollView(ScrollView scrollView)
    {
        mScrollView = scrollView;
    }
    
    /**
     * Only grids created after this call get the listener, because createNewPhotoGridView attaches
     * it at creation.
     */
    public void setPhotoClickListener(AdapterView.OnItemClickListener listener)
    {
        mPhotoClickListener = listener;
    }

    public void setOnPanelFocusChangeListener(OnPanelFocusChangeListener listener)
    {
        mPanelFocusChangeListener = listener;
    }

    /**
     * Empty content, as Tools.isEmpty judges it, gives one day panel numbered 1 with its own edit
     * text; any other content is parsed as XML. Both branches only add children, so any existing
     * days stay.
     */
    public void initContent(String content)
    {
        if (Tools.isEmpty(content))
        {
            GoPublishDayPanel dayPanel = new GoPublishDayPanel(mContext, 1, true);
            addView(dayPanel);
        }
        else
        {
            parseContent(content);
        }
    }

    /**
     * Walks pull-parser events, keeping the current day and the current grid. Text, pic and img
     * tags go to the latest day, and img to the latest pic grid, so they must come inside a day,
     * and img inside a pic. Otherwise the null reference throws, and the catch logs it and leaves
     * the views built so far.
     */
    private void parseContent(String content)
    {
        mIsIniting = true;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes(Charset.forName("utf-8")));
            parser.setInput(is, "utf-8");

            // Day numbers come from the order of the tags, not from any id attribute.
            int dayNumber = 0;
            GoPublishDayPanel dayPanel = null;
            GoPhotoGridView photoGridView = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();
                    if ("day".equals(startTag))
                    {
                        dayNumber++;
                        dayPanel = new GoPublishDayPanel(mContext, dayNumber, false);
                        // Only days after the first get the top margin, as in addNewDay.
                        if (dayNumber > 1)
                        {
                            LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            dayLayoutParams.topMargin = mDayTopMargin;
                            dayPanel.setLayoutParams(dayLayoutParams);
                        }
                        addView(dayPanel);
                    }
                    else if ("text".equals(startTag))
                    {
                        // Parsed texts get no minimum height; the day's end tag gives it back when
                        // the text is the day's only child.
                        GoPublishEditText editView = new GoPublishEditText(mContext, 0);
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next call moves past it.
                        editView.setText(parser.nextText());
                        dayPanel.addView(editView);
                    }
                    else if ("pic".equals(startTag))
                    {
                        photoGridView = createNewPhotoGridView();
                        dayPanel.addView(photoGridView);
                    }
                    else if ("img".equals(startTag))
                    {
                        photoGridView.addPhoto(parser.getAttributeValue(null, "src"));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    // At a day's end tag, an empty day gets a new tall edit text with the day
                    // hint, and a day with one child has that child cast to an edit text and given
                    // the tall height and hint. A longer day gets the hint for 0 on its last child
                    // when that child is an edit text; for the note type, 0 leaves that text
                    // unhinted.
                    if ("day".equals(endTag))
                    {
                        int childCount = dayPanel.getChildCount();
                        if (0 == childCount)
                        {
                            GoPublishEditText editView = new GoPublishEditText(mContext, dayNumber);
                            editView.setMinimumHeight(mMinimumHeight);
                            setEditTextHint(editView, dayNumber);
                            dayPanel.addView(editView);
                        }
                        else if (1 == childCount)
                        {
                            GoPublishEditText editView = (GoPublishEditText) dayPanel.getChildAt(0);
                            editView.setMinimumHeight(mMinimumHeight);
                            setEditTextHint(editView, dayNumber);
                        }
                        else
                        {
                            View lastChild = dayPanel.getChildAt(childCount - 1);
                            if (lastChild instanceof GoPublishEditText)
                            {
                                setEditTextHint(((GoPublishEditText) lastChild), 0);
                            }
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reset after the catches, so a parse that threw an Exception still clears the flag.
        mIsIniting = false;
    }

    /**
     * The note type gets a hint naming the day only for a positive day number, and the notice and
     * activity types get the generic hint for any number. With any other type, or a note with 0,
     * the hint is left as it was.
     */
    private void setEditTextHint(GoPublishEditText editText, int dayNumber)
    {
        if (EDIT_TYPE_NOTE == mEditType && dayNumber > 0)
        {
            editText.setHint("第" + dayNumber + "天 请输入内容...");
        } else if (EDIT_TYPE_NOTICE == mEditType) {
            editText.setHint("请输入内容...");
        }else if(EDIT_TYPE_ACTIVITY == mEditType){
            editText.setHint("请输入内容...");
        }
    }

    /**
     * Ignored while a hand-off is pending, so repeated calls before the last message runs add only
     * one day. The new day's number is the child count plus one, for example 4 after three days.
     * The message scrolls to the bottom and then focuses the day's last child, which is its new
     * edit text.
     */
    public void addNewDay()
    {
        if (!mInterruptFocusEvent)
        {
            mInterruptFocusEvent = true;

            int dayNumber = getChildCount() + 1;
            GoPublishDayPanel dayPanel = new GoPublishDayPanel(mContext, dayNumber, true);

            LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (getChildCount() > 0)
                dayLayoutParams.topMargin = mDayTopMargin;
            dayPanel.setLayoutParams(dayLayoutParams);
            addView(dayPanel);

            Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_FULL_BOTTOM);
            msg.obj = dayPanel.getChildAt(dayPanel.getChildCount() - 1);
            mHandler.sendMessageDelayed(msg, MSG_DELAYED);
        }
    }

    /**
     * Needs at least two days. After the last day is removed, index count - 2 is the new last day,
     * and its last child, cast to an edit text, gets focus after the scroll. For example, with 3
     * days, index 2 is removed and index 1 is used.
     */
    public void deleteDay()
    {
        int count = getChildCount();
        if (count >= 2 && !mInterruptFocusEvent)
        {
            mInterruptFocusEvent = true;

            int deleteIndex = count - 1;
            removeViewAt(deleteIndex);

            ViewGroup previousChild = (ViewGroup) getChildAt(deleteIndex - 1);
            int previousEditTextIndex = previousChild.getChildCount() - 1;
            EditText previousEditText = (EditText) previousChild.getChildAt(previousEditTextIndex);

            Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_FULL_BOTTOM);
            msg.obj = previousEditText;
            mHandler.sendMessageDelayed(msg, MSG_DELAYED);
        }
    }

    /**
     * After removeAllViews the child count is 0, so addNewDay builds day 1 with no top margin.
     */
    public void clearDay()
    {
        removeAllViews();
        addNewDay();
    }

    /**
     * Counts the direct children, which are the day panels.
     */
    public int getDayCount()
    {
        return getChildCount();
    }

    /**
     * Wraps one path in a list so that both entry points share addPhotoList.
     */
    public void addPhotoPath(String photoPath)
    {
        List<String> photoList = new ArrayList<String>();
        photoList.add(photoPath);
        addPhotoList(photoList);
    }

    /**
     * Acts on mVCurrentFocusEditText, so nothing happens before an edit text has been clicked or
     * focused. The cursor chooses the branch: for "abcdef", cursor 0 takes the start case, 3 the
     * middle and 6 the end. An empty text has cursor and length both 0 and takes the start case,
     * which is tested first; a cursor of -1 matches no branch.
     */
    public void addPhotoList(List<String> photoPathList)
    {
        if (mVCurrentFocusEditText != null)
        {
            GoPublishDayPanel dayPanel = (GoPublishDayPanel) mVCurrentFocusEditText.getParent();
            int indexOfFocusView = dayPanel.indexOfChild(mVCurrentFocusEditText);
            if (-1 != indexOfFocusView)
            {
                int textCursorIndex = mVCurrentFocusEditText.getSelectionStart();
                int textLength = mVCurrentFocusEditText.getText().toString().length();
                if (textCursorIndex == 0) // in begin
                {
                    addNotesPhotoFromTextStart(photoPathList, dayPanel, mVCurrentFocusEditText);
                }
                else if (textCursorIndex < textLength) // in middle
                {
                    addNotesPhotoFromTextMiddle(photoPathList, dayPanel, mVCurrentFocusEditText);
                }
                else if (textCursorIndex == textLength)
                {
                    addNotesPhotoFromTextEnd(photoPathList, dayPanel, mVCurrentFocusEditText);
                }
            }
        }
    }

    /**
     * If the edit text is first in its day, a new grid goes in front of it. Otherwise the child
     * just before it is cast to the grid to extend. Focus returns to the same edit text
     * afterwards, and exceptions are swallowed, leaving the views as far as they got.
     */
    private void addNotesPhotoFromTextStart(List<String> photoPathList, GoPublishDayPanel dayPanel, GoPublishEditText et)
    {
        try
        {
            int indexOfFocusView = dayPanel.indexOfChild(et);
            GoPhotoGridView photoGridView;
            if (indexOfFocusView == 0)
            {
                photoGridView = createNewPhotoGridView();
                dayPanel.addView(photoGridView, 0);
            }
            else
            {
                photoGridView = (GoPhotoGridView) dayPanel.getChildAt(indexOfFocusView - 1);
            }
            photoGridView.addPhoto(photoPathList);
            photoGridView.updateData();

            Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_EDITTEXT);
            msg.obj = et;
            mHandler.sendMessageDelayed(msg, MSG_DELAYED);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Splits the text at the cursor: "abcdef" with the cursor at 2 keeps "ab" here and moves
     * "cdef" into a new edit text placed after a new grid, giving text, grid, text.
     * mInterruptFocusEvent stays raised until the handler focuses the new edit text.
     */
    private void addNotesPhotoFromTextMiddle(List<String> photoPathList, GoPublishDayPanel dayPanel, GoPublishEditText et)
    {
        try
        {
            mInterruptFocusEvent = true;
            String text = et.getText().toString();
            int textCursorIndex = et.getSelectionStart();
            String text1 = text.substring(0, textCursorIndex);
            String text2 = text.substring(textCursorIndex);

            // The minimum height drops to 0, as it does wherever a text stops being its day's sole
            // child.
            et.setMinimumHeight(0);
            et.setText(text1);

            int indexOfFocusView = dayPanel.indexOfChild(et);
            int addIndex = indexOfFocusView + 1;
            GoPhotoGridView photoGridView = createNewPhotoGridView();
            dayPanel.addView(photoGridView, addIndex);

            GoPublishEditText notes = new GoPublishEditText(mContext, 0);
            // With 0, the note type leaves the new edit text unhinted, while the other types get
            // the generic hint.
            setEditTextHint(notes, 0);
            notes.setText(text2);
            dayPanel.addView(notes, addIndex + 1);

            photoGridView.addPhoto(photoPathList);
            photoGridView.updateData();

            Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_EDITTEXT);
            msg.obj = notes;
            mHandler.sendMessageDelayed(msg, MSG_DELAYED);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * If the edit text is the day's last child, a grid and an empty edit text are appended after
     * it and focus moves to that new text. Otherwise the child after it is cast to the grid to
     * extend, and focus stays on this edit text. Outer exceptions are swallowed.
     */
    private void addNotesPhotoFromTextEnd(List<String> photoPathList, GoPublishDayPanel dayPanel, GoPublishEditText et)
    {
        try
        {
            int indexOfFocusView = dayPanel.indexOfChild(et);
            int childCount = dayPanel.getChildCount();

            GoPhotoGridView photoGridView;
            GoPublishEditText notes;
            if (childCount - 1 == indexOfFocusView)
            {
                // 光标编辑框在末尾
                et.setMinimumHeight(0);
                int addIndex = indexOfFocusView + 1;
                photoGridView = createNewPhotoGridView();
                dayPanel.addView(photoGridView, addIndex);
                notes = new GoPublishEditText(mContext, 0);
                try {
                    setEditTextHint(notes, 0);
                    dayPanel.addView(notes, addIndex + 1);
                } catch (Exception e) {
                    return;
                }
            }
            else
            {
                notes = et;
                photoGridView = (GoPhotoGridView) dayPanel.getChildAt(indexOfFocusView + 1);
            }
            photoGridView.addPhoto(photoPathList);
            photoGridView.updateData();

            Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_EDITTEXT);
            msg.obj = notes;
            mHandler.sendMessageDelayed(msg, MSG_DELAYED);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Inflated with no parent, and the photo click listener is attached only if it has been set by
     * now.
     */
    private GoPhotoGridView createNewPhotoGridView()
    {
        GoPhotoGridView photoGridView = (GoPhotoGridView) LayoutInflater.from(mContext).inflate(R.layout.travel_notes_photo_gridview, null);
        if (mPhotoClickListener != null)
            photoGridView.setOnItemClickListener(mPhotoClickListener);
        return photoGridView;
    }

    /**
     * Runs when an edit text is emptied, and the day's last edit text is always kept. Example: in
     * [text0, grid1, text2, grid3, text4], emptying text2 adds grid3's photos to grid1, removes
     * text2 and grid3, and focuses text4. Emptying text0 in [text0, grid1, text2] removes only
     * text0 and moves focus to text2.
     */
    private void deleteEditTextIfNeed(EditText et)
    {
        GoPublishDayPanel dayPanel = (GoPublishDayPanel) et.getParent();
        int indexOfFocusView = dayPanel.indexOfChild(et);
        if (-1 != indexOfFocusView)
        {
            int childCount = dayPanel.getChildCount();
            if (childCount - 1 == indexOfFocusView)
            {
                // 光标编辑框在末尾
                // do nothing
            }
            else
            {
                GoPhotoGridView photoGridViewPrevious;
                GoPhotoGridView photoGridViewNext;
                // Read before any removal, while index + 2 still points at the edit text after the
                // next grid.
                GoPublishEditText notes = (GoPublishEditText) dayPanel.getChildAt(indexOfFocusView + 2);

                if (indexOfFocusView == 0)
                {
                    dayPanel.removeViewAt(indexOfFocusView);
                }
                else
                {
                    photoGridViewPrevious = (GoPhotoGridView) dayPanel.getChildAt(indexOfFocusView - 1);
                    photoGridViewNext = (GoPhotoGridView) dayPanel.getChildAt(indexOfFocusView + 1);

                    List<String> data = photoGridViewNext.getData();
                    photoGridViewPrevious.addPhoto(data);

                    dayPanel.removeViewAt(indexOfFocusView);
                    dayPanel.removeView(photoGridViewNext);
                }

                Message msg = mHandler.obtainMessage(MSG_WHAT_SCROLL_TO_EDITTEXT);
                msg.obj = notes;
                mHandler.sendMessageDelayed(msg, MSG_DELAYED);
            }
        }
    }

    /**
     * The first branch counts the grid's child views. When the grid holds its last one, the grid
     * leaves the day and the texts around it merge: [text0 "a", grid1, text2 "b"] becomes text0
     * "a\nb", and text2 is removed. An empty following text adds no newline.
     */
    public void deletePhoto(GoPhotoGridView photoGridView, int position)
    {
        if (photoGridView.getChildCount() > 1)
        {
            photoGridView.deletePhoto(position);
            photoGridView.updateData();
        }
        else
        {
            GoPublishDayPanel dayPanel = (GoPublishDayPanel) photoGridView.getParent();
            int photoGridViewIndex = dayPanel.indexOfChild(photoGridView);
            photoGridView.deletePhoto(position);
            dayPanel.removeView(photoGridView);

            int childCount = dayPanel.getChildCount();
            if (childCount > 1)
            {
                if (photoGridViewIndex == 0)
                {
                    // 第0个图片被删除
                    // do nothing
                }
                else if (childCount == photoGridViewIndex)
                {
                    // 最后一个图片被删除
                    // do nothing
                }
                else
                {
                    GoPublishEditText notesPrevious = (GoPublishEditText) dayPanel.getChildAt(photoGridViewIndex - 1);
                    GoPublishEditText notesNext = (GoPublishEditText) dayPanel.getChildAt(photoGridViewIndex);
                    StringBuilder sb = new StringBuilder();
                    sb.append(notesPrevious.getText().toString());
                    if (notesNext.getText().toString().length() > 0)
                    {
                        sb.append("\n");
                        sb.append(notesNext.getText().toString());
                    }
                    notesPrevious.setText(sb.toString());
                    dayPanel.removeView(notesNext);
                }
            }

            // A day left with one child gets the tall minimum height and its day hint back, like a
            // fresh day.
            if (1 == dayPanel.getChildCount())
            {
                GoPublishEditText notes = (GoPublishEditText) dayPanel.getChildAt(0);
                notes.setMinimumHeight(mMinimumHeight);
                setEditTextHint(notes, dayPanel.getDayNumber());
            }
        }
    }

    /**
     * Changes one path in place and refreshes the grid; the day layout is untouched.
     */
    public void replacePhoto(GoPhotoGridView photoGridView, int position, String newPhoto)
    {
        photoGridView.replacePhoto(position, newPhoto);
        photoGridView.updateData();
    }

    /**
     * Collects every grid's data in day order, and in child order within each day. Every day child
     * must implement GoPublishElement for the cast.
     */
    public List<String> getAllPhoto()
    {
        List<String> photoList = new ArrayList<String>();
        int dayCount = getChildCount();
        for (int dayIndex = 0; dayIndex < dayCount; dayIndex++)
        {
            GoPublishDayPanel dayPanel = (GoPublishDayPanel) getChildAt(dayIndex);
            int dayChildElementCount = dayPanel.getChildCount();
            for (int i = 0; i < dayChildElementCount; i++)
            {
                GoPublishElement element = ((GoPublishElement) dayPanel.getChildAt(i));
                if (GoPublishElement.ELEMENT_TYPE_PHOTO == element.getElementType())
                {
                    GoPhotoGridView photoGridView = ((GoPhotoGridView) element);
                    photoList.addAll(photoGridView.getData());
                }
            }
        }
        return photoList;
    }

    /**
     * Writes an XML declaration with standalone set to true, then a root carrying the edit type
     * and version 100, and then lets each day write itself. Any exception ends the method with the
     * empty string below.
     */
    public String getData()
    {
        StringWriter notesData = new StringWriter();
        try
        {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(notesData);
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "root");
            xmlSerializer.attribute(null, "type", "" + mEditType);
            xmlSerializer.attribute(null, "version", "100");
            int dayCount = getChildCount();
            for (int dayIndex = 0; dayIndex < dayCount; dayIndex++)
            {
                GoPublishElement element = ((GoPublishElement) getChildAt(dayIndex));
                element.xmlSerializerNotesData(xmlSerializer);
            }
            xmlSerializer.endTag(null, "root");
            xmlSerializer.endDocument();
            return notesData.toString();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // After an exception the part written so far is not returned, as it would be a broken
        // document; the empty string holds no content.
        return "";
    }

    /**
     * A text counts as focused here when it is focusable in both modes. If the keyboard is thought
     * to be up but the frame shows 100 pixels or less hidden, the flag is cleared first. With the
     * keyboard up, an unfocusable text is focused by the delayed message. With no keyboard, the
     * message is sent and a focusable text is made unfocusable; the message then re-enables it,
     * focuses it and calls showInputMethod.
     */
    private View.OnClickListener mEditTextOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GoPublishEditText ed = (GoPublishEditText) v;
            mVCurrentFocusEditText = ed;
            boolean focused = ed.isFocusable() && ed.isFocusableInTouchMode();

            if (focused && mHasInputMethod)
            {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                int rootInvisibleHeight = mDisplayHeight - rect.bottom - mBottomVirtualMenuHeight;
                if (rootInvisibleHeight <= 100)
                    mHasInputMethod = false;
            }

            if (mHasInputMethod)
            {
                if (!focused)
                    sendEventShowInputMethod();
            }
            else
            {
                sendEventShowInputMethod();
                if (focused)
                {
                    ed.setFocusable(false);
                    ed.setFocusableInTouchMode(false);
                }
            }
        }
    };

    /**
     * The flag is raised first, which keeps focus events quiet and turns away addNewDay and
     * deleteDay until the message runs.
     */
    private void sendEventShowInputMethod()
    {
        mInterruptFocusEvent = true;
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_INPUT_METHOD, MSG_DELAYED);
    }

    /**
     * Skipped while mInterruptShowInputMethodEvent is raised, so handler focus moves that must not
     * open the keyboard pass through here without opening it.
     */
    private void showInputMethod(EditText ed)
    {
        if (!mInterruptShowInputMethodEvent)
        {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ed, 0);
        }
    }

    /**
     * During a pending hand-off, any edit text that gains focus is made unfocusable again, which
     * leaves focus to the handler message. Otherwise, gaining focus makes the text the current
     * edit text and asks for the keyboard.
     */
    private View.OnFocusChangeListener mEditTextOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (mInterruptFocusEvent)
            {
                if (hasFocus)
                {
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                }
            }
            else
            {
                if (hasFocus)
                {
                    GoPublishEditText ed = (GoPublishEditText) v;
                    mVCurrentFocusEditText = ed;
                    showInputMethod(mVCurrentFocusEditText);
                }
            }
        }
    };

    public interface OnPanelFocusChangeListener
    {
        public void onFocusChange(boolean hasFocus);
    }

    /**
     * Both scroll helpers do nothing until setScrollView has been called.
     */
    private void fullScrollDown()
    {
        if (null != mScrollView)
            mScrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void startScrollBy(int x, int y)
    {
        if (null != mScrollView)
            mScrollView.scrollBy(x, y);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the panel.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Scrolls to the bottom, then enables and focuses the given edit text. The hand-off
            // flag is cleared before requestFocus so the focus listener records the text, while
            // mInterruptShowInputMethodEvent keeps the keyboard closed.
            case MSG_WHAT_SCROLL_TO_FULL_BOTTOM:
                fullScrollDown();
                EditText et = (EditText) msg.obj;
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                mInterruptFocusEvent = false;
                mInterruptShowInputMethodEvent = true;
                et.requestFocus();
                mInterruptShowInputMethodEvent = false;
                break;

            // Scrolls by how far the focused text's bottom lies below the scroll view's bottom in
            // window coordinates. Example: a text bottom at 1500 and a scroll view top at 200 with
            // height 900 give 1500 - 1100 = 400. A text above that bottom gives a negative value
            // and scrolls up.
            case MSG_WHAT_SCROLL_TO_DAY_BOTTOM:
                View focusView = mVCurrentFocusEditText;
                if (null != focusView)
                {
                    int[] focusViewLocation = new int[2];
                    focusView.getLocationInWindow(focusViewLocation);
                    int[] bottomMenuLocation = new int[2];
                    if (null != mScrollView)
                    {
                        mScrollView.getLocationInWindow(bottomMenuLocation);
                        bottomMenuLocation[1] += mScrollView.getHeight();
                    }
                    int focusViewBottom = focusViewLocation[1] + focusView.getHeight();
                    int scrollHeight = focusViewBottom - bottomMenuLocation[1];
                    startScrollBy(0, scrollHeight);
                }
                break;

            // The only case that shows the keyboard, through an explicit call after requestFocus.
            case MSG_WHAT_SHOW_INPUT_METHOD:
                if (mVCurrentFocusEditText != null)
                {
                    mVCurrentFocusEditText.setFocusable(true);
                    mVCurrentFocusEditText.setFocusableInTouchMode(true);
                    mInterruptFocusEvent = false;
                    mVCurrentFocusEditText.requestFocus();
                    showInputMethod(mVCurrentFocusEditText);
                }
                break;

            // Same as the full-bottom case but without the scroll; it follows photo insertion and
            // text removal.
            case MSG_WHAT_SCROLL_TO_EDITTEXT:
                EditText et1 = (EditText) msg.obj;
                et1.setFocusable(true);
                et1.setFocusableInTouchMode(true);
                mInterruptFocusEvent = false;
                mInterruptShowInputMethodEvent = true;
                et1.requestFocus();
                mInterruptShowInputMethodEvent = false;
                break;
            }
        }
    };

    /**
     * Non-static inner class: it reads the panel's mEditType when built and uses the panel's click
     * and focus listeners.
     */
    private class GoPublishEditText extends EditText implements GoPublishElement
    {
        private boolean resetText = false;
        private String beforeText;
        private StringWriter writer;

        /**
         * The int sets the minimum height in pixels; 0 lets the text shrink to its content.
         */
        public GoPublishEditText(Context context, int minimumHeight)
        {
            this(context, null);
            setMinimumHeight(minimumHeight);
        }

        public GoPublishEditText(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init(context);
        }

        /**
         * Starting unfocusable leaves focus to the click listener and the handler messages.
         */
        private void init(Context context)
        {
            writer = new StringWriter();

            setFocusable(false);
            setFocusableInTouchMode(false);

            LinearLayout.LayoutParams notesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            setLayoutParams(notesLayoutParams);
            setGravity(Gravity.TOP);

            setHintTextColor(Color.parseColor("#c6cad2"));
            // The text color is set once here, from the edit type at creation time.
            if (mEditType == EDIT_TYPE_ACTIVITY) {
                setTextColor(Color.parseColor("#b5b8ba"));
            }else{
                setTextColor(Color.argb(255, 0, 0, 0));
            }
            setBackgroundColor(Color.argb(0, 0, 0, 0));

            // Stops the keyboard from opening on focus, so it opens only through showInputMethod.
            setHideSoftInputOnFocus(this);

            setOnClickListener(mEditTextOnClickListener);
            setOnFocusChangeListener(mEditTextOnFocusChangeListener);

            addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Changes that insert two or more characters, such as a paste, are
                    // test-written as CDATA into this text's writer inside a root and text
                    // element. Only an IllegalArgumentException triggers the rollback below.
                    Log.i("editpanel", "s=" + s + ",start=" + start + ",before=" + before);

                    if (null != mVCurrentFocusEditText)
                    {

                        // resetText marks the change made by the rollback's own setText, so that
                        // change is skipped once and the flag is cleared.
                        if (!resetText)
                        {
                            if (count >= 2)
                            {
                                try
                                {
                                    XmlPullParserFactory factory;
                                    factory = XmlPullParserFactory.newInstance();
                                    // xml序列化处理器
                                    XmlSerializer xmlSerializer = factory.newSerializer();
                                    xmlSerializer.setOutput(writer);
                                    xmlSerializer.startDocument("utf-8", true);
                                    // xml根部节点
                                    xmlSerializer.startTag(null, "root");
                                    xmlSerializer.attribute(null, "type", "" + mEditType);
                                    xmlSerializer.attribute(null, "version", "100");

                                    xmlSerializer.startTag(null, "text");

                                    xmlSerializer.cdsect(s.toString());
                                    xmlSerializer.endTag(null, "text");

                                    xmlSerializer.endDocument();
                                }
                                catch (IllegalArgumentException e)
                                {
                                    // Text the serializer rejects is taken back, or getData would
                                    // fail on it.
                                    resetText = true;
                                    setText(beforeText);
                                    e.printStackTrace();
                                }
                                catch (XmlPullParserException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            resetText = false;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // The previous text is kept only once some edit text has been clicked or
                    // focused, matching the check in onTextChanged.
                    if (mVCurrentFocusEditText != null)
                    {
                        beforeText = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Outside parsing, emptying a text passes this edit text to the removal check.
                    if (!mIsIniting && (s.toString().length()) == 0)
                    {
                        deleteEditTextIfNeed(GoPublishEditText.this);
                    }
                }
            });
        }


        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }

        /**
         * Picks a method name by API level: setShowSoftInputOnFocus from Jelly Bean, or
         * setSoftInputShownOnFocus on Ice Cream Sandwich. It then invokes that method by
         * reflection on EditText with false. Older levels, or a missing method, fall back to
         * TYPE_NULL input, and other failures are only logged.
         */
        @SuppressWarnings("rawtypes")
        private void setHideSoftInputOnFocus(EditText ed)
        {
            String methodName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                methodName = "setShowSoftInputOnFocus";
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                methodName = "setSoftInputShownOnFocus";
            }
            if (methodName == null)
            {
                ed.setInputType(InputType.TYPE_NULL);
            }
            else
            {
                Class cls = EditText.class;
                try
                {
                    Method setShowSoftInputOnFocus = cls.getMethod(methodName, new Class[] { Boolean.TYPE });
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(ed, new Object[] { Boolean.FALSE });
                }
                catch (NoSuchMethodException e)
                {
                    ed.setInputType(InputType.TYPE_NULL);
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getElementType()
        {
            return GoPublishElement.ELEMENT_TYPE_TEXT;
        }

        /**
         * Writes the whole text as one CDATA section inside a text element, the form parseContent
         * reads with nextText.
         */
        @Override
        public void xmlSerializerNotesData(XmlSerializer xmlSerializer) throws Exception
        {
            xmlSerializer.startTag(null, "text");
            xmlSerializer.cdsect(getText().toString());
            xmlSerializer.endTag(null, "text");
        }

    }

    /**
     * Lays out one day's children in a vertical column on a white background.
     */
    private class GoPublishDayPanel extends LinearLayout implements GoPublishElement
    {
        private int mDayNumber;

        /**
         * When addEditText is set, the day starts with one tall edit text carrying the day hint;
         * parseContent passes false and adds the children itself.
         */
        public GoPublishDayPanel(Context context, int dayNumber, boolean addEditText)
        {
            super(context);
            mDayNumber = dayNumber;
            init(context, dayNumber, addEditText);
        }

        private void init(Context context, int dayNumber, boolean addEditText)
        {
            LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(dayLayoutParams);
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(getResources().getColor(R.color.white));

            if (addEditText)
            {
                GoPublishEditText editView = new GoPublishEditText(context, mMinimumHeight);
                setEditTextHint(editView, dayNumber);
                addView(editView);
            }
        }

        public int getDayNumber()
        {
            return mDayNumber;
        }

        /**
         * Only a day whose single child is an edit text with blank text after trimming, such as "
         * ", counts as empty. Any day with several children, or with no children, counts as having
         * content.
         */
        public boolean hasContent()
        {
            boolean has = true;
            int childCount = getChildCount();
            if (childCount == 1)
            {
                GoPublishEditText editText = (GoPublishEditText) getChildAt(0);
                if (editText.getText().toString().trim().length() < 1)
                    has = false;
            }
            return has;
        }

        @Override
        public int getElementType()
        {
            return GoPublishElement.ELEMENT_TYPE_DAY;
        }

        /**
         * An empty day still writes its day element with its id, so parseContent counts it again.
         * The id is the number given at creation, not the day's position.
         */
        @Override
        public void xmlSerializerNotesData(XmlSerializer xmlSerializer) throws Exception
        {
            if (!hasContent())
            {
                xmlSerializer.startTag(null, "day");
                xmlSerializer.attribute(null, "id", "" + mDayNumber);
                xmlSerializer.endTag(null, "day");
            }
            else
            {
                xmlSerializer.startTag(null, "day");
                xmlSerializer.attribute(null, "id", "" + mDayNumber);
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++)
                {
                    GoPublishElement element = ((GoPublishElement) getChildAt(i));
                    element.xmlSerializerNotesData(xmlSerializer);
                }
                xmlSerializer.endTag(null, "day");
            }
        }
    }
}
