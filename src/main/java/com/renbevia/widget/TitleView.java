/*
 * Builds a fixed-height title bar laid out left to right as a home button, a title text that takes
 * the remaining width, then menu1, menu2 and menu buttons, with optional dividers, all styled from
 * attributes. The height comes from the view's own attribute or else the theme's windowTitleSize,
 * and construction throws when neither supplies one. All four buttons share one
 * TitleButtonClickListener built with this view and are fetched by id through findButton. Home and
 * menu start visible, menu1 and menu2 start gone.
 */
package com.renbevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.app.R;

public class TitleView extends LinearLayout {

    private TextView titleText = null;
    /**
     * Set by setOnClickListener and visible to the package; the bar itself is never registered
     * with it.
     */
    OnClickListener clickListener = null;
    
    private int buttonMinWidth = 0;
    private int titleHeight = 0;
    private int textColor = 0;
    private int buttonMarginHorizontal = 0;
    private int buttonMarginTop = 0;
    private int buttonMarginBottom = 0;
    /**
     * -1 means no divider resource, in which case addButton adds no dividers at all.
     */
    private int dividerResId = -1;
    private int dividerHeight = 0;
    private int dividerWidth = 0;
    
    /**
     * One listener instance, created with this view, is shared by all four buttons.
     */
    private OnClickListener buttonClickListener = new TitleButtonClickListener(this);
    
    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Calls the superclass directly because this class's setGravity only affects the title
        // text.
        super.setGravity(Gravity.CENTER_VERTICAL);
        
        float titleViewHeight = -1;
        int homeBackgroundRes = -1;
        int titleBackgroundRes = -1;
        int menuBackgroundRes = -1;
        int menu1BackgroundRes = -1;
        int menu2BackgroundRes = -1;
        int titleBackgroundResId = -1;
        String homeText = null;
        String titleText = null;
        String menuText = null;
        String menu1Text = null;
        String menu2Text = null;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleViewStyle, R.attr.titleViewStyle, 0);
        titleViewHeight = a.getDimension(2, -1);
        buttonMinWidth = (int) (a.getDimension(5, 0f) + 0.5f);
        buttonMarginHorizontal = (int) (a.getDimension(6, 0f) + 0.5f);
        // Evaluates to 0, so buttons get no top margin whatever the attributes say.
        buttonMarginTop = (int) (0 + 0.5f);
        buttonMarginBottom = (int) (a.getDimension(8, 0f) + 0.5f);
        textColor = a.getColor(0, -1);
        homeBackgroundRes = a.getResourceId(9, -1);
        titleBackgroundRes = a.getResourceId(11, -1);
        menuBackgroundRes = a.getResourceId(13, -1);
        menu1BackgroundRes = a.getResourceId(15, -1);
        menu2BackgroundRes = a.getResourceId(17, -1);
        titleBackgroundResId = a.getResourceId(1, -1);
        homeText = a.getString(10);
        titleText = a.getString(12);
        menuText = a.getString(14);
        menu1Text = a.getString(16);
        menu2Text = a.getString(18);
        dividerResId = a.getResourceId(3, -1);
        // Divider sizes are truncated, not rounded; a zero height is turned into match-parent
        // below.
        dividerHeight = (int) a.getDimension(19, 0);
        dividerWidth = (int) a.getDimension(20, 1);
        
        // 如果用户主动指定了title的高度，则使用用户的高度，否则通过style的“windowTitleSize”来获取
        if(-1f == titleViewHeight) {
            a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowTitleSize});
            // -1 again marks a missing value, which is checked just below.
            titleViewHeight = a.getDimension(0, -1f);
        }
        a.recycle();
        
        if(-1f == titleViewHeight) {
            throw new IllegalArgumentException("You must define the TitleView's height in your layout xml use "
                    + "'titleViewHeight' or in your theme by 'windowTitleSize'");
        } else {
            // Rounded to whole pixels, e.g. 48.6 gives 49 and 48.4 gives 48; the bar takes the
            // full parent width.
            titleHeight = (int) (titleViewHeight + 0.5f);
            setLayoutParams(new LayoutParams(-1, titleHeight));
        }
        
        // A height of -1 is MATCH_PARENT, so an unset divider height makes dividers span the bar's
        // height.
        dividerHeight = (0 == dividerHeight ? -1 : dividerHeight);
        if(-1 != titleBackgroundResId) {
            setBackgroundResource(titleBackgroundResId);
        }
        
        // 初始化home按钮
        addButton(context, R.id.titleView_home, homeBackgroundRes, homeText, true, true);

        // 初始化title View
        this.titleText = new TextView(context);
        // Zero width with weight 1 lets the title fill whatever width the buttons leave.
        LayoutParams paramTitle = new LayoutParams(0, -1);
        paramTitle.weight = 1;
        
        if(-1 != titleBackgroundRes) {
            this.titleText.setBackgroundResource(titleBackgroundRes);
        }
        if(!TextUtils.isEmpty(titleText)) {
            this.titleText.setText(titleText);
        }
        this.titleText.setTextAppearance(context,android.R.style.TextAppearance_Medium);
        this.titleText.setGravity(Gravity.CENTER_VERTICAL);
        this.titleText.setTextColor(textColor);
        this.titleText.setMaxLines(2);
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        addView(this.titleText, paramTitle);
        
        // 初始化其他Button
        addButton(context, R.id.titleView_menu1, menu1BackgroundRes, menu1Text, true, false);
        addButton(context, R.id.titleView_menu2, menu2BackgroundRes, menu2Text, true, false);
        addButton(context, R.id.titleView_menu, menuBackgroundRes, menuText, false, true);
    }
    
    /**
     * Adds a button wired to the shared listener and, when asked and a divider resource exists, a
     * divider right after it.
     */
    private void addButton(Context context, int viewId, int backgroundRes, String text, boolean addDivide, boolean visible) {
        Button button = null;
        
        button = createButton(context, viewId);
        if(-1 != backgroundRes) {
            button.setBackgroundResource(backgroundRes);
        }
        if(!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(buttonClickListener);
        button.setVisibility(visible ? VISIBLE : GONE);
        addView(button);
        
        if(addDivide && -1 != dividerResId) {
            // A divider follows its button's visibility, except the one after menu2, which stays
            // visible even though menu2 starts gone.
            addView(createDivider(context, R.id.titleView_menu2 == viewId ? true : visible));
        }
    }
    
    private Button createButton(Context context, int id) {
        Button button = new Button(context);
        LayoutParams buttonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        button.setTextAppearance(context, android.R.style.TextAppearance_Small);
        button.setTextColor(textColor);
        buttonParam.setMargins(buttonMarginHorizontal, buttonMarginTop, buttonMarginHorizontal, buttonMarginBottom);
        // Without a set minimum width a button is at least 1.1 times the bar height, e.g. 48 px
        // gives 52.8 + 0.5, truncated to 53.
        button.setMinWidth((int) (0 == buttonMinWidth ? (titleHeight * 1.1f + 0.5f) : buttonMinWidth));
        button.setId(id);
        button.setLayoutParams(buttonParam);
        
        return button;
    }
    
    private View createDivider(Context context, boolean enable) {
        View divider = new View(context);

        divider.setBackgroundResource(dividerResId);
        // Uses the width attribute, default 1, and the height fixed in the constructor.
        divider.setLayoutParams(new LayoutParams(dividerWidth, dividerHeight));
        divider.setVisibility(enable ? VISIBLE : GONE);
        
        return divider;
    }
    
    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }
    
    public void setTitleText(int titleId) {
        titleText.setText(titleId);
    }

    /**
     * This sets gravity on the title text only; the bar keeps CENTER_VERTICAL. The layout's
     * gravity attribute arrives from the super constructor before the title exists and is ignored.
     */
    @Override
    public void setGravity(int gravity) {
        if (null != this.titleText) {
            this.titleText.setGravity(gravity);
        }
    }
    
    /**
     * Same effect as setGravity, usable once construction has finished.
     */
    public void setTitleGravity(int gravity) {
        this.titleText.setGravity(gravity);
    }
    
    public TextView getTitle(){
    	return titleText;
    }
    
    public void setTitleMaxLines(int maxLines){
    	titleText.setMaxLines(maxLines);
    }

    /**
     * Alias of findButton.
     */
    public Button getButton(TitleButtonType type) {
        return findButton(type);
    }
    
    public Button findButton(TitleButtonType type) {
        Button button = null;
        
        // Each case looks up an id assigned in the constructor; buttons set GONE are still
        // returned, so callers can show them with setVisibility. A type without a case yields
        // null.
        switch (type) {
        case HOME:
            button = (Button) findViewById(R.id.titleView_home);
            break;
        case MENU:
            button = (Button) findViewById(R.id.titleView_menu);
            break;
        case MENU_1:
            button = (Button) findViewById(R.id.titleView_menu1);
            break;
        case MENU_2:
            button = (Button) findViewById(R.id.titleView_menu2);
            break;

        default:
            break;
        }
        
        return button;
        
    }
    
    /**
     * Stores the listener instead of passing it to the superclass, so a tap on the bar itself
     * never calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
