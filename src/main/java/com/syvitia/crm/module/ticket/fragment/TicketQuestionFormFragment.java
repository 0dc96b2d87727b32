/*
 * Drives a support-ticket form in which the user picks a top-level category and then a
 * sub-category from two spinners, sees that sub-category's related FAQ entries and dynamic form
 * fields, and submits a ticket. Category lists come from the ticket API; choosing a primary item
 * loads its children, and choosing a child loads its CategoryInfo, which is kept in categoryInfo
 * for the submit button. API callbacks send UI work back through runOnUiThread. Submission checks
 * the contact fields during the click, then builds the request, the device and game JSON and the
 * attachments on a worker thread before posting them. All picture fields share one listener that
 * records which picker was tapped, so photos returned by the selector land in that picker.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.list.GeneralListAdapter;
import com.syvitia.crm.common.component.list.SimpleGeneralListAdapter;
import com.syvitia.crm.common.component.view.BottomLineEditText;
import com.syvitia.crm.common.component.view.ListViewInScrollView;
import com.syvitia.crm.common.component.view.PicturePickView;
import com.syvitia.crm.common.utils.ChatTextUtils;
import com.syvitia.crm.common.utils.DensityUtils;
import com.syvitia.crm.common.utils.IGGDeviceUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.common.utils.KeywordHighlighter;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.crm.ext.tap.TapEventReporter;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.model.ticket.api.TicketApi;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.PlayerInfo;
import com.syvitia.crm.model.ticket.callback.CategoryInfoCallback;
import com.syvitia.crm.model.ticket.callback.CategoryListCallback;
import com.syvitia.crm.model.ticket.callback.CommitRepliesCallback;
import com.syvitia.crm.module.Constant.IGGCRMGotoQuestionWayTypes;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.crm.module.ticket.Constant;
import com.syvitia.crm.module.ticket.adapter.CategoryAdapter;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormPicturePicker;
import com.syvitia.crm.module.ticket.dynamicform.FormSubmitHelper;
import com.syvitia.crm.module.ticket.dynamicform.FormViewFactory;
import com.syvitia.sdk.error.IGGException;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the submit button and the 'more' link, the item-click listener
 * for the FAQ list, and the selection listener for both spinners.
 */
public class TicketQuestionFormFragment extends IGGBaseMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "FAQQuestionActivity";
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult opens the photo
     * selector only for this code when the permission is granted.
     */
    private static final int REQUEST_PERMISSION_CODE = 10001;

    /**
     * Argument key holding a primary category key; selectCategoryFromArguments preselects the
     * spinner entry whose key matches it.
     */
    public static final String ARG_SELECT_CATEGORY_NAME = "select_category_name";
    public static final String ARG_IS_WAY_2 = "is_way_2";

    /**
     * Kept across view re-creation so that onCreateView hands back the same inflated tree, with
     * its spinner and form state intact.
     */
    private View rootView = null;
    private View problemSelectView;

    private Spinner primaryTypeSpinner, subTypeSpinner;
    private LinearLayout primaryTypeLayout, subTypeLayout, emailLayout, iggIdLayout, dynamicFormLayout;
    private ListViewInScrollView faqListView;
    private TextView faqMoreView, problemHelpTip, completeInfoTip;
    private BottomLineEditText emailEdit, iggIdEdit;
    private PicturePickView picturePickView;
    private Button submitButton;

    /**
     * Backing lists for the two spinner adapters. The code treats spinner position 0 as the
     * prompt, so position p maps to list index p - 1.
     */
    private List<Category> categories, subCategories;

    private CategoryAdapter primaryAdapter, subAdapter;
    private SimpleGeneralListAdapter faqAdapter;
    private List<GeneralListAdapter.TextContentItem> relatedFaqList;

    private boolean isLoaded = false;

    private IGGContainerActivity.FragmentNavigator containerNavigator;

    /**
     * Shared by every picture field and created in initLists.
     */
    private PicturePickView.PicItemClickListener picturePickListener;

    /**
     * 相关问题的ID
     */
    private int[] faqIds;
    /**
     * Last non-null CategoryInfo fetched for a sub-category. The submit button passes it to
     * submitCategoryForm, whose worker stops early when it is still null.
     */
    private CategoryInfo categoryInfo;

    public TicketQuestionFormFragment() {
        // The shared navigator gives this fragment its link to the container: loading dialogs,
        // question-way mode, server id and navigation.
        containerNavigator = IGGContainerActivity.FragmentNavigator.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists and the picture listener are created here, before onCreateView, because
        // bindViews hands relatedFaqList and the category lists to adapters.
        initLists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IGGLogUtils.printInfo("onCreateView");

        // Returning the cached root keeps the already bound spinners, adapters and dynamic form
        // when the fragment's view is re-created.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_faq_question_form, container, false);
        bindViews(rootView);
        // Primary categories are fetched only while the list is empty; a list that is already
        // filled just switches the spinners to their ready state.
        if (categories.size() == 0) {
            // The callback is posted through runOnUiThread after both success and failure, so the
            // spinner always leaves its loading state.
            loadPrimaryCategories(new Runnable() {
                @Override
                public void run() {
                    if (primaryAdapter.getCount() > 1) {
                        primaryAdapter.notifyDataSetChanged();
                    }
                    // Runs only after the list is in place, so the preselection index points at a
                    // loaded entry.
                    selectCategoryFromArguments();
                    showTypesReady();
                }
            });
        }
        else {
            showTypesReady();
        }

        return rootView;
    }

    /**
     * Preselects the primary category whose key equals the argument. Example: with categories [A,
     * B] and an argument equal to B's key, i = 1 gives selection 2, past the prompt at 0. Outside
     * question way 2 the spinner is then disabled. This happens whenever the argument is non-empty
     * and the list is not empty, even if no key matched and the prompt stays selected.
     */
    private void selectCategoryFromArguments() {
        Bundle args = getArguments();
        String selectCategoryName = args.getString(ARG_SELECT_CATEGORY_NAME);
        boolean isWay2 = containerNavigator.getGotoQuestionWay(this) == IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2;
        int primaryCount = categories.size();
        if (!TextUtils.isEmpty(selectCategoryName) && primaryCount > 0) {
            for (int i = 0; i < primaryCount; i++) {
                if(selectCategoryName.equals(categories.get(i).getKey()) ) {
                    // Each match is applied in turn, so with duplicate keys the last match wins.
                    primaryTypeSpinner.setSelection(i + 1);
                }
            }
            if (!isWay2) {
                primaryTypeSpinner.setEnabled(false);   // 防止用户改变选中项
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code opens the selector. Any other outcome, including a
        // denial or an empty result, shows a toast that carries the request code.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoSelector();
        }
        else {
            IGGToast.sharedInstance(getTitleActivity()).show("Error:" + REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Entry point for picture fields. If the storage write permission is missing it asks for it,
     * and onRequestPermissionsResult continues the flow; if the permission is already held, the
     * selector opens at once.
     */
    public void selectPicFromLocal() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }
        else {
            openPhotoSelector();
        }
    }

    private void openPhotoSelector() {
        Intent intent = new Intent(getTitleActivity(), PhotoSelectorActivity.class);
        // Request code 0 is the one onActivityResult checks before taking the chosen photos.
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the FAQ divider, tip and list. The 'more' link appears only when faqCount exceeds the
     * two entries the list shows. Example: 5 ids show two entries plus the link; 2 ids show no
     * link.
     */
    private void showRelatedFaqArea(final int faqCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                problemSelectView.setVisibility(View.VISIBLE);
                problemHelpTip.setVisibility(View.VISIBLE);
                faqListView.setVisibility(View.VISIBLE);

                if (faqCount > 2) {
                    faqMoreView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideRelatedFaqArea() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                problemSelectView.setVisibility(View.GONE);
                problemHelpTip.setVisibility(View.GONE);
                faqListView.setVisibility(View.GONE);
                faqMoreView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches up to two FAQ entries for the category, but only in question way 2 with a non-empty
     * id array. The full array is kept in faqIds so the 'more' link can open every id. Each fetch
     * adds its entry on the UI thread, and the adapter is refreshed once the list reaches the
     * number of entries requested.
     */
    private void loadRelatedFaqs(CategoryInfo categoryInfo) {
        final int[] faqIds = categoryInfo.getFaqIds();
        this.faqIds = faqIds;
        // cleared on the UI thread, before the fetches below add to it there
        runOnUiThread(this::resetRelatedFaqList);
        Log.i(TAG, "initRelatedFAQList faqContents.clear();");
        boolean isWay2 = containerNavigator.getGotoQuestionWay(this) == IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2;

        // A null or empty id array hides the area even in way 2.
        if (isWay2 && faqIds != null && faqIds.length != 0) {
            final int maxLength = 2;
            // length = min(count, 2). Example: 3 ids give 2 fetches, while 1 id gives 1.
            int length = faqIds.length < maxLength ? faqIds.length : maxLength;
            showRelatedFaqArea(faqIds.length);
            for (int i = 0; i < length; ++i) {
                loadFaqContent(faqIds[i], length, new Runnable() {
                    @Override
                    public void run() {
                        faqAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        else {
            hideRelatedFaqArea();
        }
    }


    /**
     * Hides the FAQ area, empties the list and notifies the adapter so that no stale rows remain.
     * Both callers run it on the UI thread.
     */
    private void resetRelatedFaqList() {
        hideRelatedFaqArea();
        relatedFaqList.clear();
        Log.i(TAG, "resetRelatedFAQList faqContents.clear();");
        faqAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the contact fields and the dynamic form for the category. When there are form
     * fields, one UI task resets the area and decides which contact fields to show, and then one
     * task per item builds its view through FormViewFactory and appends it; the tasks are posted
     * in list order. Without form fields, the whole area is cleared and hidden.
     */
    private void loadFormFields(CategoryInfo ci) {
        final List<FormItem> formItems = ci.getFormFields();
        if (formItems != null && formItems.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeInfoTip.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    iggIdLayout.setVisibility(View.GONE);
                    // Old views are removed first so that switching categories never stacks two
                    // forms.
                    dynamicFormLayout.removeAllViews();
                    completeInfoTip.setVisibility(View.VISIBLE);
                    String cacheEmail = getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                            .getString(Constant.CACHE_EMAIL, null);
                    String cacheIGGId = getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                            .getString(Constant.CACHE_IGGID, null);
                    // Contact fields matter only when there is no access key. A cached value is
                    // written into its hidden field, so submitCategoryForm can still read it from
                    // the edit text; a missing value leaves the field visible for input.
                    if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey())) {
                        if (TextUtils.isEmpty(cacheEmail)) {
                            emailLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            emailLayout.setVisibility(View.GONE);
                            emailEdit.setText(cacheEmail);
                        }
                        if (TextUtils.isEmpty(cacheIGGId)) {
                            iggIdLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            iggIdLayout.setVisibility(View.GONE);
                            iggIdEdit.setText(cacheIGGId);
                        }
                    }
                    else {
                        emailLayout.setVisibility(View.GONE);
                        iggIdLayout.setVisibility(View.GONE);
                    }
                }
            });
            for (final FormItem formItem : formItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View formView = FormViewFactory.getInstance().createView(getTitleActivity(), formItem);
                        // A null view means the factory built nothing for this item, and the item
                        // is skipped.
                        if (formView != null) {
                            // Picture fields get the shared listener, so a tap records that picker
                            // as the target for the returned photos.
                            if (formView instanceof DynamicFormPicturePicker) {
                                ((PicturePickView) formView).setOnPicItemClickListener(picturePickListener);
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.topMargin = DensityUtils.dpToPx(20);
                            dynamicFormLayout.addView(formView, params);
                        }
                    }
                });
            }
        }
        else {
            // 此次请求暂时没有表单
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeInfoTip.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    iggIdLayout.setVisibility(View.GONE);
                    dynamicFormLayout.removeAllViews();
                }
            });
        }
    }

    private void initLists() {
        categories = new ArrayList<>();
        subCategories = new ArrayList<>();

        // Changed only on the UI thread, where the adapter reads it and FAQ results are added.
        relatedFaqList = Collections.synchronizedList(new ArrayList<GeneralListAdapter.TextContentItem>());

        // Stores the tapped picker in picturePickView before requesting photos; onActivityResult
        // then writes the results into that picker.
        picturePickListener = new PicturePickView.PicItemClickListener() {
            @Override
            public void onPicItemClick(View view) {
                picturePickView = (PicturePickView) view;
                selectPicFromLocal();
            }
        };
    }

    /**
     * Looks up every view and wires the listeners and adapters. The FAQ area and the completion
     * tip start hidden until a sub-category is chosen.
     */
    private void bindViews(View root) {
        bindTypeViews(root);


        problemSelectView = root.findViewById(R.id.v_select_problem);
        problemHelpTip = (TextView) root.findViewById(R.id.tv_problem_ifhelp_tip);
        faqListView = (ListViewInScrollView) root.findViewById(R.id.lvisv_faq_content);
        faqMoreView = (TextView) root.findViewById(R.id.tv_faq_content_more);

        emailLayout = (LinearLayout) root.findViewById(R.id.ll_email);
        TextView tipStar = (TextView) root.findViewById(R.id.tv_email_tip);
        // Colours the asterisk in the email label red, marking the field as required.
        tipStar.setText(KeywordHighlighter.highlight("*", tipStar.getText().toString(), Color.RED));
        emailEdit = (BottomLineEditText) root.findViewById(R.id.et_email);
        iggIdLayout = (LinearLayout) root.findViewById(R.id.ll_iggid);
        iggIdEdit = (BottomLineEditText) root.findViewById(R.id.et_iggid);

        dynamicFormLayout = (LinearLayout) root.findViewById(R.id.ll_dynamic_info);
        completeInfoTip = (TextView) root.findViewById(R.id.tv_complete_info);

        submitButton = (Button) root.findViewById(R.id.bt_submit);

        faqMoreView.setOnClickListener(this);

        // The adapter is handed relatedFaqList itself, so entries added by loadFaqContent appear
        // after notifyDataSetChanged.
        faqAdapter = new SimpleGeneralListAdapter(getTitleActivity(), relatedFaqList, false);
        faqListView.setAdapter(faqAdapter);

        faqListView.setOnItemClickListener(this);

        hideRelatedFaqArea();
        completeInfoTip.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
    }

    /**
     * Binds both spinners to adapters over the shared category lists, each with its own prompt
     * string, and registers this fragment for selections on both spinners.
     */
    private void bindTypeViews(View root) {
        primaryTypeSpinner = (Spinner) root.findViewById(R.id.s_faq_primary_type);
        primaryTypeLayout = (LinearLayout) root.findViewById(R.id.ll_load_faq_primary_type);
        subTypeSpinner = (Spinner) root.findViewById(R.id.s_faq_sub_type);
        subTypeLayout = (LinearLayout) root.findViewById(R.id.ll_load_faq_sub_type);

        //初始化父类列表
        primaryAdapter = new CategoryAdapter(getTitleActivity(), categories, R.string.please_select_problem_type_tip);
        primaryTypeSpinner.setAdapter(primaryAdapter);

        //初始化子类列表
        subCategories.clear();
        subAdapter = new CategoryAdapter(getTitleActivity(), subCategories, R.string.please_select_detail_problem_tip);
        subTypeSpinner.setAdapter(subAdapter);
        primaryTypeSpinner.setOnItemSelectedListener(this);
        subTypeSpinner.setOnItemSelectedListener(this);
    }

    private void setPrimaryLayoutVisibility(int visibility) {
        primaryTypeLayout.setVisibility(visibility);
    }

    private void setSubLayoutVisibility(int visibility) {
        subTypeLayout.setVisibility(visibility);
    }

    private void setPrimarySpinnerVisibility(int visibility) {
        primaryTypeSpinner.setVisibility(visibility);
    }

    private void setSubSpinnerVisibility(int visibility) {
        subTypeSpinner.setVisibility(visibility);
    }

    /**
     * 初始化界面
     */
    private void showPrimaryTypeLoading() {
        // Hides both spinners while the top-level list loads. INVISIBLE keeps their space, and the
        // primary loading layout is shown in their place.
        setPrimarySpinnerVisibility(View.INVISIBLE);
        setSubSpinnerVisibility(View.INVISIBLE);

        setPrimaryLayoutVisibility(View.VISIBLE);
        setSubLayoutVisibility(View.GONE);
    }

    /**
     * Shows the sub-category loading layout while the children of the selected primary category
     * are fetched.
     */
    private void showSubTypeLoading() {
        setSubSpinnerVisibility(View.VISIBLE);
        setSubLayoutVisibility(View.VISIBLE);
    }

    /**
     * Shows both spinners and hides the loading layouts: the primary one becomes INVISIBLE,
     * keeping its space, and the sub one becomes GONE.
     */
    private void showTypesReady() {
        setPrimarySpinnerVisibility(View.VISIBLE);
        setSubSpinnerVisibility(View.VISIBLE);

        setPrimaryLayoutVisibility(View.INVISIBLE);
        setSubLayoutVisibility(View.GONE);
    }

    /**
     * Ends only the sub-category loading state.
     */
    private void showSubTypesReady() {
        setSubSpinnerVisibility(View.VISIBLE);
        setSubLayoutVisibility(View.GONE);
    }

    /**
     * Both loading helpers post to the UI thread, so the submit worker and the API callbacks can
     * call them directly.
     */
    private void showLoading(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerNavigator.showLoadingMessage(TicketQuestionFormFragment.this, tip);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerNavigator.dismissLoading(TicketQuestionFormFragment.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 0 are read. The selector returns a serializable list under the
        // "photos" extra, and the original path of each photo is added to the picker tapped last.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                List<PhotoModel> photoModels = (List<PhotoModel>) extras.getSerializable("photos");
                if (photoModels != null && !photoModels.isEmpty()) {
                    for (PhotoModel photo : photoModels) {
                        picturePickView.setPic(photo.getOriginalPath());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }

    @Override
    public String getMenuTitle() {
        return getResources().getString(R.string.link_us_desc);
    }

    @Override
    public View getMenuView() {
        return null;
    }

    /**
     * Two independent checks: the submit button sends the current categoryInfo, and the 'more'
     * link opens the full list of related FAQ ids.
     */
    @Override
    public void onClick(View view) {
        Log.e(TAG, "onClick");
        int id = view.getId();
        if (id == R.id.bt_submit) {
            submitCategoryForm(categoryInfo);
        }
        if (id == R.id.tv_faq_content_more) {
            containerNavigator.openRelatedFaqs(this, faqIds);
        }
    }

    /**
     * 如果用户选择了空项目，弹出提示
     */
    private void submitCategoryForm(final CategoryInfo category) {

        // Position 0 is the prompt, so nothing is sent until a real sub-category is chosen.
        if (subTypeSpinner.getSelectedItemPosition() == 0) {
            IGGToast.sharedInstance(getTitleActivity()).show(R.string.unusual_tip);
            return;
        }

        // With no access key and no cached email, the typed email must pass the format check. It
        // is then cached, so later forms hide the field and fill it in.
        String cacheEmail = getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                .getString(Constant.CACHE_EMAIL, null);
        if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey()) && TextUtils.isEmpty(cacheEmail)) {
            String email = emailEdit.getText().toString();
            if (!ChatTextUtils.isEmail(email)) {
                IGGToast.sharedInstance(getTitleActivity()).show(R.string.email_format_error);
                return;
            }
            getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                    .edit()
                    .putString(Constant.CACHE_EMAIL, email)
                    .commit();
        }

        // The IGG id is cached in the same way but without any check. An empty entry is stored as
        // empty, so the field is shown again on the next form.
        String cacheIGGId = getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                .getString(Constant.CACHE_IGGID, null);
        if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey()) && TextUtils.isEmpty(cacheIGGId)) {
            String iggId = iggIdEdit.getText().toString();
            getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE)
                    .edit()
                    .putString(Constant.CACHE_IGGID, iggId)
                    .commit();
        }

        containerNavigator.hideKeyboard(this);

        // The request is built and sent off the UI thread; the UI updates inside go through the
        // runOnUiThread-based helpers.
        Thread thread = new Thread() {

            @Override
            public void run() {
                // A null category ends the worker here, before the loading dialog is shown.
                if (category == null) {
                    return;
                }
                // From here, the loading dialog stays up until submitTicket's callback or the
                // validation branch closes it.
                showLoading(getString(R.string.commiting));

                CommitTicketParam commitTicketParam = new CommitTicketParam();
                // Sub-spinner position p maps to subCategories index p - 1; position 0 was ruled
                // out before the worker started.
                commitTicketParam.setCategoryId(subCategories.get(subTypeSpinner.getSelectedItemPosition() - 1).getId());
                commitTicketParam.setServerId(containerNavigator.getServerId(TicketQuestionFormFragment.this));
                commitTicketParam.setVipLevel(containerNavigator.getVipLevel(TicketQuestionFormFragment.this));
                // Email and IGG id come from the edit texts, which loadFormFields fills from the
                // cache when their fields are hidden.
                commitTicketParam.setEmail(emailEdit.getText().toString());
                commitTicketParam.setIggId(iggIdEdit.getText().toString());

                // Device details are sent as one JSON string in the device info field.
                JsonObject deviceInfo = new JsonObject();
                deviceInfo.addProperty("dev_model", IGGDeviceUtils.getDeviceModel());
                deviceInfo.addProperty("dev_os_version", IGGDeviceUtils.getOSVersion());
                deviceInfo.addProperty("dev_network_type", IGGDeviceUtils.getNetWorkType(getTitleActivity()));
                deviceInfo.addProperty("dev_sim_operator_type", IGGDeviceUtils.getSimOperatorName(getTitleActivity()));
                deviceInfo.addProperty("dev_language", IGGDeviceUtils.getLanguage());
                deviceInfo.addProperty("storage_size", IGGDeviceUtils.getStorageSize());
                deviceInfo.addProperty("battery_percent", IGGDeviceUtils.getBatteryPercent(getTitleActivity()));
                deviceInfo.addProperty("available_storage_size", IGGDeviceUtils.getAvailableStorageSize());
                deviceInfo.addProperty("local", IGGDeviceUtils.getLocalName());
                deviceInfo.addProperty("display", IGGDeviceUtils.getDeviceDisplayInfo(getTitleActivity()));
                deviceInfo.addProperty("mac", IGGDeviceUtils.getMacAddress(getTitleActivity()));
                IGGLogUtils.printInfo("device info:" + deviceInfo.toString());
                commitTicketParam.setDeviceInfo(deviceInfo.toString());

                // Game and player details from the CRM delegate are sent as a second JSON string.
                JsonObject gameInfo = new JsonObject();
                gameInfo.addProperty(PlayerInfo.GAME_VERSION_CODE_KEY, IGGDeviceUtils.getAppVersionCode(getTitleActivity()));
                gameInfo.addProperty(PlayerInfo.GAME_TARGET_VERSION_CODE_KEY, IGGDeviceUtils.getTargetSdkVersion(getTitleActivity()));
                gameInfo.addProperty(PlayerInfo.GAME_VERSION_NAME_KEY, IGGDeviceUtils.getAppVersionName(getTitleActivity()));
                gameInfo.addProperty(PlayerInfo.GAME_GCM_VERSION_KEY, IGGDeviceUtils.getGMSVersion(getTitleActivity()));
                gameInfo.addProperty(PlayerInfo.GAME_CUSTOM_INFO_KEY, IGGCRM.getIGGCRMDelegate().getGameCustomInfo());
                gameInfo.addProperty(PlayerInfo.IGG_ID_KEY, IGGCRM.getIGGCRMDelegate().getIGGId());
                gameInfo.addProperty(PlayerInfo.GAME_ID_KEY, IGGCRM.getIGGCRMDelegate().getGameId());
                gameInfo.addProperty(PlayerInfo.SERVER_ID_KEY, IGGCRM.getIGGCRMDelegate().getServerId());
                gameInfo.addProperty(PlayerInfo.CHARACTER_NAME_KEY, IGGCRM.getIGGCRMDelegate().getCharName());
                gameInfo.addProperty(PlayerInfo.CHARACTER_LEVEL_KEY, IGGCRM.getIGGCRMDelegate().getCharLevel());
                commitTicketParam.setGameInfo(gameInfo.toString());

                // first tells whether the dynamic form is valid. On failure, second holds the
                // message to show. On success, it is a map with MAX_SIZE_KEY, EXTRA_PARAMS_KEY and
                // FILES_KEY entries.
                final Pair<Boolean, ?> submitResult = FormSubmitHelper.buildSubmitData(dynamicFormLayout, category.getFormFields());
                // When validation fails, the message is shown. If the category has no form fields,
                // the ticket is still sent with no extras or files and a limit of 2048; otherwise
                // only the loading dialog is closed.
                if (!submitResult.first) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IGGToast.sharedInstance(getTitleActivity()).show((String) submitResult.second);
                        }
                    });
                    if (category.getFormFields() == null)
                        submitTicket(commitTicketParam, null, null, 2048);
                    else
                        hideLoading();
                    return;
                }
                IGGLogUtils.printInfo("commit data:" + submitResult.second);
                // Default limit, used when the form gives no number. The value sits in a nested
                // map, with MAX_SIZE_KEY at both levels. Example: "4096" gives 4096, while "abc"
                // throws NumberFormatException and leaves 2048.
                int maxSize = 2048;
                try {
                    maxSize = Integer.parseInt((String) ((Map) ((Map) (submitResult.second)).get(FormSubmitHelper.MAX_SIZE_KEY)).get(FormSubmitHelper.MAX_SIZE_KEY));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // An email collected by the form replaces the one from the contact field; an empty
                // or missing one keeps the contact value.
                String emailLogin = (String) ((Map) ((Map) (submitResult.second)).get(FormSubmitHelper.EXTRA_PARAMS_KEY)).get(FormSubmitHelper.EMAIL_KEY);
                commitTicketParam.setEmail(TextUtils.isEmpty(emailLogin) ? commitTicketParam.getEmail() : emailLogin);

                submitTicket(commitTicketParam,
                        (Map) ((Map) (submitResult.second)).get(FormSubmitHelper.EXTRA_PARAMS_KEY),
                        (Map) ((Map) (submitResult.second)).get(FormSubmitHelper.FILES_KEY),
                        maxSize);
            }
        };
        thread.start();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == primaryTypeSpinner) {
            // A real primary entry loads its children. The prompt clears the sub list, refreshes
            // the adapter and reapplies the stored sub position.
            if (position > 0) {
                loadSubCategories(categories.get(position - 1).getId(), new Runnable() {
                    @Override
                    public void run() {
                        showSubTypesReady();
                        // The listener is detached while the stored sub position is applied, and
                        // onSubCategorySelected is called directly instead. The listener is
                        // reattached after 700 ms, so this programmatic change is not handled a
                        // second time through it.
                        subTypeSpinner.setOnItemSelectedListener(null);
                        subAdapter.notifyDataSetChanged();
                        subTypeSpinner.setSelection(IGGConfigure.sharedInstance().getSubSelcetPos());
                        // With an empty child list the stored position is ignored, and 0 clears
                        // the form area.
                        int pos = subCategories.size() > 0 ? IGGConfigure.sharedInstance().getSubSelcetPos() : 0;
                        onSubCategorySelected(pos);
                        subTypeSpinner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                subTypeSpinner.setOnItemSelectedListener(TicketQuestionFormFragment.this);
                            }
                        }, 700);
                    }
                });
            }
            else {
                subCategories.clear();
                subAdapter.notifyDataSetChanged();
                subTypeSpinner.setSelection(IGGConfigure.sharedInstance().getSubSelcetPos());
            }
        }
        else if (parent == subTypeSpinner) {
            onSubCategorySelected(position);
        }
    }

    /**
     * Clears the related FAQs. For a real entry it then shows the loading dialog and fetches that
     * sub-category's info; for the prompt at 0 it hides the contact fields and clears the dynamic
     * form. It is synchronized on the fragment, so two calls cannot run these steps at the same
     * time.
     */
    private synchronized void onSubCategorySelected(int position) {
        resetRelatedFaqList();

        if (position > 0) {
            showLoading(getString(R.string.more));
            loadCategoryInfo(subCategories.get(position - 1).getId());
        }
        else {
            completeInfoTip.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            iggIdLayout.setVisibility(View.GONE);
            dynamicFormLayout.removeAllViews();
        }
    }

    /**
     * The only entries ever added to relatedFaqList are the FAQInfo objects from loadFaqContent,
     * so the cast matches them. The entry opens in FAQContentFragment with go_back set.
     */
    private void openFaqFromList(AdapterView<?> parent, int position) {
        FAQInfo faqInfo = (FAQInfo) relatedFaqList.get(position);
        Bundle args = new Bundle();
        args.putSerializable(FAQContentFragment.KEY_FAQ_INFO, faqInfo);
        args.putBoolean("go_back", true);
        containerNavigator.openFaqContent(this, args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openFaqFromList(parent, position);
    }

    /**
     * Nothing to do here; clearing is handled when the prompt at position 0 is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * @param callback 完成时调用
     */
    private void loadPrimaryCategories(final Runnable callback) {
        // Requests the top-level categories (no parent id). A failure leaves the list as it was
        // and still runs the callback.
        showPrimaryTypeLoading();
        ModelRegistry.getInstance().getTicketApi().getCategories(TicketApi.INVALID_ID, null,
                new CategoryListCallback() {
                    @Override
                    public void onSuccess(IGGException exception, ArrayList<Category> categories) {
                        // The list is replaced rather than appended to, so repeated loads never
                        // duplicate entries; a null result leaves it empty.
                        TicketQuestionFormFragment.this.categories.clear();
                        if (categories != null) {
                            TicketQuestionFormFragment.this.categories.addAll(categories);
                        }
                        runOnUiThread(callback);
                    }

                    @Override
                    public void onFailure(IGGException exception, Exception e) {
                        runOnUiThread(callback);
                    }
                });
    }

    /**
     * @param extCallback 完成时调用
     */
    private void loadSubCategories(int parentId, final Runnable extCallback) {
        // Shows the sub loading state and fetches the children of parentId into subCategories. On
        // failure the list is emptied, so the spinner shows only its prompt. The callback runs on
        // the UI thread in both cases.
        showSubTypeLoading();
        ModelRegistry.getInstance().getTicketApi().getCategories(parentId, null,
                new CategoryListCallback() {
                    @Override
                    public void onSuccess(IGGException exception, ArrayList<Category> categories) {
                        TicketQuestionFormFragment.this.subCategories.clear();
                        if (categories != null) {
                            TicketQuestionFormFragment.this.subCategories.addAll(categories);
                        }

                        runOnUiThread(extCallback);
                    }

                    @Override
                    public void onFailure(IGGException exception, Exception e) {
                        e.printStackTrace();
                        TicketQuestionFormFragment.this.subCategories.clear();
                        runOnUiThread(extCallback);
                    }
                });
    }

    /**
     * Fetches the sub-category's details. A non-null result is stored for submission and drives
     * the FAQ and form areas. Every outcome closes the loading dialog opened in
     * onSubCategorySelected.
     */
    private void loadCategoryInfo(int categoryId) {
        ModelRegistry.getInstance().getTicketApi().getCategoryInfo(categoryId, new CategoryInfoCallback() {
            @Override
            public void onSuccess(IGGException exception, CategoryInfo categoryInfo) {
                // A null result keeps the previous categoryInfo, and the FAQ and form areas stay
                // as they were.
                if (categoryInfo != null) {
                    TicketQuestionFormFragment.this.categoryInfo = categoryInfo;
                    loadRelatedFaqs(categoryInfo);
                    loadFormFields(categoryInfo);
                }
                hideLoading();
            }

            @Override
            public void onFailure(IGGException exception, Exception e) {
                hideLoading();
            }
        });
    }

    /**
     * Older submit path without attachments: the activity finishes and the tip is shown only when
     * the response list is null or empty.
     */
    @Deprecated
    private void submitTicketSimple(CommitTicketParam param) {
        ModelRegistry.getInstance().getTicketApi().commitTicket(param, new CommitRepliesCallback() {
            @Override
            public void onSuccess(IGGException exception, ArrayList<CommitTicketRepose> reposes) {
                if (reposes == null || reposes.size() <= 0) {
                    getTitleActivity().finish();
                    containerNavigator.showTip(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                }
                hideLoading();
            }

            @Override
            public void onFailure(IGGException exception, Exception e) {
                hideLoading();
            }
        });
    }

    /**
     * Sends the ticket with the extra fields and attachment paths, and passes maxSize through to
     * the API. The loading dialog is closed first on every outcome. A success callback whose
     * exception reports an error is handled as a failure, with the message chosen by its code.
     */
    private void submitTicket(CommitTicketParam param, Map<String, String> extra, Map<String, String> files, int maxSize) {
        ModelRegistry.getInstance().getTicketApi().commitTicketWithAttachments(param, extra, files, maxSize, new CommitRepliesCallback() {
            @Override
            public void onSuccess(final IGGException exception, ArrayList<CommitTicketRepose> reposes) {
                hideLoading();
                if (exception != null && exception.isOccurred()) {
                    String errorCode = exception.getCode();
                    // Code 260806 shows more_uncompleted_ticket, 260807 shows commit_fail with the
                    // readable code, and 260809 shows email_invalid. Any other code shows
                    // commit_fail with the readable code.
                    if ("260806".equals(errorCode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IGGToast.sharedInstance(getActivity()).show(R.string.more_uncompleted_ticket);
                            }
                        });
                    }
                    else if ("260807".equals(errorCode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IGGToast.sharedInstance(getActivity()).show(
                                        getActivity().getString(R.string.commit_fail) + "(" + exception.getReadableUniqueCode() + ")");
                            }
                        });
                    }
                    else if ("260809".equals(errorCode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IGGToast.sharedInstance(getActivity()).show(getActivity().getString(R.string.email_invalid));
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IGGToast.sharedInstance(getTitleActivity()).show(getTitleActivity().getString(R.string.commit_fail) + "(" + exception.getReadableUniqueCode() + ")");
                            }
                        });
                    }
                    return;
                }
                // Reaching this point means no error was reported, so the new-ticket event is
                // recorded.
                TapEventReporter.reportNewTicketTap();
                // If the first response carries an auto-response, the ticket chat opens with it.
                // Otherwise way 2 pops back one screen and other ways finish the activity, each
                // followed by the finish tip.
                if (reposes != null && reposes.size() > 0 && !TextUtils.isEmpty(reposes.get(0).getAutoResponse())) {
                    containerNavigator.openTicketChatWithAutoResponse(TicketQuestionFormFragment.this, reposes.get(0).getId(),
                            reposes.get(0).getAutoResponse());
                }
                else {
                    boolean isWay2 = containerNavigator.getGotoQuestionWay(TicketQuestionFormFragment.this) == IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2;
                    if (isWay2) {
                        getTitleActivity().popBackStack();
                        containerNavigator.showTip(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                    } else {
                        getTitleActivity().finish();
                        containerNavigator.showTip(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                    }
                }
            }

            @Override
            public void onFailure(final IGGException exception, Exception e) {
                // Network failure: the toast adds the exception's readable code to the net_error
                // text.
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IGGToast.sharedInstance(getTitleActivity()).show(getTitleActivity().getString(R.string.net_error) +
                                "(" + exception.getReadableUniqueCode() + ")");
                    }
                });
            }
        });
    }

    /**
     * 加载该问题的FAQ内容
     *
     * @param onFinishCallback 所有的FAQ加载完成时被调用
     */
    private void loadFaqContent(int faqId, final int maxLength, final Runnable onFinishCallback) {
        // Each success adds at most one entry on the UI thread and fires the callback when the
        // list size equals maxLength. Example: with maxLength 2 and both fetches succeeding, the
        // refresh comes with the second. A failure runs the callback at once, which refreshes
        // whatever the list already holds.
        ModelRegistry.getInstance().getFaqApi().getQuestionDetail(faqId,
            new FAQInfoCallback() {
                @Override
                public void onSuccess(IGGException exception, final FAQInfo faqInfo) {
                    // The list is the adapter's: it changes on the UI thread, where the adapter
                    // is told of it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (faqInfo != null) {
                                // The size check keeps the list at two entries or fewer.
                                if (relatedFaqList.size() < 2) {
                                    Log.i(TAG, "faqInfo:"+faqInfo.getTitle());
                                    relatedFaqList.add(faqInfo);
                                }
                            }

                            // Logs the text of each current entry without changing the list.
                            Iterator<GeneralListAdapter.TextContentItem> it = relatedFaqList.iterator();
                            while (it.hasNext()) {
                                Log.i(TAG, "faqContents:"+it.next().getTextContent());
                            }

                            if (relatedFaqList.size() == maxLength) {
                                onFinishCallback.run();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IGGException exception, Exception e) {
                    runOnUiThread(onFinishCallback);
                }
            });
    }
}
