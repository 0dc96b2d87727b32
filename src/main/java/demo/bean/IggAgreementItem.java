package demo.bean;

/*
 * 条款文件中的一项
 */
public class IggAgreementItem {
}
