package com.syvitia.crm.model.ticket.protocol;

/**
 * 问题处理结果反馈接口
 */
public interface ResolutionFeedback {
    /**
     * 问题已经成功解决
     */
    public static final String FEEDBACK_SOLVED = "solved";
    /**
     *  问题未解决
     */
    public static final String FEEDBACK_UNSOLVED = "unsolved";
    /**
     * faq帮助我解决了问题
     */
    public static final String FEEDBACK_USEFUL = "useful";
    /**
     * FAQ并没有帮助我解决相关问题
     */
    public static final String FEEDBACK_USELESS = "useless";
}
