/*
 * Hosts three business card tabs (own cards, received, sent) in a fragment tab host, each with a
 * custom indicator view. onCreate sets up the host, registers this activity as the tab-change
 * listener and adds the tabs. It then selects the tab saved in the instance state or, on a fresh
 * start, the one named by the intent extra, with 0 as the default. Every tab change recolours all
 * indicators so only the current one looks selected. Back closes an open drawer first and
 * otherwise goes to the home activity, and touch dispatch hides the keyboard when a tap ends
 * outside a focused text field.
 */
package co.belrerix.lib.businesscard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.LibApplication;
import co.belrerix.lib.R;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

public class BCardHome extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Set up in onCreate and read by switchTab, onSaveInstanceState and the touch handler, so
     * those rely on onCreate having run.
     */
    FragmentTabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcard_home);
        mappingWidgets(R.string.title_business_card, "#FF666666", "#FFFFFF", null);

        //set the tabs
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab; each tab's fragment is placed into the realtabcontent
        // container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The listener is registered before the tabs are added, so the first tab gets the selected
        // colours as soon as the host makes it current.
        tabHost.setOnTabChangedListener(this);
        setTabs();

        //set the first tab
        if(savedInstanceState != null){
            // Restoring the saved index keeps the user on the tab they left when the activity is
            // recreated; the key matches the one written in onSaveInstanceState.
            switchTab(savedInstanceState.getInt("tab",0));
        }else {
            switchTab(getIntent().getIntExtra(IntentName.ID_TAB, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("tab", tabHost.getCurrentTab());
    }

    private void setTabs(){
        //add the tabs
        addTab(getString(R.string.bcard_label_my),getString(R.string.icon_circle_my), BCardMy.class, true);
        addTab(getString(R.string.bcard_label_received),getString(R.string.icon_circle_received), BCardReceived.class, true);
        addTab(getString(R.string.bcard_label_sended),getString(R.string.icon_circle_sent), BCardSent.class, false);
    }

    /**
     * Inflates one indicator, styles it as unselected, and adds a tab whose fragment class is c.
     * labelId is the display text and also forms the tab tag "tab" plus label, so two tabs with
     * the same label would share a tag.
     */
    private void addTab(String labelId,String icon, Class<?> c, boolean addBorder){
        //set the indicator for the tabs
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, (ViewGroup)findViewById(android.R.id.tabs), false);
        //set the top margin
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)tabIndicator.getLayoutParams();
        // Leaves a one-pixel gap above every tab and, when addBorder is set, one to its right.
        params.topMargin=1;
        if (addBorder)
            params.rightMargin=1;
        //set the title
        CustomTextView title = (CustomTextView) tabIndicator.findViewById(R.id.tab_indicator_title);
        title.setTextColor(getResources().getColor(R.color.tab_not_select));
        title.setText(labelId);
        //set the icon
        LogoTextView icon2= (LogoTextView)tabIndicator.findViewById(R.id.tab_indicator_logo);
        icon2.setTextColor(getResources().getColor(R.color.tab_not_select));
        icon2.setText(icon);
        //add the new tab with the custom indicator
        tabHost.addTab(tabHost.newTabSpec("tab"+labelId).setIndicator(tabIndicator), c, null);
    }

    @Override
    public void onTabChanged(String tabId) {
        //set tab selected
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The first pass resets title, icon and separator of every tab to the unselected colour,
        // which clears the previous selection without tracking which tab it was.
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
            CustomTextView tv = (CustomTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_title);
            tv.setTextColor(getResources().getColor(R.color.tab_not_select));
            LogoTextView icon = (LogoTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_logo);
            icon.setTextColor(getResources().getColor(R.color.tab_not_select));
            ImageView sep = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_separator);
            sep.setBackgroundColor(getResources().getColor(R.color.tab_not_select));
        }
        // Then only the current tab is highlighted: black title, and icon and separator in the
        // selected colour.
        CustomTextView tv=  (CustomTextView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_title);
        tv.setTextColor(Color.BLACK);
        LogoTextView icon= (LogoTextView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_logo);
        icon.setTextColor(getResources().getColor(R.color.bcard_tabSelected));
        ImageView sep = (ImageView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_separator);
        sep.setBackgroundColor(getResources().getColor(R.color.bcard_tabSelected));
    }

    public void switchTab(int tab){
        // The index is zero-based in the order set by setTabs; the host calls onTabChanged only
        // when the index differs from the current tab.
        tabHost.setCurrentTab(tab);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, the left one taking priority if both report shown; back
        // leaves the screen only when the drawer is closed.
        if (!mNav.isClosed()){
            if (mNav.getLeftBehindView().isShown()){
                mNav.toggleLeftDrawer();
            } else if (mNav.getRightBehindView().isShown()) {
                mNav.toggleRightDrawer();
            }    } else {
            // Finishes this activity and explicitly starts the home activity given by
            // LibApplication, with a slide animation, instead of returning to whatever was below.
            finish();
            //returns to the home
            Intent intent = new Intent(this, LibApplication.getHome());
            startActivity(intent);
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch because the touch itself may move it; the keyboard logic
        // applies only when a text field held focus at the start.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null) return ret;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates so it can
            // be compared with its edges. Example: a view at screen x 100 with left 20, touched at
            // raw x 90, gives 90 + 20 - 100 = 10, which is below 20, so the tap is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Only the end of a gesture outside the field counts, so taps inside the field keep
            // the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                // Moving focus to the tab host takes it off the text field.
                tabHost.requestFocus();
            }
        }
        return ret;
    }
}
