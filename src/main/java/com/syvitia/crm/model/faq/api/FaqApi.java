/*
 * Calls the FAQ endpoints for categories, category questions, keyword search, question detail and
 * replies, turning each reply into a typed payload plus an IGGException that describes the
 * outcome. Each public method builds params and a path, sends them through ApiClient with the
 * common headers, and in the success callback parses the body with Gson, maps error code and
 * status to an exception through a per-endpoint builder, then extracts the payload with
 * handleResult. A server reply ends in onSuccess with that exception, a none-exception when the
 * error code is 0; onFailure is reserved for request-start and transport failures and carries a
 * code-31 exception beside the raw cause.
 */
package com.syvitia.crm.model.faq.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.BaseModel;
import com.syvitia.crm.model.CrmExceptions;
import com.syvitia.crm.model.ErrorCode;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.model.faq.callback.FAQInfoListCallback;
import com.syvitia.crm.model.faq.callback.FAQSearchCallback;
import com.syvitia.crm.model.faq.callback.FAQTypeCallback;
import com.syvitia.crm.model.faq.callback.FAQWordsCallback;
import com.syvitia.sdk.error.IGGException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FaqApi extends BaseModel {
    /**
     * Sentinel for the top level: getCategories sends no parent_id when given this value.
     */
    public static final int ROOT_PARENT_ID = -1;

    private static final String CATEGORIES_PATH = "/faq/categories";                        // HTTP GET  获取faq的类型
    private static final String QUESTIONS_PATH = "/faq/questions";                            // HTTP GET 关键字搜索faq问题
    /**
     * These %d paths are filled with String.format under Locale.ENGLISH, so the id is written in
     * ASCII digits whatever the device locale; id 42 gives "/faq/question/42/reply".
     */
    private static final String QUESTION_PATH = "/faq/question/%d";                            // HTTP GET 获取faq问题详情
    private static final String QUESTION_REPLY_PATH = "/faq/question/%d/reply";
    private static final String CATEGORY_QUESTIONS_PATH = "/faq/category/%d/questions";

    private static final String PARENT_ID_PARAM = "parent_id";
    private static final String FROM_PARAM = "from";
    private static final String AMOUNT_PARAM = "amount";
    private static final String QUESTION_IDS_PARAM = "question_ids";
    private static final String KEYWORDS_PARAM = "keywords";                    // 用于关键字搜索
    private static final String TYPE_PARAM = "type";                    // 用于提交faq反馈信息的类型
    private static final String VALUES_PARAM = "values";                        // 用于提交faq反馈信息的值
    private static final String CONTENT_PARAM = "content";                        // 用于提交faq反馈信息的文本中的内容


    /**
     * Posts a reply as a form with a type field and a values field holding a JSON object; content
     * "useful" becomes values {"content":"useful"}, with Gson's JsonObject escaping any quotes in
     * the text. The callback receives the string list from the reply.
     */
    public void replyQuestion(int id, String type, String content, final FAQWordsCallback callback) {
        // Missing type or content fails at once with a request-parameter exception and a null
        // cause, and no request is sent.
        if (type == null || content == null) {
            callback.onFailure(CrmExceptions.buildException("260302", "10", ErrorCode.ERROR_FOR_REQUEST_SERVER_PARAMS), null);
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put(TYPE_PARAM, type);
            JsonObject json = new JsonObject();
            json.addProperty(CONTENT_PARAM, content);
            params.put(VALUES_PARAM, json.toString());
            String path = String.format(Locale.ENGLISH, QUESTION_REPLY_PATH, id);
            // postForm may throw IOException before anything is sent; that case reaches the catch
            // below and reports the same network exception as a transport failure.
            ApiClient.getInstance().postForm(API_VERSION_PATH, path, getCommonHeaders(), params, new ResponseCallback() {
                @SuppressWarnings("Duplicates")
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<String>> result = null;
                    IGGException e = null;
                    try {
                        // Gson returns null for an empty body, which gets the null-response
                        // exception; a syntax error gets the parse exception. Neither stops
                        // handleResult and onSuccess below.
                        result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                        }.getType());
                        if (result != null) {
                            e = buildReplyError(result);
                        } else {
                            e = CrmExceptions.buildException("260308", "20", ErrorCode.ERROR_NULL_RESPONSE);
                        }
                    } catch (JsonSyntaxException e2) {
                        e2.printStackTrace();
                        e = CrmExceptions.buildException("260305", "20", ErrorCode.ERROR_JSON_PARSE);
                    }
                    // words is null whenever parsing failed or status is not 200, so the caller
                    // should read e to learn why.
                    ArrayList<String> words = handleResult(result);
                    callback.onSuccess(e, words);
                }

                @Override
                public void onFailure(Exception err) {
                    // The original transport exception is passed through as the second argument,
                    // beside a network-coded IGGException.
                    callback.onFailure(CrmExceptions.buildException("260304", "31", ErrorCode.ERROR_NETWORK), err);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260304", "31", ErrorCode.ERROR_NETWORK), e);
        }
    }

    /**
     * Maps a parsed reply to an exception: error code 0 means success regardless of status;
     * otherwise status 400 and 500 get their own codes and any other status falls back to 260301
     * with code 10, each wrapping the status as an underlying exception. Example: error code 9
     * with status 500 gives exception("260307","20") over exception("500").
     */
    private <T> IGGException buildReplyError(ResultData<T> result) {
        IGGException e = null;
        int code = result.getError().getCode();
        if (code == 0) {
            e = IGGException.noneException();
        } else {
            int status = result.getStatus();
            IGGException underlying = IGGException.exception("" + status);
            if (status == 400) {
                e = IGGException.exception("260306", "20").underlyingException(underlying);
            } else if (status == 500) {
                e = IGGException.exception("260307", "20").underlyingException(underlying);
            } else {
                e = IGGException.exception("260301", "10").underlyingException(underlying);
            }
        }
        return e;
    }


    /**
     * Fetches one question's details. The body is read first as an FAQInfo payload and, if that
     * throws a syntax error, again as a string-list payload, so a reply whose data is a list
     * rather than an object still yields its error code and status.
     */
    public void getQuestionDetail(int id, final FAQInfoCallback callback) {
        try {
            String path = String.format(Locale.ENGLISH, QUESTION_PATH, id);
            // No query params; the question id travels only in the path.
            ApiClient.getInstance().getRequest(API_VERSION_PATH, path, getCommonHeaders(), null, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    IGGException e = null;
                    ResultData<FAQInfo> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(response, new TypeToken<ResultData<FAQInfo>>() {
                        }.getType());
                        if (result != null) {
                            e = buildDetailError(result);
                        } else {
                            e = CrmExceptions.buildException("260507", "20", ErrorCode.ERROR_NULL_RESPONSE);
                        }
                    } catch (JsonSyntaxException e2) {
                        e2.printStackTrace();
                        try {
                            // A successful second parse leaves errorResult non-null, which decides
                            // the branch after the try.
                            errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                            if (errorResult != null) {
                                e = buildDetailError(errorResult);
                            } else {
                                e = CrmExceptions.buildException("260507", "20", ErrorCode.ERROR_NULL_RESPONSE);
                            }
                        } catch (JsonSyntaxException e1) {
                            e1.printStackTrace();
                            // Reached only when the body fits neither shape, so both result and
                            // errorResult are null and info stays null.
                            e = CrmExceptions.buildException("260504", "20", ErrorCode.ERROR_JSON_PARSE);
                            result = null;
                        }
                    }
                    FAQInfo info = null;
                    // With errorResult set, handleResult still runs for its logging and possible
                    // 4003 broadcast, but its return value is dropped and info stays null. If both
                    // parses failed, handleResult(null) also returns null.
                    if (errorResult == null) {
                        info = handleResult(result);
                    } else {
                        handleResult(errorResult);
                    }

                    callback.onSuccess(e, info);
                }

                @Override
                public void onFailure(Exception err) {
                    // An IOException from getRequest and an asynchronous transport error produce
                    // the same 260503 exception, so the caller sees one code for both.
                    callback.onFailure(CrmExceptions.buildException("260503", "31", ErrorCode.ERROR_NETWORK), err);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260503", "31", ErrorCode.ERROR_NETWORK), e);
        }
    }

    /**
     * Example for the detail endpoint: error code 5 with status 404 falls through to
     * exception("260501","10") wrapping exception("404"), while error code 0 gives noneException
     * even if status is 400.
     */
    private <T> IGGException buildDetailError(ResultData<T> result) {
        IGGException e = null;
        int code = result.getError().getCode();
        if (code == 0) {
            e = IGGException.noneException();
        } else {
            int status = result.getStatus();
            IGGException underlying = IGGException.exception("" + status);
            if (status == 400) {
                e = IGGException.exception("260505", "20").underlyingException(underlying);
            } else if (status == 500) {
                e = IGGException.exception("260506", "20").underlyingException(underlying);
            } else {
                e = IGGException.exception("260501", "10").underlyingException(underlying);
            }
        }
        return e;
    }

    /**
     * Searches questions by keyword with the same two-stage parse as getQuestionDetail, delivering
     * a FAQKeywordSearchResult or null.
     */
    public void searchQuestions(String keywords, final FAQSearchCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            // UnsupportedEncodingException is a subclass of IOException, so an encoding failure
            // lands in the catch at the end and is reported as a network failure.
            params.put(KEYWORDS_PARAM, URLEncoder.encode(keywords, "UTF-8"));
            ApiClient.getInstance().getRequest(API_VERSION_PATH, QUESTIONS_PATH, getCommonHeaders(), params, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    IGGException e = null;
                    ResultData<FAQKeywordSearchResult> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(response, new TypeToken<ResultData<FAQKeywordSearchResult>>() {
                        }.getType());
                        // As in getQuestionDetail, a null parse result is reported as a
                        // null-response error.
                        if (result != null) {
                            e = buildSearchError(result);
                        } else {
                            e = CrmExceptions.buildException("260507", "20", ErrorCode.ERROR_NULL_RESPONSE);
                        }
                    } catch (JsonSyntaxException e2) {
                        e2.printStackTrace();
                        try {
                            errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                            if (errorResult != null) {
                                e = buildSearchError(errorResult);
                            } else {
                                e = CrmExceptions.buildException("260507", "20", ErrorCode.ERROR_NULL_RESPONSE);
                            }
                        } catch (JsonSyntaxException e1) {
                            e1.printStackTrace();
                            e = CrmExceptions.buildException("260504", "20", ErrorCode.ERROR_JSON_PARSE);
                            result = null;
                        }
                    }
                    FAQKeywordSearchResult results = null;
                    if (errorResult == null) {
                        // Only a reply parsed as FAQKeywordSearchResult with status 200 yields
                        // results; the list-shaped fallback never does.
                        results = handleResult(result);
                    } else {
                        handleResult(errorResult);
                    }

                    callback.onSuccess(e, results);
                }

                @Override
                public void onFailure(Exception err) {
                    callback.onFailure(CrmExceptions.buildException("260503", "31", ErrorCode.ERROR_NETWORK), err);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260503", "31", ErrorCode.ERROR_NETWORK), e);
        }
    }

    /**
     * Shares its 400 and 500 codes with buildDetailError; only the fallback 260502 differs, so a
     * caller telling the two endpoints apart must rely on that fallback or on which callback
     * fired.
     */
    private <T> IGGException buildSearchError(ResultData<T> result) {
        IGGException e = null;
        int code = result.getError().getCode();
        if (code == 0) {
            e = IGGException.noneException();
        } else {
            int status = result.getStatus();
            IGGException underlying = IGGException.exception("" + status);
            if (status == 400) {
                e = IGGException.exception("260505", "20").underlyingException(underlying);
            } else if (status == 500) {
                e = IGGException.exception("260506", "20").underlyingException(underlying);
            } else {
                e = IGGException.exception("260502", "10").underlyingException(underlying);
            }
        }
        return e;
    }

    /**
     * Pages through one category's questions: from and amount are sent as decimal strings, e.g.
     * from 20 and amount 10 become "20" and "10", and categoryId fills the path.
     */
    public void getCategoryQuestions(int from, int amount, int categoryId, final FAQInfoListCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(FROM_PARAM, String.valueOf(from));
            params.put(AMOUNT_PARAM, String.valueOf(amount));
            String path = String.format(Locale.ENGLISH, CATEGORY_QUESTIONS_PATH, categoryId);
            ApiClient.getInstance().getRequest(API_VERSION_PATH, path, getCommonHeaders(), params, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    IGGException e = null;
                    ResultData<ArrayList<FAQInfo>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<FAQInfo>>>() {
                        }.getType());
                        // A null parse result is reported as a null-response error.
                        if (result != null) {
                            e = buildCategoryQuestionsError(result);
                        } else {
                            e = CrmExceptions.buildException("260407", "20", ErrorCode.ERROR_NULL_RESPONSE);
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        try {
                            // Fallback parse as in getQuestionDetail; success here routes the
                            // reply through handleResult only for its side effects, leaving list
                            // null.
                            errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                            if (errorResult != null) {
                                e = buildCategoryQuestionsError(errorResult);
                            } else {
                                e = CrmExceptions.buildException("260407", "20", ErrorCode.ERROR_NULL_RESPONSE);
                            }
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                            e = CrmExceptions.buildException("260404", "20", ErrorCode.ERROR_JSON_PARSE);
                            result = null;
                        }
                    }
                    ArrayList<FAQInfo> list = null;
                    if (errorResult == null) {
                        // For status 200 this is the parsed list, which may be empty; a null list
                        // means no usable payload.
                        list = handleResult(result);
                    } else {
                        handleResult(errorResult);
                    }

                    callback.onSuccess(e, list);
                }

                @Override
                public void onFailure(Exception err) {
                    callback.onFailure(CrmExceptions.buildException("260403", "31", ErrorCode.ERROR_NETWORK), err);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260403", "31", ErrorCode.ERROR_NETWORK), e);
        }
    }

    /**
     * Error mapping for the category-question list: code 0 gives noneException, otherwise 400, 500
     * and any other status map to 260405, 260406 and 260401 with the status wrapped beneath.
     */
    private <T> IGGException buildCategoryQuestionsError(ResultData<T> result) {
        IGGException e = null;
        int code = result.getError().getCode();
        if (code == 0) {
            e = IGGException.noneException();
        } else {
            int status = result.getStatus();
            IGGException underlying = IGGException.exception("" + status);
            if (status == 400) {
                e = IGGException.exception("260405", "20").underlyingException(underlying);
            } else if (status == 500) {
                e = IGGException.exception("260406", "20").underlyingException(underlying);
            } else {
                e = IGGException.exception("260401", "10").underlyingException(underlying);
            }
        }
        return e;
    }

    /**
     * Lists categories under parentId; ROOT_PARENT_ID leaves params null so buildUrl gets no query
     * values, while parentId 5 adds parent_id with the value "5".
     */
    public void getCategories(int parentId, final FAQTypeCallback callback) {
        try {
            Map<String, String> params = null;
            if (parentId != ROOT_PARENT_ID) {
                params = new HashMap<>();
                params.put(PARENT_ID_PARAM, String.valueOf(parentId));
            }
            ApiClient.getInstance().getRequest(API_VERSION_PATH, CATEGORIES_PATH, getCommonHeaders(), params, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    IGGException e = null;
                    ResultData<ArrayList<FAQType>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<FAQType>>>() {
                        }.getType());
                        // A null parse result is reported as a null-response error.
                        if (result != null) {
                            e = buildCategoriesError(result);
                        } else {
                            e = CrmExceptions.buildException("260107", "20", ErrorCode.ERROR_NULL_RESPONSE);
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        try {
                            // Same fallback parse as the other list methods; when it succeeds,
                            // errorResult suppresses the category list.
                            errorResult = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                            if (errorResult != null) {
                                e = buildCategoriesError(errorResult);
                            } else {
                                e = CrmExceptions.buildException("260107", "20", ErrorCode.ERROR_NULL_RESPONSE);
                            }
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                            e = CrmExceptions.buildException("260104", "20", ErrorCode.ERROR_JSON_PARSE);
                            result = null;
                        }
                    }
                    ArrayList<FAQType> list = null;
                    if (errorResult == null) {
                        list = handleResult(result);
                    } else {
                        handleResult(errorResult);
                    }

                    callback.onSuccess(e, list);
                }

                @Override
                public void onFailure(Exception err) {
                    callback.onFailure(CrmExceptions.buildException("260103", "31", ErrorCode.ERROR_NETWORK), err);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(CrmExceptions.buildException("260103", "31", ErrorCode.ERROR_NETWORK), e);
        }
    }

    /**
     * Builds the getCategories outcome: error code 0 gives noneException, otherwise status 400,
     * 500 and any other status map to 260105, 260106 and 260101 in turn, each wrapping the status.
     */
    private <T> IGGException buildCategoriesError(ResultData<T> result) {
        IGGException e = null;
        int code = result.getError().getCode();
        if (code == 0) {
            e = IGGException.noneException();
        } else {
            int status = result.getStatus();
            IGGException underlying = IGGException.exception("" + status);
            if (status == 400) {
                e = IGGException.exception("260105", "20").underlyingException(underlying);
            } else if (status == 500) {
                e = IGGException.exception("260106", "20").underlyingException(underlying);
            } else {
                e = IGGException.exception("260101", "10").underlyingException(underlying);
            }
        }
        return e;
    }
}
