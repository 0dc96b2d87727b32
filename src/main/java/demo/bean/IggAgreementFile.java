/*
 * Groups a title, a localized caption, a localized action and a list of IggAgreementItem entries
 * into one terms record. It is filled either by the four-argument constructor or by setters after
 * the no-arg constructor, which leaves every field null.
 */
package demo.bean;

import java.util.ArrayList;

/*
 * 条款文件
 */
public class IggAgreementFile {
    private String title;
    private String localizedCaption;
    private String localizedAction;
    /**
     * The list is kept by reference: the constructor, setList and getList all share the caller's
     * ArrayList, so a change made through any of them shows in this object.
     */
    private ArrayList<IggAgreementItem> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalizedCaption() {
        return localizedCaption;
    }

    public void setLocalizedCaption(String localizedCaption) {
        this.localizedCaption = localizedCaption;
    }

    public String getLocalizedAction() {
        return localizedAction;
    }

    public void setLocalizedAction(String localizedAction) {
        this.localizedAction = localizedAction;
    }

    public ArrayList<IggAgreementItem> getList() {
        return list;
    }

    public void setList(ArrayList<IggAgreementItem> list) {
        this.list = list;
    }

    public IggAgreementFile() {
    }

    public IggAgreementFile(String title, String localizedCaption, String localizedAction, ArrayList<IggAgreementItem> list) {
        this.title = title;
        this.localizedCaption = localizedCaption;
        this.localizedAction = localizedAction;
        this.list = list;
    }

    @Override
    public String toString() {
        // Null fields and a null list print as the text null; a non-null list prints through
        // ArrayList.toString, which calls each element's toString inside square brackets.
        return "IggAgreementFile{" +
                "title='" + title + '\'' +
                ", localizedCaption='" + localizedCaption + '\'' +
                ", localizedAction='" + localizedAction + '\'' +
                ", list=" + list +
                '}';
    }
}
