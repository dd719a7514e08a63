/*
 * Shows a horizontally scrolling row of text tabs bound to a ViewPager whose adapter must
 * implement TabViewAdapter. setViewPager takes the pager's page-change listener slot and builds
 * one TextView per page from the adapter's titles, with optional divider views between them, all
 * inside a single horizontal container. Highlighting runs through selectTab from three places: the
 * pager's onPageSelected, setSelect, and the first onLayout after a rebuild. selectTab resets the
 * previous tab, highlights the new one, scrolls to centre it and reports onPageSelected to an
 * optional outside listener. A tab click only moves the pager, and the highlight follows through
 * that callback.
 */
package com.renbevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.app.R;

public class ScrollableTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private int padding = 0;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private int tabHorizontalPadding = 0;
    private int indicatorWidth = 1;
    private int indicatorHeight = 0;
    
    /**
     * Zero means no dividers are built, and tab views are then consecutive children of
     * tabContainer.
     */
    private int indicatorResId = 0;
    private int selectedTextColor = 0;
    private int normalTextColor = 0;
    private int selectedBackground = 0;
    private int normalBackground = 0;
    private int tabBackgroundResId = 0;
    private int dividerWidth = 0;
    private int dividerHeight = 0;
    private int textSize = 0;
    
    private IndicatorPosition indicatorPosition = IndicatorPosition.BOTTOM;
    
    private LinearLayout rootLayout = null;
    private LinearLayout tabContainer = null;
    private View indicatorView = null;
    
    private ViewPager viewPager = null;
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    
    /**
     * Index of the highlighted tab; selectTab resets this tab before highlighting the next, so it
     * must name an existing tab view.
     */
    private int currentPosition = 0;
    /** populateTabs 之后待 onLayout 选中的位置;-1 为没有 */
    private int pendingPosition = -1;
    
    public ScrollableTabView(Context context) {
        this(context, null);
    }
    
    public ScrollableTabView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ScrollableTabViewStyle1);
    }

    /**
     * Reads the styled attributes, with defaults taken from resources. Most dimensions are rounded
     * to whole pixels by adding 0.5 before truncating, so 14.6 px becomes 15 and 14.4 px becomes
     * 14; the indicator size is truncated without rounding.
     */
    public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        int defText = res.getColor(R.color.color_black);
        int defDescText = res.getColor(R.color.color_gray);
        float defTextSize = res.getDimension(R.dimen.dp1);
        float defPadding = res.getDimension(R.dimen.dp1);
        int transparent = res.getColor(R.color.transparent);
        int theme = 0;
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollableTabViewStyle1, defStyle, theme);
        selectedTextColor = a.getColor(11, defText);
        normalTextColor = a.getColor(12, defDescText);
        tabBackgroundResId = a.getResourceId(13, -1);
        dividerWidth = (int) (a.getDimension(14, 4) + 0.5f);
        dividerHeight = (int) (a.getDimension(15, 4) + 0.5f);
        selectedBackground = a.getResourceId(17, transparent);
        normalBackground = a.getResourceId(18, transparent);
        paddingLeft = (int) (a.getDimension(5, 1f) + 0.5f);
        paddingTop = (int) (a.getDimension(4, defTextSize) + 0.5f);
        paddingRight = (int) (a.getDimension(6, 1f) + 0.5f);
        paddingBottom = (int) (a.getDimension(7, defPadding) + 0.5f);
        padding = (int) (a.getDimension(3, 0) + 0.5f);
        textSize = (int) (a.getDimension(0, 15) + 0.5f);
        tabHorizontalPadding = (int) (a.getDimension(8, 20f) + 0.5f);
        indicatorWidth = (int) a.getDimension(9, 1f);
        indicatorHeight = (int) a.getDimension(10, -1);
        indicatorResId = a.getResourceId(2, 0);
        
        int rootViewBackground = a.getResourceId(1, R.color.white);
        a.recycle();

        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
                
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(-1, -2);
        rootLayout.setLayoutParams(rootParam);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        tabContainer = new LinearLayout(context);
        LinearLayout.LayoutParams tabContainerParam = new LinearLayout.LayoutParams(-1, -1);
        // A non-zero padding attribute replaces all four side paddings, so padding 8 gives 8 on
        // every side whatever the single-side values were.
        if(0 != this.padding) {
            paddingLeft = paddingTop = paddingRight = paddingBottom = this.padding;
        }

        tabContainer.setLayoutParams(tabContainerParam);
        tabContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        tabContainer.setGravity(Gravity.CENTER);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);

        tabContainer.setBackgroundResource(rootViewBackground);
        // A HorizontalScrollView holds one direct child, so every tab and divider goes into
        // tabContainer.
        addView(tabContainer);
    }
    
    /**
     * Builds a tab in the normal colours, with a fixed id that selectTab looks up and a tag
     * holding its position that onClick reads back.
     */
    private View createTabView(int position, String text) {
        TextView tabView = new TextView(getContext());
        tabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tabView.setId(0x45781);
    	tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, 0);
        tabView.setBackgroundResource(normalBackground);
        tabView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        tabView.setText(text);
        tabView.setTag(position);
        tabView.setOnClickListener(this);
        tabView.setTextColor(normalTextColor);
        
        return tabView;
    }
    
    /**
     * Returns null when no indicator resource is set; populateTabs only calls it when one is.
     */
    private View createDivider() {
    	View divider = null;
    	if(0 == indicatorResId) {
    		// do nothing
    	} else {
    		divider = new View(getContext());
    		// These params are replaced by the LinearLayout params that populateTabs passes to
    		// addView.
    		divider.setLayoutParams(new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight));
            divider.setBackgroundResource(indicatorResId);
    	}
        return divider;
    }
    
    /**
     * Rebuilds the tabs from the adapter. For three pages with an indicator the children are tab0,
     * divider, tab1, divider, tab2, which is the layout getTabView relies on.
     */
    private void populateTabs(int position) {
    	if(!(viewPager.getAdapter() instanceof TabViewAdapter)) {
    		throw new IllegalArgumentException(viewPager.getClass().getSimpleName() + " must implements TabViewAdapter!");
    	}

    	// With no pages the old tabs, currentPosition and pendingPosition are left as they were.
    	if(0 == viewPager.getAdapter().getCount()){
    		return;
    	}
    	
    	TabViewAdapter adapter = (TabViewAdapter) viewPager.getAdapter();
    	tabContainer.removeAllViews();
        for(int i = 0; i < viewPager.getAdapter().getCount(); i++) {
        	View tabView = null;
            // A divider precedes every tab except the first, so dividers never appear at either
            // end.
            if(0 != i && 0 != indicatorResId) {
            	LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                indicatorParam.gravity = Gravity.TOP;
                tabContainer.addView(createDivider(), indicatorParam);
            }
            
            tabView = createTabView(i, adapter.getTabTitle(i));
            tabView.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, 0);
            tabContainer.addView(tabView);
        }
        
        // No highlight is applied here. It is applied when onLayout runs after this requestLayout,
        // once the tab positions are known, whether or not the size or position changed.
        currentPosition = position;
        pendingPosition = position;
        requestLayout();
    }
    
    // With dividers, tabs and dividers alternate, so tab views sit at even indices.
    private View getTabView(int index) {
    	if(0 == indicatorResId) {
    		return tabContainer.getChildAt(index);
    	} else {
    		return tabContainer.getChildAt(index * 2);
    	}
    }
    
	/**
	 * Moves the highlight from currentPosition to position and centres the new tab; both indices
	 * must name existing tabs, since the looked-up views are cast and used directly.
	 */
	private void selectTab(int position) {
		// 先把上一个选中Tab的背景复位
        TextView prevTab = (TextView) getTabView(currentPosition).findViewById(0x45781);
        prevTab.setTextColor(normalTextColor);
        prevTab.setBackgroundResource(normalBackground);
        
        View tabView = getTabView(position);
        TextView textView = (TextView) tabView.findViewById(0x45781);
        textView.setTextColor(selectedTextColor);
        textView.setBackgroundResource(selectedBackground);
        
    	// Measured width and left are only meaningful after layout, which is why a rebuild defers
    	// selection to onLayout.
    	int tabWidth = tabView.getMeasuredWidth();
    	int tabLeft = tabView.getLeft();
        // Centres the tab: with tabLeft 300, width 120 and a 400 px wide view, 300 + 60 - 200
        // gives 160. smoothScrollTo clamps to the scrollable range, so negative values for the
        // first tabs settle at 0.
        int newScrollX = tabLeft + tabWidth / 2 - getWidth() / 2;
        smoothScrollTo(newScrollX, getScrollY());
        // Updated only after the reset above, so the next call resets this tab.
        currentPosition = position;
        
        // The outside listener hears this for setSelect and layout-driven reselection too, not
        // only for pager page changes.
        if(null != pageChangeListener) {
            pageChangeListener.onPageSelected(position);
        }
        
        invalidate();
    }
    
    /**
     * Re-selects the current tab after a layout change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Only layout passes that change size or position, or the first one after populateTabs,
        // select the tab again.
        if((!changed && -1 == pendingPosition) || null == viewPager || 0 == viewPager.getAdapter().getCount()) {
        	return;
        }
        
        // Cleared before selecting, so later layouts with unchanged bounds skip reselection until
        // the next populateTabs.
        pendingPosition = -1;
        selectTab(currentPosition);
    }
    
    @Override
    public void onClick(View v) {
        // Tabs are the only TextViews with this listener; the tag set in createTabView gives the
        // page index.
        if(v instanceof TextView) {
            int selectedPos = 0;
            selectedPos = (Integer) v.getTag();
            TextView clickedView = (TextView) v;
            
            // Tapping the current page does nothing. Otherwise the colour changes at once, and
            // setCurrentItem leads to onPageSelected, where selectTab applies the full highlight
            // and background.
            if(viewPager.getCurrentItem() != selectedPos) {
                clickedView.setTextColor(selectedTextColor);
                viewPager.setCurrentItem(selectedPos);
            }
        }
    }
       
    /**
     * Once setViewPager runs, pager callbacks reach only this view, so these pass them on to the
     * listener given to setOnPageChangeListener.
     */
    @Override
	public final void onPageScrollStateChanged(int state) {
		if(null != pageChangeListener) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
    
	/**
	 * Forwarded unchanged; the tab strip follows completed selections, not scroll offsets.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(null != pageChangeListener) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}
	
	/**
	 * Highlights the tab for the newly selected page; selectTab forwards the event to the outside
	 * listener.
	 */
	@Override
	public final void onPageSelected(int position) {
		selectTab(position);
	}
	
    /**
     * Reuses currentPosition, so rebinding keeps the tab that was selected.
     */
    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager,currentPosition);
    }
    
    public void setViewPager(ViewPager viewPager, int position) {        
        this.viewPager = viewPager;
        // Replaces whatever page-change listener the pager held; outside code should register
        // through this class's setOnPageChangeListener instead.
        this.viewPager.setOnPageChangeListener(this);
        
        if(null == viewPager.getAdapter()) {
            throw new IllegalArgumentException(viewPager.getClass().getSimpleName() + " must setAdapter() first.");
        }
        
        // Throws IllegalArgumentException if the adapter does not implement TabViewAdapter.
        populateTabs(position);
    }
    
    /**
     * @param position 第{@link position+1}个tab页需要选中
     */
    public void setSelect(int position){
    	// Ignored before setViewPager or for a position at or past the page count. It moves only
    	// the highlight and scroll; the pager stays on its page.
    	if(null == viewPager || null == viewPager.getAdapter() || position >= viewPager.getAdapter().getCount()) {
    		return;
    	}
    	selectTab(position);
    }
    
    /**
     * The listener gets the forwarded pager callbacks plus onPageSelected from every selectTab
     * call.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
