/*
 * Wraps the support ticket endpoints: each public method builds query or form parameters, sends
 * them through ApiClient, or ExternalApiClient for the repayment check, and answers through a
 * typed callback. Response bodies are parsed with Gson into a ResultData of the expected data
 * type. When that parse throws, most methods parse again with a looser data type. A per-endpoint
 * to...Exception helper turns the result's error code and status into an IGGException, and the
 * success callback gets that exception together with the unwrapped data. Transport failures and
 * IOExceptions raised while sending go to onFailure with a fixed exception and the cause.
 */
package com.syvitia.crm.model.ticket.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.BaseModel;
import com.syvitia.crm.model.CrmExceptions;
import com.syvitia.crm.model.ExternalApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.bean.TicketEvaluation;
import com.syvitia.crm.model.ticket.callback.CategoryInfoCallback;
import com.syvitia.crm.model.ticket.callback.CategoryListCallback;
import com.syvitia.crm.model.ticket.callback.CommitRepliesCallback;
import com.syvitia.crm.model.ticket.callback.RepaymentCallback;
import com.syvitia.crm.model.ticket.callback.ReplyCallback;
import com.syvitia.crm.model.ticket.callback.TicketBriefsCallback;
import com.syvitia.crm.model.ticket.callback.TicketChatCallback;
import com.syvitia.crm.model.ticket.callback.TicketDetailCallback;
import com.syvitia.crm.model.ticket.protocol.MessageType;
import com.syvitia.sdk.error.IGGException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declares no instance fields of its own. Each request builds fresh parameter maps and, inside its
 * callback, a fresh Gson. getCommonHeaders, handleResult and API_VERSION_PATH are inherited rather
 * than declared here.
 */
public class TicketApi extends BaseModel {
    /**
     * Sentinel for getCategories: passing it as parentId leaves parent_id out of the query. If the
     * filter is also empty, no parameter map is sent at all.
     */
    public static final int INVALID_ID = -1;

    /**
     * Does three jobs: it is the value under "content" in an image reply's values JSON, the
     * multipart field name for the uploaded file, and one of the two reply types whose response is
     * parsed as a ReplyId instead of a list of strings.
     */
    private static final String TYPE_IMAGE = "image";

    // evaluation fields
    public static final String TYPE_SERVICE = "service";
    /**
     * Several keys below share the same wire text under different names. "amount" appears three
     * times, "type", "filter" and "email" twice each, and "from" twice. Renaming one constant's
     * value does not change requests built with its twin.
     */
    public static final String TYPE_SUGGESTION = "suggestion";
    public static final String TYPE_SOLUTION = "solution";

    //获取游戏充值信息
    private static final String REPAYMENT_VERIFY_PATH = "/api/repayment_verify.php";
    /**
     * Sent as a query parameter holding the decimal text of the repayment id, for example 42
     * becomes "42".
     */
    private static final String KEY_REPAYMENT_ID = "rmid";

    //回复工单（回复图片）
    private static final String TICKET_REPLY_PATH = "/support/ticket/%s/reply";
    //reply type
    private static final String KEY_REPLY_TYPE = "type";
    //参数名 values
    private static final String KEY_VALUES = "values";

    //提交工单
    private static final String NEW_TICKET_PATH = "/support/ticket/new";
    /**
     * The category id is turned into text with string concatenation before it goes into the form,
     * as are the vip level and the other numeric values below.
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_VIP_LEVEL = "vip_level";
    /**
     * Public, so callers can read it. Only commitTicket sets it from
     * CommitTicketParam.getFormData(). commitTicketWithAttachments never writes this key itself,
     * so any form data for that call would have to arrive through extraParams.
     */
    public static final String FORM_DATA_KEY = "form_data";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_CONTENT = "content";

    // 使用附件提交工单
    private static final String PARAM_EMAIL = "email";
    /**
     * Used only by commitTicketWithAttachments, together with PARAM_EMAIL and KEY_GAME_INFO. The
     * plain commitTicket form carries none of these three fields.
     */
    private static final String KEY_IGG_ID = "iggid";
    private static final String KEY_GAME_INFO = "game_info";

    //工单聊天内容
    private static final String TICKET_CONTEXT_PATH = "/support/ticket/%s/context";
    /**
     * The chat-context request sends its offset under the wire name "from", the same text that
     * KEY_FROM uses for the ticket list.
     */
    private static final String KEY_OFFSET = "from";
    private static final String KEY_AMOUNT_SIZE = "amount";
    private static final String KEY_SORT_ORDER = "sort";
    private static final String KEY_TYPE = "type";

    //最新工单详情
    private static final String LAST_TICKET_PATH = "/support/ticket/last";

    //工单详情
    private static final String TICKET_PATH = "/support/ticket/%s";
    /**
     * Same wire name as KEY_AMOUNT_SIZE. getTicketDetail uses it to send how many items the detail
     * should include.
     */
    private static final String KEY_AMOUNT_COUNT = "amount";

    //工单列表
    private static final String TICKETS_PATH = "/support/tickets";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_FROM = "from";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_SORT = "sort";

    //获取类目
    private static final String CATEGORIES_PATH = "/support/categories";
    /**
     * getCategories sends parent_id only when the parent id differs from INVALID_ID, and filter
     * only when the filter text is non-empty.
     */
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_FILTER_CATEGORY = "filter";

    //类目详情
    private static final String CATEGORY_PATH = "/support/category/%d";

    //默认类目
    private static final String DEFAULT_CATEGORY_PATH = "/support/category/default";
    private static final String KEY_LABEL = "Key";

    //游戏充值信息
    private static final String MONEY_BY_CARD_PATH = "/api/get_money_by_card.php";
    private static final String KEY_GAME_ID = "g_id";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "curr";
    private static final String KEY_PRODUCT_NAME = "p_name";

    /********************
     * get repayment_info
     */
    public void getRepaymentInfo(int repaymentId, final RepaymentCallback repaymentCallback) {
        // The synchronous part of the send may throw IOException. That is caught at the end and
        // reported through onFailure, so the callback gets exactly one of onSuccess or onFailure
        // for each call.
        try {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_REPAYMENT_ID, repaymentId+"");
            // Unlike every other request here, this one goes through ExternalApiClient. It passes
            // null headers instead of getCommonHeaders() and no API_VERSION_PATH prefix.
            ExternalApiClient.getInstance().getSupportRequest(REPAYMENT_VERIFY_PATH, null, params, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    ResultData<RepaymentInfo> result = null;
                    IGGException exception;
                    try {
                        // First attempt: the data field is expected to be a RepaymentInfo object.
                        // If the body has a different shape, Gson throws JsonSyntaxException and
                        // the fallback below runs.
                        result = gson.fromJson(response, new TypeToken<ResultData<RepaymentInfo>>() {
                        }.getType());
                        // The exception is computed from the parsed result even when the request
                        // succeeded. In that case it is the "none" exception, and callers tell
                        // success from failure by looking at it.
                        exception = toRepaymentException(result);
                    } catch (JsonSyntaxException jE) {
                        jE.printStackTrace();
                        try {
                            // Fallback for bodies whose data is a plain string. It is parsed only
                            // to get the error code and status; the parsed string is not passed
                            // on.
                            ResultData<String> errorResult = gson.fromJson(response, new TypeToken<ResultData<String>>() {
                            }.getType());
                            exception = toRepaymentException(errorResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Both parses failed, so a fixed exception is used. result stays null
                            // in this path, and also in the fallback path above.
                            exception = CrmExceptions.buildException("260604", "20", 1003);
                        }

                    }
                    // result is null whenever the first parse threw, so data comes from
                    // handleResult(null) in both fallback paths. The callback still receives the
                    // exception chosen above.
                    RepaymentInfo data = handleResult(result);
                    // Server-side errors also arrive here, through onSuccess with a non-none
                    // exception. onFailure is kept for transport failures.
                    repaymentCallback.onSuccess(exception, data);
                }

                @Override
                public void onFailure(Exception e) {

                    // The transport failed before any body could be parsed. The original exception
                    // is passed along as the second argument so callers can inspect it.
                    repaymentCallback.onFailure(CrmExceptions.buildException(
                            "260603",
                            "31", 1004), e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            repaymentCallback.onFailure(CrmExceptions.buildException(
                    "260603",
                    "31", 1004), e);
        }
    }

    /**
     * Checks the error code before the status. Code 0 means no error. Three error codes named by
     * RepaymentInfo constants each map to their own exception, wrapping an exception built from
     * the code's text. Any other code falls through to the status: 400 and 500 get their own
     * codes, and anything else gets "260601", each wrapping the status text. For example, an
     * unknown error code with status 500 yields "260606" wrapping "500".
     */
    private <T> IGGException toRepaymentException(ResultData<T> result) {
        IGGException exception;
        // Both result and its error are dereferenced with no null check, so a null result or a
        // missing error object throws here instead of producing an exception value.
        int errno = result.getError().getCode();
        IGGException innerException = IGGException.exception(errno + "");
        if (errno == 0) {
            exception = IGGException.noneException();
        } else if (errno == RepaymentInfo.REPAYMENT_COMPLETED) {
            exception = IGGException.exception("260607",
                    "10").underlyingException(innerException);
        } else if (errno == RepaymentInfo.REPAYMENT_CANCELED) {
            exception = IGGException.exception(
                    "260608",
                    "20").underlyingException(innerException);
        } else if (errno == RepaymentInfo.RECORD_NOT_EXIST) {
            exception = IGGException.exception(
                    "260609",
                    "10").underlyingException(innerException);
        } else {
            // Only reached for a non-zero error code that is not one of the three named cases. In
            // that case the status, not the error code, picks the outer exception.
            int code = result.getStatus();
            IGGException statusException = IGGException.exception(code + "");
            switch (code) {
                case 400:
                    exception = IGGException.exception(
                            "260605",
                            "20").underlyingException(statusException);
                    break;
                case 500:
                    exception = IGGException.exception(
                            "260606",
                            "20").underlyingException(statusException);
                    break;
                default:
                    exception = IGGException.exception(
                            "260601",
                            "10").underlyingException(statusException);
                    break;
            }
        }
        return exception;
    }

    public void replyWithImage(final String ticketId, final String type, String imagePath, int timeout, final ReplyCallback callback) {
        try {
            // TextUtils.isEmpty treats null and "" alike, so an empty ticket id, type or image
            // path is rejected before any request is built. sendReply checks only for null.
            if (TextUtils.isEmpty(ticketId) || TextUtils.isEmpty(type)
                    || TextUtils.isEmpty(imagePath)) {
                // A validation failure passes a null cause, because no underlying exception exists
                // here.
                callback.onFailure(CrmExceptions.buildException(
                        "260702",
                        "10", 1001), null);
                return;
            }
            // 图片
            Map<String, String> params = new HashMap<>();
            // Maps multipart field names to local file paths. Here it holds one entry, "image",
            // pointing at imagePath.
            Map<String, String> filePaths = new HashMap<>();
            // The reply type from the caller goes into the form as-is. The same value later
            // decides how the response is parsed.
            params.put(KEY_REPLY_TYPE, type);
            JsonObject contentParam = new JsonObject();
            // The values field becomes the JSON text {"content":"image"}. The actual picture
            // travels as the multipart file, not inside this JSON.
            contentParam.addProperty(KEY_CONTENT, TYPE_IMAGE);
            params.put(KEY_VALUES, contentParam.toString());
            filePaths.put(TYPE_IMAGE, imagePath);

            Map<String, String> headers = getCommonHeaders();
            // Locale.ENGLISH keeps String.format independent of the device locale. For ticket id
            // "123" the path is "/support/ticket/123/reply".
            String path = String.format(Locale.ENGLISH, TICKET_REPLY_PATH, ticketId);
            // API_VERSION_PATH ("/v2") is placed before the path.
            ApiClient.getInstance().postWithOptions(API_VERSION_PATH, path, headers, params,
                    filePaths, timeout, new ResponseCallback() {

                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            // The branch depends on the type the caller passed, not on the
                            // response. Image and text replies expect a ReplyId and report through
                            // onSuccess. Any other type expects a list of strings and reports
                            // through onStringListSuccess.
                            if (TYPE_IMAGE.equals(type)
                                    || MessageType.TYPE_TEXT.equals(type)) {
                                ResultData<ReplyId> result = null;
                                try {
                                    // First attempt with a ReplyId as data. A body whose data has
                                    // another shape throws JsonSyntaxException and is retried as a
                                    // list of strings.
                                    result = gson.fromJson(response, new TypeToken<ResultData<ReplyId>>() {
                                    }.getType());
                                    exception = toImageReplyException(result);
                                } catch (JsonSyntaxException jE) {
                                    jE.printStackTrace();
                                    ResultData<ArrayList<String>> errorResult;
                                    try {
                                        // The fallback only recovers the error code and status for
                                        // the exception. Its list content is never handed to the
                                        // callback in this branch.
                                        errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                        }.getType());
                                        exception = toImageReplyException(errorResult);
                                    } catch (JsonSyntaxException jE2) {
                                        jE2.printStackTrace();
                                        errorResult = null;
                                        // Both parses failed. errorResult is set back to null so
                                        // the branch below takes data from result, which is still
                                        // null here.
                                        exception = CrmExceptions.buildException("260704", "20", 1003);
                                    }
                                    ReplyId data;
                                    // If the fallback parse failed, errorResult is null and data
                                    // comes from the still-null result. Otherwise handleResult
                                    // runs on the fallback result, its return value is discarded,
                                    // and the callback gets null data.
                                    if (errorResult == null) {
                                        data = handleResult(result);
                                    } else {
                                        handleResult(errorResult);
                                        data = null;
                                    }
                                    callback.onSuccess(exception, data);
                                    // The early return keeps the normal-path lines below from
                                    // invoking the callback a second time for the same response.
                                    return;
                                }
                                // Normal path: the first parse worked, so data is the unwrapped
                                // ReplyId and the exception is whatever toImageReplyException
                                // decided, possibly none.
                                ReplyId data = handleResult(result);
                                callback.onSuccess(exception, data);
                            } else {
                                ResultData<ArrayList<String>> result;
                                try {
                                    // Reply types other than image and text get no fallback parse.
                                    // A syntax error goes straight to the fixed exception with a
                                    // null result.
                                    result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    exception = toImageReplyException(result);
                                } catch (JsonSyntaxException jE) {
                                    jE.printStackTrace();
                                    exception = CrmExceptions.buildException("260704", "20", 1003);
                                    result = null;
                                }
                                // This is the only callback call on this path, and it uses the
                                // string-list method instead of onSuccess.
                                callback.onStringListSuccess(exception, handleResult(result));
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Same fixed transport-failure exception as the IOException path
                            // below, so callers cannot tell the two apart by code, only by the
                            // cause.
                            callback.onFailure(CrmExceptions.buildException(
                                    "260703",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException(
                    "260703",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. For any other error code the status picks the outer code: 400 gives
     * "260705", 500 gives "260706", and anything else gives "260701". The wrapped exception
     * carries the error code's text. For example, error 7 with status 400 yields "260705" wrapping
     * "7".
     */
    private <T> IGGException toImageReplyException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode + "");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(result.getError().getCode()+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("260705",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("260706",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /******************************
     * reply with content for ticket
     ***********************************/
    public void sendReply(final String ticketId, final String type,
                          String content, final ReplyCallback callback) {
        try {
            // Only null is rejected here. An empty ticket id or type still goes out, producing a
            // path such as "/support/ticket//reply" for an empty id.
            if (ticketId == null || null == type) {
                callback.onFailure(CrmExceptions.buildException(
                        "260702",
                        "10", 1001), null);
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(KEY_REPLY_TYPE, type);
            // Evaluation replies expect content to be JSON for a TicketEvaluation. It is parsed
            // into the bean and written back as a nested object, so values becomes
            // {"content":{...}} instead of a string, and fields the bean does not declare are
            // dropped. Malformed content makes Gson throw an unchecked JsonSyntaxException, which
            // the IOException handler below does not catch.
            if (MessageType.TYPE_EVALUATION.equals(type)) {
                Gson gson = new Gson();
                TicketEvaluation bean = gson.fromJson(content, TicketEvaluation.class);
                JsonObject contentParam = new JsonObject();
                contentParam.add(KEY_CONTENT, gson.toJsonTree(bean));
                params.put(KEY_VALUES, contentParam.toString());
            } else {
                JsonObject contentParam = new JsonObject();
                // Every other type sends content as a JSON string property. A null content becomes
                // a JSON null in values.
                contentParam.addProperty(KEY_CONTENT, content);
                params.put(KEY_VALUES, contentParam.toString());
            }
            String path = String.format(Locale.ENGLISH, TICKET_REPLY_PATH, ticketId);
            // A plain form post with no files and no explicit timeout, unlike replyWithImage.
            ApiClient.getInstance().postForm(API_VERSION_PATH, path, getCommonHeaders(),
                    params, new ResponseCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            // Same split as replyWithImage: image and text types expect a ReplyId,
                            // every other type, including evaluation, expects a list of strings.
                            if (TYPE_IMAGE.equals(type)
                                    || MessageType.TYPE_TEXT.equals(type)) {
                                ResultData<ReplyId> result = null;
                                try {
                                    result = gson.fromJson(response, new TypeToken<ResultData<ReplyId>>() {
                                    }.getType());
                                    exception = toReplyException(result);
                                } catch (JsonSyntaxException jE) {
                                    jE.printStackTrace();
                                    ResultData<ArrayList<String>> errorResult;
                                    try {
                                        errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                        }.getType());
                                        // Gson returns null instead of throwing for an empty body,
                                        // so this check gives such a response its own fixed
                                        // exception instead of passing null to toReplyException.
                                        if (errorResult != null) {
                                            exception = toReplyException(errorResult);
                                        } else {
                                            exception = CrmExceptions.buildException("260707",
                                                    "20",
                                                    1002);
                                        }
                                    } catch (JsonSyntaxException jE2) {
                                        jE2.printStackTrace();
                                        errorResult = null;
                                        // Both parses threw. errorResult is reset to null so that
                                        // data below is taken from the still-null result.
                                        exception = CrmExceptions.buildException(
                                                "260704",
                                                "20",
                                                1003);
                                    }
                                    ReplyId data;
                                    // This fallback path always ends with onSuccess and null data:
                                    // either the failed parse leaves result null, or the fallback
                                    // result is unwrapped and its value thrown away.
                                    if (errorResult == null) {
                                        data = handleResult(result);
                                    } else {
                                        handleResult(errorResult);
                                        data = null;
                                    }
                                    callback.onSuccess(exception, data);
                                    // Returning here keeps the normal-path callback below from
                                    // firing a second time.
                                    return;
                                }
                                ReplyId data = handleResult(result);
                                callback.onSuccess(exception, data);
                            } else {
                                ResultData<ArrayList<String>> result;
                                try {
                                    // No fallback in this branch. A second shape of body cannot be
                                    // recovered, and a syntax error produces the fixed exception
                                    // with null data.
                                    result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // result comes straight from Gson, so an empty body reaches
                                    // toReplyException as null.
                                    exception = toReplyException(result);
                                } catch (JsonSyntaxException jE) {
                                    jE.printStackTrace();
                                    exception = CrmExceptions.buildException("260704",
                                            "20",
                                            1003);
                                    result = null;
                                }
                                // Evaluation and any other non-text, non-image reply ends here,
                                // through the string-list callback.
                                callback.onStringListSuccess(exception, handleResult(result));
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "260703",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException(
                    "260703",
                    "31", 1004), e);
        }
    }

    /**
     * Gives the same outer codes as toImageReplyException for the same input. Zero means no error.
     * Otherwise status 400 gives "260705", 500 gives "260706", and anything else gives "260701",
     * each wrapping the error code's text.
     */
    private <T> IGGException toReplyException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode + "");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(result.getError().getCode()+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("260705",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("260706",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }


    /**************** commit ticket with attachments **************/
    public void commitTicketWithAttachments(CommitTicketParam params, Map<String, String> extraParams,
                                            Map<String, String> files, int timeout, final CommitRepliesCallback callback) {
        try {
            // extraParams must be non-null, since putAll dereferences it, and the resulting
            // NullPointerException is not caught here.
            Map<String, String> param = new HashMap<>();
            // The extra form parameters are copied first, so the fixed ticket fields below
            // overwrite any extra entry with the same key.
            param.putAll(extraParams);
            // Logs the category and server ids just before they are added to the form. This is the
            // only request in this class that writes a log line.
            IGGLogUtils.printInfo("CategoryId:" + params.getCategoryId());
            IGGLogUtils.printInfo("ServerId:" + params.getServerId());
            param.put(KEY_CATEGORY_ID, params.getCategoryId() + "");
            param.put(KEY_SERVER_ID, params.getServerId());
            param.put(KEY_VIP_LEVEL, params.getVipLevel() + "");
            param.put(KEY_DEVICE_INFO, params.getDeviceInfo());
            param.put(KEY_GAME_INFO, params.getGameInfo());
            // Besides the fields commitTicket sends, this variant adds email, iggid and game info.
            // It does not set form_data itself.
            param.put(PARAM_EMAIL, params.getEmail());
            param.put(KEY_IGG_ID, params.getIggId());
            Map<String, String> headers = getCommonHeaders();
            // A multipart post: files maps field names to local paths, and the caller's timeout is
            // passed through. Uploads use the same new-ticket path as commitTicket.
            ApiClient.getInstance().postWithOptions(API_VERSION_PATH, NEW_TICKET_PATH, headers,
                    param, files, timeout, new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<ArrayList<CommitTicketRepose>> result = null;
                            // Typed as ResultData<Object>, so the fallback parse accepts any data
                            // shape and fails only when the body itself is not valid for
                            // ResultData.
                            ResultData<Object> errorResult = null;
                            try {
                                result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                                }.getType());
                                // The first parse expects the data to be a list of
                                // CommitTicketRepose entries. A body whose data has another shape
                                // throws and is retried below.
                                exception = toCommitWithAttachmentsException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<Object>>() {
                                    }.getType());
                                    if (errorResult != null) {
                                        exception = toCommitWithAttachmentsException(errorResult);
                                    } else {
                                        // An empty body parses to null, and gets this fixed
                                        // exception instead of being mapped by
                                        // toCommitWithAttachmentsException.
                                        exception = CrmExceptions.buildException(
                                                "260808",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    // Both parses failed, so errorResult is still null and the
                                    // branch below takes data from result, which is null.
                                    exception = CrmExceptions.buildException("260803",
                                            "20",
                                            1003);
                                    result = null;
                                }
                            }
                            ArrayList<CommitTicketRepose> data;
                            // When the fallback parse succeeded, its value is unwrapped and
                            // discarded, and the callback gets null data. Otherwise data comes
                            // from the first result.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            // onSuccess is called once for every parsed or unparseable body. The
                            // exception, not the data, tells whether the ticket was created.
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Same fixed code as the IOException path below. The passed cause
                            // tells the two apart.
                            callback.onFailure(CrmExceptions.buildException(
                                    "260802",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260802",
                    "31", 1004), e);
        }
    }

    /**
     * Three error codes are handled before zero: 5206 gives "260806", 5207 gives "260807", and
     * 5208 gives "260809", each wrapping the code's text. Zero means no error. Any other code
     * falls back on the status: 400 gives "260804", 500 gives "260805", and anything else gives
     * "260701", wrapping the error code's text. For example, error 5207 yields "260807" wrapping
     * "5207" whatever the status.
     */
    private <T> IGGException toCommitWithAttachmentsException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode + "");
        if (errorCode == 5206) {
            exception = IGGException.exception("260806",
                    "10").underlyingException(innerException);
        } else if (errorCode == 5207) {
            exception = IGGException.exception("260807",
                    "10").underlyingException(innerException);
        } else if (errorCode == 5208) {
            exception = IGGException.exception("260809",
                    "10").underlyingException(innerException);
        } else {
            switch (errorCode) {
                case 0:
                    exception = IGGException.noneException();
                    break;
                default:
                    // Only reached for a non-zero error code outside the three named codes.
                    int code = result.getStatus();
                    IGGException statusException = IGGException.exception(result.getError().getCode()+"");
                    switch (code) {
                        case 400:
                            exception = IGGException.exception("260804",
                                    "20").underlyingException(statusException);
                            break;
                        case 500:
                            exception = IGGException.exception("260805",
                                    "20").underlyingException(statusException);
                            break;
                        default:
                            exception = IGGException.exception("260701",
                                    "10").underlyingException(statusException);
                            break;
                    }
                    break;
            }
        }
        return exception;
    }

    /************
     * commit lessattachments
     *****************/
    public void commitTicket(CommitTicketParam params, final CommitRepliesCallback callback) {
        // Sends only category, server, vip level, form data and device info, as a plain form
        // without files or a timeout. Both commit methods post to the same path.
        try {
            Map<String, String> param = new HashMap<>();
            param.put(KEY_CATEGORY_ID, params.getCategoryId() + "");
            param.put(KEY_SERVER_ID, params.getServerId());
            param.put(KEY_VIP_LEVEL, params.getVipLevel() + "");
            param.put(FORM_DATA_KEY, params.getFormData());
            param.put(KEY_DEVICE_INFO, params.getDeviceInfo());
            ApiClient.getInstance().postForm(API_VERSION_PATH, NEW_TICKET_PATH,
                    getCommonHeaders(), param, new ResponseCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<ArrayList<CommitTicketRepose>> result = null;
                            // The fallback expects the data to be a list of strings, stricter than
                            // the Object fallback in commitTicketWithAttachments. A body matching
                            // neither shape ends in the fixed "260803" exception.
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                                }.getType());
                                exception = toCommitException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // Gson gives null for an empty body, so that case gets its own
                                    // fixed exception instead of going through toCommitException.
                                    if (errorResult != null) {
                                        exception = toCommitException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "260808",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException("260803",
                                            "20",
                                            1003);
                                }
                            }
                            ArrayList<CommitTicketRepose> data;
                            // A successful fallback parse is unwrapped only for the call itself
                            // and gives the callback null data. Otherwise data is unwrapped from
                            // result, which is null when both parses failed.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "260802",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260802",
                    "31", 1004), e);
        }
    }

    /**
     * Only 5206 and 5208 are mapped directly. Error 5207 has no case here, so it falls through to
     * the status mapping. For example, error 5207 with status 400 yields "260804" wrapping "400",
     * where commitTicketWithAttachments would give "260807". In this helper the wrapped exception
     * carries the status text.
     */
    private <T> IGGException toCommitException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode + "");
        if (errorCode == 5206) {
            exception = IGGException.exception("260806",
                    "10").underlyingException(innerException);
        } else if (errorCode == 5208) {
            exception = IGGException.exception("260809",
                    "10").underlyingException(innerException);
        } else {
            switch (errorCode) {
                case 0:
                    exception = IGGException.noneException();
                    break;
                default:
                    int code = result.getStatus();
                    // Wraps the status text, unlike the reply helpers, which wrap the error code
                    // in this position.
                    IGGException statusException = IGGException.exception(code+"");
                    switch (code) {
                        case 400:
                            exception = IGGException.exception("260804",
                                    "20").underlyingException(statusException);
                            break;
                        case 500:
                            exception = IGGException.exception("260805",
                                    "20").underlyingException(statusException);
                            break;
                        default:
                            exception = IGGException.exception("260701",
                                    "10").underlyingException(statusException);
                            break;
                    }
                    break;
            }
        }
        return exception;
    }

    /*****************************
     * get ticket content
     *********************************/
    public void getTicketContext(int offset, int amount, String type, String sort,
                                 String ticketId, final TicketChatCallback callback) {
        // Offset and amount are sent as decimal text. sort and type are put into the map without a
        // null check.
        try {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_AMOUNT_SIZE, amount + "");
            params.put(KEY_OFFSET, offset + "");
            params.put(KEY_SORT_ORDER, sort);
            params.put(KEY_TYPE, type);
            // String.format writes a null ticket id as the text "null", giving
            // "/support/ticket/null/context".
            String ticketPath = String.format(Locale.ENGLISH, TICKET_CONTEXT_PATH, ticketId);
            ApiClient.getInstance().getRequest(API_VERSION_PATH, ticketPath, getCommonHeaders(),
                    params, new ResponseCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<ArrayList<TicketChatContent>> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                // The first parse expects a list of TicketChatContent entries. Any
                                // other data shape is retried as a list of strings, only to build
                                // the exception.
                                result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<TicketChatContent>>>() {
                                }.getType());
                                exception = toTicketContextException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // A null fallback result means Gson got an empty body, and
                                    // that case has its own fixed exception.
                                    if (errorResult != null) {
                                        exception = toTicketContextException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "260906",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException("260903",
                                            "20",
                                            1003);
                                }
                            }
                            ArrayList<TicketChatContent> details;
                            // When the fallback parse succeeded, the callback gets null details
                            // along with the mapped exception. When both parses failed, details
                            // come from the null result.
                            if (errorResult == null) {
                                details = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                details = null;
                            }
                            callback.onSuccess(exception, details);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "260902",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260902",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. Otherwise the status picks the outer code: 400 gives "260904", 500
     * gives "260905", and anything else gives "260701", each wrapping the status text. For
     * example, error 3 with status 500 yields "260905" wrapping "500".
     */
    private <T> IGGException toTicketContextException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode + "");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("260904",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("260905",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /** 最后一个工单 */
    public void getLastTicket(final TicketDetailCallback callback) {
        try {

            // Sends no query parameters, a null map, and reads the single latest ticket as a
            // TicketDetail.
            ApiClient.getInstance().getRequest(API_VERSION_PATH, LAST_TICKET_PATH,
                    getCommonHeaders(), null, new ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<TicketDetail> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                // The first parse expects a TicketDetail object. Any other data
                                // shape is retried as a list of strings.
                                result = gson.fromJson(response, new TypeToken<ResultData<TicketDetail>>() {
                                }.getType());
                                exception = toLastTicketException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // The null check covers an empty body, for which Gson returns
                                    // null without throwing.
                                    if (errorResult != null) {
                                        exception = toLastTicketException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "261006",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException("261003",
                                            "20",
                                            1003);
                                }
                            }
                            TicketDetail data;
                            // Same routing as the other readers: a successful fallback parse gives
                            // null data, and otherwise data comes from the first result, which may
                            // be null.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "261002",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("261002",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. Otherwise status 400 gives "261004", 500 gives "261005", and any other
     * status gives "260701", each wrapping the status text.
     */
    private <T> IGGException toLastTicketException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode+"");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("261004",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("261005",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /** get ticket detail */
    public void getTicketDetail(int count, String ticketId, final TicketDetailCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            // count is sent under "amount". The detail response is parsed the same way as
            // getLastTicket's, into a TicketDetail.
            params.put(KEY_AMOUNT_COUNT, count + "");
            // A null ticket id formats as "null" in the path, for example "/support/ticket/null".
            String path = String.format(Locale.ENGLISH, TICKET_PATH, ticketId);
            ApiClient.getInstance().getRequest(API_VERSION_PATH, path,
                    getCommonHeaders(), params, new ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<TicketDetail> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                // A TicketDetail body maps through toTicketDetailException. Any
                                // other data shape goes to the string-list fallback below.
                                result = gson.fromJson(response, new TypeToken<ResultData<TicketDetail>>() {
                                }.getType());
                                exception = toTicketDetailException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    if (errorResult != null) {
                                        exception = toTicketDetailException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "261106",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException("261103",
                                            "20",
                                            1003);
                                }
                            }
                            TicketDetail data;
                            // When the fallback parse succeeded, the detail is null even if the
                            // mapped exception turns out to be none.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "261102",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("261102",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. Otherwise status 400 gives "261104", 500 gives "261105", and anything
     * else gives "260701", wrapping the status text. The error code alone never selects a specific
     * exception in this helper.
     */
    private <T> IGGException toTicketDetailException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode+"");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("261104",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("261105",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /****************** get ticket list */
    public void getTicketList(String email, String filter, int from, int amount,
                              String sort, final TicketBriefsCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            // from and amount are always sent. Email and filter are added only when non-empty, so
            // a null or "" email lists tickets without that filter.
            params.put(KEY_FROM, from + "");
            params.put(KEY_AMOUNT, amount + "");
            // String.valueOf(Object) turns a null sort into the four-letter text "null", so sort
            // is always present in the query.
            params.put(KEY_SORT, String.valueOf(sort));
            if (!TextUtils.isEmpty(email)) {
                params.put(KEY_EMAIL, email);
            }
            if (!TextUtils.isEmpty(filter)) {
                params.put(KEY_FILTER, filter);
            }

            ApiClient.getInstance().getRequest(API_VERSION_PATH, TICKETS_PATH,
                    getCommonHeaders(), params, new ResponseCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<ArrayList<TicketBrief>> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                // The first parse expects a list of TicketBrief entries. Any other
                                // data shape is retried as a list of strings.
                                result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<TicketBrief>>>() {
                                }.getType());
                                exception = toTicketListException(result);
                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // A null fallback result comes from an empty body and gets the
                                    // fixed "261206" exception.
                                    if (errorResult != null) {
                                        exception = toTicketListException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "261206",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException("261203",
                                            "20",
                                            1003);
                                }
                            }
                            ArrayList<TicketBrief> data;
                            // A successful fallback parse gives the callback null data. Otherwise
                            // data comes from the first result, which is null after two failed
                            // parses.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "261202",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("261202",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. Otherwise status 400 gives "261204", 500 gives "261205", and any other
     * status gives "260701", each wrapping the status text.
     */
    private <T> IGGException toTicketListException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode+"");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("261204",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("261205",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("260701",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /****************** get category detail */
    public void getCategoryInfo(int categoryId, final CategoryInfoCallback callback) {
        try {
            // CATEGORY_PATH uses %d, so it has to be formatted with an integer. Category id 15
            // gives "/support/category/15".
            String path = String.format(Locale.ENGLISH, CATEGORY_PATH, categoryId);
            // No query parameters are sent. The response is one CategoryInfo, and this method
            // shares all its error codes with getCategories.
            ApiClient.getInstance().getRequest(API_VERSION_PATH, path,
                    getCommonHeaders(), null, new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<CategoryInfo> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {

                                // The first parse expects a CategoryInfo object. Another data
                                // shape is retried as a list of strings to read the error code and
                                // status.
                                result = gson.fromJson(response, new TypeToken<ResultData<CategoryInfo>>() {
                                }.getType());
                                exception = toCategoryInfoException(result);

                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    if (errorResult != null) {
                                        exception = toCategoryInfoException(errorResult);
                                    } else {
                                        // An empty body parses to null and gets this fixed
                                        // exception. getCategories uses the same code for the same
                                        // case.
                                        exception = CrmExceptions.buildException(
                                                "261407",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException(
                                            "261404",
                                            "20",
                                            1003);
                                }
                            }
                            CategoryInfo data;
                            // A successful fallback parse leads to null data. Otherwise data comes
                            // from the first result, which is null if both parses failed.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "261403",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("261403",
                    "31", 1004), e);
        }
    }

    /**
     * Zero means no error. Otherwise status 400 gives "261405", 500 gives "261406", and anything
     * else gives "261401", not "260701" as in the ticket helpers. Each wraps the status text.
     */
    private <T> IGGException toCategoryInfoException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode+"");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("261405",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("261406",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("261401",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }

    /****************** get categories list */
    public void getCategories(int parentId, String filter, final CategoryListCallback callback) {
        try {
            // params stays null unless one of the two optional values is present. For example,
            // parentId -1 with an empty filter sends no map, parentId 3 with a null filter sends
            // {parent_id: "3"}, and parentId -1 with filter "abc" sends {filter: "abc"}.
            Map<String, String> params = null;
            if (parentId != INVALID_ID) {
                params = new HashMap<>();
                params.put(KEY_PARENT_ID, String.valueOf(parentId));
            }
            if (!TextUtils.isEmpty(filter)) {
                // The map is created lazily, because the parent-id step above may have skipped
                // creating it.
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(KEY_FILTER_CATEGORY, filter);
            }
            ApiClient.getInstance().getRequest(API_VERSION_PATH, CATEGORIES_PATH,
                    getCommonHeaders(), params, new ResponseCallback() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(String response) {
                            Gson gson = new Gson();
                            IGGException exception;
                            ResultData<ArrayList<Category>> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {

                                // The first parse expects a list of Category entries. Any other
                                // data shape is retried as a list of strings.
                                result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<Category>>>() {
                                }.getType());
                                exception = toCategoriesException(result);

                            } catch (JsonSyntaxException jE) {
                                jE.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                    // A null fallback result comes from an empty body, which gets
                                    // the fixed "261407" exception.
                                    if (errorResult != null) {
                                        exception = toCategoriesException(errorResult);
                                    } else {
                                        exception = CrmExceptions.buildException(
                                                "261407",
                                                "20",
                                                1002);
                                    }
                                } catch (JsonSyntaxException jE2) {
                                    jE2.printStackTrace();
                                    result = null;
                                    exception = CrmExceptions.buildException(
                                            "261404",
                                            "20",
                                            1003);
                                }
                            }
                            ArrayList<Category> data;
                            // When the fallback parse succeeded, the callback gets null data.
                            // Otherwise data comes from the first result, null after two failed
                            // parses.
                            if (errorResult == null) {
                                data = handleResult(result);
                            } else {
                                handleResult(errorResult);
                                data = null;
                            }
                            callback.onSuccess(exception, data);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(CrmExceptions.buildException(
                                    "261403",
                                    "31", 1004), e);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("261403",
                    "31", 1004), e);
        }
    }

    /**
     * Gives exactly the codes toCategoryInfoException gives for the same input. Zero means no
     * error, and status 400, 500 and any other value map to "261405", "261406" and "261401", each
     * wrapping the status text. For example, error 9 with status 404 yields "261401" wrapping
     * "404".
     */
    private <T> IGGException toCategoriesException(ResultData<T> result) {
        IGGException exception;
        int errorCode = result.getError().getCode();
        IGGException innerException = IGGException.exception(errorCode+"");
        switch (errorCode) {
            case 0:
                exception = IGGException.noneException();
                break;
            default:
                int code = result.getStatus();
                IGGException statusException = IGGException.exception(code+"");
                switch (code) {
                    case 400:
                        exception = IGGException.exception("261405",
                                "20").underlyingException(statusException);
                        break;
                    case 500:
                        exception = IGGException.exception("261406",
                                "20").underlyingException(statusException);
                        break;
                    default:
                        exception = IGGException.exception("261401",
                                "10").underlyingException(statusException);
                        break;
                }
                break;
        }
        return exception;
    }
}
