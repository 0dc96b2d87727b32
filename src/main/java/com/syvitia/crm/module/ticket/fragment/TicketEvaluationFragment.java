/*
 * Collects a service rating, a solution rating and a suggestion for one ticket and sends them as
 * an evaluation reply. The submit button reads the checked radio buttons and parses each one's
 * string tag into an integer rank. It insists on a suggestion when either rank is below 3.
 * sendEvaluation shows a loading dialog and posts the ranks and text as a JSON string for the
 * ticket id taken from the arguments. On the string-list reply it hides the dialog, shows the
 * finish tip and closes the host activity; on failure it only hides the dialog.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.ChatTextUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ticket.api.TicketApi;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.callback.ReplyCallback;
import com.syvitia.crm.model.ticket.protocol.MessageType;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public class TicketEvaluationFragment extends IGGBaseMenuFragment implements View.OnClickListener {

    /**
     * Argument key for the ticket id the evaluation is sent for.
     */
    public static final String TICKET_ID = "ticket_id";

    private RadioGroup serviceGroup;
    private RadioGroup solutionGroup;
    private EditText suggestionEdit;
    private Button submitButton;

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_faq_evaluation, container, false);

        // init View
        serviceGroup = (RadioGroup) rootView.findViewById(R.id.rg_service_group);
        solutionGroup = (RadioGroup) rootView.findViewById(R.id.rg_resolve_group);
        suggestionEdit = (EditText) rootView.findViewById(R.id.et_suggest_info);
        submitButton = (Button) rootView.findViewById(R.id.bt_submit);

        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }

    @Override
    public String getMenuTitle() {
        return getResources().getString(R.string.evaluate_title);
    }

    @Override
    public View getMenuView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_submit) {
            submitEvaluation();
        }
    }

    /**
     * 提交评论
     */
    private void submitEvaluation() {
        int serviceID = serviceGroup.getCheckedRadioButtonId();
        View service = serviceGroup.findViewById(serviceID);

        int solutionID = solutionGroup.getCheckedRadioButtonId();
        View solution = solutionGroup.findViewById(solutionID);

        String suggestion = suggestionEdit.getText().toString();

        // Each radio button's tag must be a numeric string, since Integer.valueOf parses it into
        // the rank.
        int serviceRank = Integer.valueOf((String) service.getTag());
        int solutionRank = Integer.valueOf((String) solution.getTag());
        // 评分较低时必须填写建议
        if (!(ChatTextUtils.isEmpty(suggestion) && (serviceRank < 3 || solutionRank < 3))) {
            // Reached unless the suggestion is empty while a rank is below 3: ranks 2 and 5 with
            // empty text show the toast, while ranks 3 and 3 with empty text are sent.
            sendEvaluation(serviceRank, solutionRank, suggestion);
        } else {
            IGGToast.sharedInstance(getContext()).show(R.string.suggest_info_is_null);
        }
    }

    private void showCommitting() {
        // Runs on the UI thread whatever thread calls it; hideCommitting does the same and is
        // called from the network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGGContainerActivity.FragmentNavigator.getInstance().showLoading(TicketEvaluationFragment.this, R.string.commiting);
            }
        });
    }

    private void hideCommitting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGGContainerActivity.FragmentNavigator.getInstance().dismissLoading(TicketEvaluationFragment.this);
            }
        });
    }

    /**
     * 发送评论
     */
    private void sendEvaluation(int serviceRank, int solutionRank, String suggestion) {
        // The dialog shows before the request; both handled callbacks dismiss it, while onSuccess
        // with a ReplyId does nothing.
        showCommitting();
        String ticketId = getArguments().getString(TICKET_ID);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(TicketApi.TYPE_SERVICE, serviceRank);
        jsonObject.addProperty(TicketApi.TYPE_SOLUTION, solutionRank);
        jsonObject.addProperty(TicketApi.TYPE_SUGGESTION, suggestion);
        // The reply content is the JSON text; ranks 4 and 5 with suggestion "ok" give an object
        // whose three TicketApi keys hold 4, 5 and "ok".
        ModelRegistry.getInstance().getTicketApi().sendReply(ticketId, MessageType.TYPE_EVALUATION, jsonObject.toString(), new ReplyCallback() {
            @Override
            public void onStringListSuccess(IGGException exception, ArrayList<String> list) {
                // This callback, not onSuccess, ends the flow: the tip is shown through the
                // navigator before the host activity finishes.
                hideCommitting();
                IGGContainerActivity.FragmentNavigator.getInstance().showTip(TicketEvaluationFragment.this, R.string.finish_evaluation_tip);
                getTitleActivity().finish();
            }

            @Override
            public void onSuccess(IGGException exception, ReplyId replyId) {

            }

            @Override
            public void onFailure(IGGException exception, Exception error) {
                // On failure only the dialog goes away; the form keeps its input for another
                // attempt.
                hideCommitting();
            }
        });
    }


}
