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
     * The same list object is kept by the constructor and setList and handed out by getList.
     * Changes made through any reference show up in this object.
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

    /**
     * No copy is made here; passing null leaves the list null rather than empty.
     */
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
        // Concatenating the list calls each item's toString. A null list or null text field prints
        // as the word null.
        return "IggAgreementFile{" +
                "title='" + title + '\'' +
                ", localizedCaption='" + localizedCaption + '\'' +
                ", localizedAction='" + localizedAction + '\'' +
                ", list=" + list +
                '}';
    }
}
