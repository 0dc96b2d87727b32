/*
 * Builds the library's list, text and choice controls through their attribute-set constructor on a
 * Robolectric activity, along with a general list adapter and two dialogs. Each test drives its
 * control directly, with scroll callbacks, clicks, measure passes and key events, and checks what
 * it shows or returns. Views that must lay out are set as the activity's content view, and the
 * main looper is idled before they are used.
 */
package com.syvitia.crm.common.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.dialog.IGGHintDialog;
import com.syvitia.crm.common.component.list.GeneralListAdapter;
import com.syvitia.crm.common.utils.TipDialog;
import com.syvitia.crm.model.faq.bean.FAQType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The CRM's list and form controls that no screen uses, each set up as a layout would (the XML constructor), and
 * its common list rows and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryControlsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own resumed activity and a
     * content view set in one test does not carry into the next.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void autoListViewLoadsMoreAtItsFooterAndShowsWhenAllIsLoaded() {
        AutoListView list = new AutoListView(activity, Robolectric.buildAttributeSet().build());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        AtomicBoolean loaded = new AtomicBoolean();
        list.setOnLoadListener(() -> loaded.set(true));
        activity.setContentView(list);
        // Idling lets the list lay out and attach its footer before the scroll state is reported;
        // the load listener is then expected to fire on the idle state while both rows are
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(loaded.get());

        // With setResultSize(2) matching the two rows, the loadFull view must be visible;
        // onRefreshComplete must then set the lastUpdate text with its fixed prefix.
        list.setResultSize(2);
        assertTrue(list.findViewById(R.id.loadFull).isShown());
        list.onRefreshComplete();
        assertTrue(((TextView) list.findViewById(R.id.lastUpdate)).getText().toString().startsWith("Last updated: "));
    }

    @Test
    public void chatTextViewLeavesTouchesToTheViewAroundIt() {
        FrameLayout bubble = new FrameLayout(activity);
        ChatTextView text = new ChatTextView(activity, Robolectric.buildAttributeSet().build());
        text.setText("Hello");
        bubble.addView(text);
        AtomicBoolean tapped = new AtomicBoolean();
        bubble.setOnClickListener(v -> tapped.set(true));
        activity.setContentView(bubble);
        shadowOf(Looper.getMainLooper()).idle();
        // Both events share one down time and the point (5, 5) inside the text, so together they
        // form one tap; the second idle runs the click that ACTION_UP posts, and the flag is set
        // only if the text view lets the touch reach the bubble.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapped.get());
    }

    @Test
    public void dynamicCheckBoxListKeepsTheCheckedBoxesInCheckOrder() {
        DynamicCheckBoxList boxes = new DynamicCheckBoxList(activity, Robolectric.buildAttributeSet().build());
        boxes.setCheckBoxs(Arrays.asList("Android", "iOS", "PC"));
        // Clicking child 2 and then child 0 must give the contents in click order, PC before
        // Android, not in child order; a second click on child 2 unchecks it and leaves only index
        // 0.
        boxes.getChildAt(2).performClick();
        boxes.getChildAt(0).performClick();
        assertEquals(Arrays.asList("PC", "Android"), boxes.getSelectedBoxContents());
        boxes.getChildAt(2).performClick();
        assertEquals(Arrays.asList(0), boxes.getSelectedBoxIndexs());
    }

    @Test
    public void dynamicGroupRadioHoldsOneChoice() {
        DynamicGroupRadio radio = new DynamicGroupRadio(activity, Robolectric.buildAttributeSet().build());
        // The second argument preselects item 1, "No"; the test then finds "Yes" by view id 0,
        // which it expects to be that button's position.
        radio.setRadioItems(Arrays.asList("Yes", "No"), 1);
        assertEquals("No", radio.getSelectedRadioButtonContent());
        RadioButton yes = radio.findViewById(0);
        yes.performClick();
        assertEquals(0, radio.getSelectedRadioButtonIndex());
        assertEquals("Yes", radio.getSelectedRadioButtonContent());
    }

    @Test
    public void selectViewWithNoContentsGivesNoValue() {
        SelectView select = new SelectView(activity, Robolectric.buildAttributeSet().build());
        // An empty list gives no selection, and getContent must return null for it.
        select.setContents(new ArrayList<String>());
        assertNull(select.getContent());
    }

    @Test
    public void generalListRowGrowsWhenReusedForALongerText() {
        // Gson builds two FAQType rows from JSON: "Short", and a name of 40 repeats of "long words
        // ", which wraps over many lines at a 300-pixel width.
        FAQType[] items = new Gson().fromJson("[{\"name\":\"Short\"},{\"name\":\"" + new String(new char[40]).replace("\0", "long words ")
                + "\"}]", FAQType[].class);
        GeneralListAdapter adapter = new GeneralListAdapter(activity, new ArrayList<GeneralListAdapter.TextContentItem>(Arrays.asList(items)));
        adapter.setLines(20);
        FrameLayout parent = new FrameLayout(activity);
        View row = null;
        // The view returned for position 0 is passed back as convertView for position 1, so one
        // row is reused. Each pass measures it at exactly 300 pixels and fires the text view's
        // pre-draw listeners by hand, since no real frame is drawn. The assertion then expects the
        // reused text's height to be WRAP_CONTENT after it takes the long name.
        for (int position = 0; position < 2; position++) {
            row = adapter.getView(position, row, parent);
            row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.findViewById(R.id.tv_info_text).getViewTreeObserver().dispatchOnPreDraw();
        }
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.tv_info_text).getLayoutParams().height);
    }

    @Test
    public void hintDialogFocusesItsShownFieldAndTakesBackWithoutACallback() {
        // Shows the FAQ search layout at horizontal middle with the fractions 0.8 and 0.5, the
        // flag true, et_search_text as the field and a null callback; the field must take focus
        // and the back key must still be consumed.
        new IGGHintDialog(activity, R.style.tip_dialog).show(R.layout.menu_activity_faq_search,
                IGGHintDialog.DialogPositions.HORIZONTAL_MIDDLE, 0.8, 0.5, true, R.id.et_search_text, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.et_search_text).isFocused());
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void tipDialogShownAgainShowsItsNewTexts() {
        // The same dialog is shown, dismissed and shown again; the title must show the second
        // call's text, so each show has to rebind its views.
        TipDialog tip = TipDialog.create(activity);
        tip.show("First", "One", "first.example");
        tip.dismiss();
        tip.show("Second", "Two", "second.example");
        assertEquals("Second", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
    }
}
