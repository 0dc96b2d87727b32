/*
 * Holds shared constants: the two ways to open questions when an unfinished ticket exists, three
 * HTTP status codes, and the VIP type enum.
 */
package com.syvitia.crm.module;

public class Constant {

    public interface IGGCRMGotoQuestionWayTypes {
        /**
         * 新问题或问题管理入口按钮点击，且存在未完结工单时，1：省略问题列表，直接打开最新工单提交问题，的入口参数
         */
        public static final int GOTO_QUESTION_WAY_1 = 0x01;

        /**
         * 新问题或问题管理入口按钮点击，且存在未完结工单时，2：打开问题列表界面的入口参数
         */
        public static final int GOTO_QUESTION_WAY_2 = 0x02;
    }

    public interface HttpStatusCodes {
        public static final int HTTP_OK = 200;
        public static final int HTTP_BAD_REQUEST = 400;
        public static final int HTTP_SERVER_ERROR = 500;
    }

    /**
     * IGGContainerActivity stores these as ordinals, so PROFILE is 2.
     */
    public enum VIPType {
        VIP,
        NO_VIP,
        PROFILE;
    }
}
