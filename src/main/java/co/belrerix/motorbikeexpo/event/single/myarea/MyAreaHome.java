/*
 * Hosts an event's three My Area tabs (partners, schedules and gallery), each a fragment in a
 * FragmentTabHost. onCreate reads the Event from the Intent, logs a screen-view metric, styles the
 * page, sets up the tab host, builds the tab indicators and opens the tab given by ID_TAB, which
 * defaults to 0. onTabChanged recolours the indicators so only the current one is highlighted. A
 * touch that ends outside a focused text field hides the keyboard.
 */
package co.belrerix.motorbikeexpo.event.single.myarea;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAreaHome extends BaseActivity implements TabHost.OnTabChangeListener {

    FragmentTabHost tabHost;
    Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myarea_home);

        // The Event must be present, because its id, name and colours are read right below.
        event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);

        try {
            ClientMetricTable clientMetricTable = new ClientMetricTable();
            clientMetricTable.insertClientMetric(this, "evento", "visualizzazione schermata", "MyArea", "1",
                    new JSONObject()
                            .put("event_id", event.getIdEvent())
                            .put("event_name", event.getName())
                            .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mappingWidgets(R.string.title_myarea, event.getPageIconColor(), event.getPageBackgroundColor(), null);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. R.id.realtabcontent is the container the tab fragments
        // are placed in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Registered before the tabs are added and switched, so those tab changes also go through
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);

        setTabs();

        // The index follows the order in setTabs: 0 is partners, 1 is schedules, 2 is gallery.
        switchTab(getIntent().getIntExtra(IntentName.ID_TAB, 0));

    }


    private void setTabs() {

        // The boolean adds a 1 pixel right margin, so the first and third indicators get one and
        // the middle one does not.
        addTab(getString(R.string.myarea_label_partners), getString(R.string.icon_circle_partners), MyAreaPartners.class, true);
        addTab(getString(R.string.myarea_label_schedules), getString(R.string.icon_circle_schedules), MyAreaSchedules.class, false);
        addTab(getString(R.string.myarea_label_gallery), getString(R.string.icon_gallery), ImageGridFragment.class, true);


    }

    private void addTab(String labelId, String iconId, Class<?> fragmentClass, boolean addBorder) {
        // The indicator is inflated against the tab widget but not attached, so its layout params
        // exist and can be cast to margin params on the next line.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, (ViewGroup) findViewById(android.R.id.tabs), false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams();
        // Every indicator gets a 1 pixel top margin.
        params.topMargin = 1;
        if (addBorder)
            params.rightMargin = 1;
        CustomTextView title = (CustomTextView) tabIndicator.findViewById(R.id.tab_indicator_title);
        title.setTextColor(getResources().getColor(R.color.tab_not_select));
        title.setText(labelId);
        LogoTextView icon = (LogoTextView) tabIndicator.findViewById(R.id.tab_indicator_logo);
        icon.setTextColor(getResources().getColor(R.color.tab_not_select));
        icon.setText(iconId);
        // The tab tag is "tab" plus the label text, so tags follow the language of the labels.
        // Indicators start in the not-selected colour, and onTabChanged applies the highlight.
        tabHost.addTab(tabHost.newTabSpec("tab" + labelId).setIndicator(tabIndicator), fragmentClass, null);
    }

    @Override
    public void onTabChanged(String tabId) {

        // Looks up the same tab host by id instead of using the field.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // Every indicator, the current one included, is reset to the not-selected colour first.
        // The highlight below is applied after this loop, so the order matters.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            CustomTextView tv = (CustomTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_title);
            tv.setTextColor(getResources().getColor(R.color.tab_not_select));
            LogoTextView icon = (LogoTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_logo);
            icon.setTextColor(getResources().getColor(R.color.tab_not_select));
            ImageView sep = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_indicator_separator);
            sep.setBackgroundColor(getResources().getColor(R.color.tab_not_select));
        }

        CustomTextView title = (CustomTextView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_title);
        // The selected title turns black, while its icon and separator take the My Area selected
        // colour.
        title.setTextColor(Color.BLACK);
        LogoTextView icon = (LogoTextView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_logo);
        icon.setTextColor(getResources().getColor(R.color.myarea_tabSelected));
        ImageView sep = (ImageView) tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_separator);
        sep.setBackgroundColor(getResources().getColor(R.color.myarea_tabSelected));

    }

    public void switchTab(int tab) {
        tabHost.setCurrentTab(tab);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Only a back press with the drawer closed finishes, using
        // the reverse slide.
        if (!mNav.isClosed()) {
            mNav.toggleRightDrawer();
        } else {
            finish();
            overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@Nullable MotionEvent event) {
        // Focus is read before dispatch, because handling the touch can move it.
        View v = this.getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // Hide the keyboard when a touch ends outside the focused EditText
        if (v instanceof EditText) {
            View w = this.getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates. For a view
            // at left 20 in its parent and 40 on screen, a touch at raw x 100 gives x = 80, which
            // is then checked against left 20 and right.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lifting outside those bounds hides the keyboard; touches inside leave
            // it open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MyAreaHome.this.getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        // The result of normal dispatch is returned unchanged, so the touch still reaches its
        // target.
        return ret;
    }

}
