/*
 * Base screen that wraps each subclass layout in a fixed frame: a back button, a title, a menu
 * container, a loading overlay and a content area. onCreate installs that frame through the
 * superclass setContentView. After that, the setContentView overloads here only replace the
 * children of the content area, so subclasses must call them after super.onCreate. Fragments shown
 * through addFragment replace that same content area. The back button, onBackPressed and
 * popBackStack each read the fragment back stack count to choose between popping and finishing.
 * Subclasses may supply a menu through createMenuView and getMenuIds, and its clicks arrive at
 * onMenuItemClick.
 */
package com.syvitia.crm.common.component.activity;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * Base activity for activity which has a title bar.the title layout contains 3 part, which are:
 * <ul>
 *     <li>BackButton</li>
 *     <li>Title</li>
 *     <li>Menu Container</li>
 * </ul>
 * you can change the content of title by set it.
 * you should call super.setContentView() in you OWN {@link #setContentView(android.view.View)} method to ensure no error.
 */
public class IGGTitleActivity extends IGGBaseActivity implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    private RelativeLayout backButton;
    private RelativeLayout menuContainer;
    private ImageView backIcon;
    private TextView titleView;
    private FrameLayout contentContainer;
    private RelativeLayout loadingView;

    private FragmentManager fragmentManager;
    private boolean popTwice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content view is set, because Android accepts window features only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because the overrides below fill fl_content,
        // which exists only once this layout is set.
        super.setContentView(R.layout.activity_faq_title);

        fragmentManager = getSupportFragmentManager();
        // Registered so that onBackStackChanged can finish the activity when the stack empties.
        fragmentManager.addOnBackStackChangedListener(this);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        menuContainer = (RelativeLayout) findViewById(R.id.rl_menu);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);
        loadingView = (RelativeLayout) findViewById(R.id.rl_content_loading);

        backButton.setOnClickListener(this);

        // On Lollipop and later, the back icon becomes a ripple over the back drawable:
        // back_bt_ripple_color while pressed, transparent otherwise. A failure while building it
        // is only printed and leaves the icon unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                backIcon.setImageDrawable(new RippleDrawable(new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                        },
                        new int[]{
                                getResources().getColor(R.color.back_bt_ripple_color),
                                Color.TRANSPARENT
                        }

                ), getResources().getDrawable(R.drawable.back), null));
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            backIcon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        }

        // The loading overlay starts hidden; showLoading and hideLoading toggle it later.
        hideLoading();
        // The menu hooks run inside super.onCreate, so subclass overrides execute before the rest
        // of the subclass's own onCreate body.
        setupMenu();
    }

    private void setupMenu() {
        View menu = createMenuView();
        // If there is no menu view, the container keeps what was inflated. Each listed id must
        // exist inside the menu view, or findViewById returns null and setting the listener
        // throws. Each click forwards the tapped view's id to onMenuItemClick.
        if (menu != null){
            menuContainer.removeAllViews();
            menuContainer.addView(menu);
            int[] menuIds = getMenuIds();
            if (menuIds != null && menuIds.length > 0){
                for (int i = 0; i < menuIds.length; i++) {
                    menu.findViewById(menuIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuItemClick(v.getId());
                        }
                    });
                }
            }
        }
    }

    protected void onMenuItemClick(int id){}

    /**
     * Create the menu item here.
     */
    protected View createMenuView(){
        return null;
    }

    /**
     * Ids of the views in the menu view that get a click listener.
     */
    protected int[] getMenuIds() {
        return null;
    }


    protected void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Change the menu to a new view.
     */
    public void changeMenu(View menuView){
        // Unlike setupMenu, this attaches no click listeners; a null view simply clears the menu.
        menuContainer.removeAllViews();
        if (menuView != null){
            menuContainer.addView(menuView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back){
            IGGLogUtils.printInfo("BackStack", "BackStackEntryCount:" + fragmentManager.getBackStackEntryCount());
            // Example: with two entries, one pop is requested, and with popTwice a second pop is
            // queued as well. With one or zero entries the activity finishes instead of popping
            // the last fragment.
            if (fragmentManager.getBackStackEntryCount() > 1){
                IGGLogUtils.printInfo("BackStack", "popBackStack");
                fragmentManager.popBackStack();
                if (popTwice){
                    IGGLogUtils.printInfo("BackStack", "isPopTwice");
                    fragmentManager.popBackStack();
                }
            } else {
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes when at most one entry remains; the pop requests below follow in every case,
        // twice when popTwice is set.
        if (fragmentManager.getBackStackEntryCount() <= 1){
            finish();
        }
        fragmentManager.popBackStack();
        if (popTwice){
            fragmentManager.popBackStack();
        }
    }

    /**
     * When true, a back-button tap with more than one entry, and every back-key press, request two
     * pops instead of one; popBackStack ignores it.
     */
    public void setPopTwice(boolean popTwice) {
        this.popTwice = popTwice;
    }

    /**
     * Pops exactly one entry, whatever popTwice says, and finishes when one or no entry remains.
     */
    public void popBackStack(){
        if (fragmentManager.getBackStackEntryCount() > 1){
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    public int getBackStackEntryCount(){
        return fragmentManager.getBackStackEntryCount();
    }

    public void setTitleText(CharSequence title){
        if (title != null){
            titleView.setText(title);
        }
    }

    public void setTitleRes(int titleRes){
        titleView.setText(titleRes);
    }

    public void hideTitle(){
        titleView.setVisibility(View.GONE);
    }

    public void showTitle(){
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResId){
        // The layout is inflated into the content area, so the title bar stays in place.
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResId, contentContainer);
    }

    @Override
    public void setContentView(View view){
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /**
     * Set view as it original LayoutParams.
     * WARNING: WHEN use this method, should insure the LayoutParams is not null.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    /**
     * Replace the content container with the given fragment.
     * @param fragment - the fragment to show
     * @param addToBackStack - whether add this fragment to backStack
     */
    public void addFragment(Fragment fragment, boolean addToBackStack){
        // Replaces whatever fragment sits in fl_content. With addToBackStack, the replacement is
        // recorded without a name, so a later pop restores the previous fragment.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_content, fragment);
        if (addToBackStack){
            ft.addToBackStack(null);
        }
        ft.commit();

        // commit only schedules the transaction, so this count is normally taken before the new
        // entry exists.
        IGGLogUtils.printInfo("BackStack", "BackStackEntryCount:" + fragmentManager.getBackStackEntryCount());
    }

    /**
     * The fragment is detached but not removed, and the change is not recorded on the back stack.
     */
    public void detachFragment(Fragment fragment){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.detach(fragment);
        ft.commit();
    }

    @Override
    public void onBackStackChanged() {
        // Any pop that empties the stack finishes the activity, including a double pop.
        if (fragmentManager.getBackStackEntryCount() == 0){
            finish();
        }
    }
}
