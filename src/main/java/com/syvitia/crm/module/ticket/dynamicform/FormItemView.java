/*
 * Defines the contract for a dynamic form field view. FormSubmitHelper finds each field by its
 * item's numeric id and reads its value through getResult. The setters configure the title,
 * default value, hint and the required, phone, email and image validation flags.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import java.util.List;

public interface FormItemView {

    /*
    设置表单项标题
     */
    void setTitle(String title);

    /*
    是否是必填项
     */
    void setFilterRequired(boolean required);

    /*
    是否需要验证电话
     */
    void setFilterPhone(boolean phone);

    /*
    是否需要验证电子邮件
     */
    void setFilterEmail(boolean email);

    /*
    是否需要验证图片
     */
    void setFilterImage(boolean image);

    /*
    设置默认值
     */
    void setResult(String result);

    /*
    设置提示
     */
    void setHintResult(String hint);

    /*
    获取结果
     */
    String getResult();

    /*
    设置多个结果
     */
    void setResults(List<String> results);

    boolean getFilterRequired();

    boolean getFilterPhone();

    boolean getFilterEmail();

    boolean getFilterImage();

}
