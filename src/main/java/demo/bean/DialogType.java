/*
 * Holds a type string paired with an iggid string, set either by the two-argument constructor or
 * by setters after the no-arg constructor.
 */
package demo.bean;

public class DialogType {
    private String type;
    private String iggid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIggid() {
        return iggid;
    }

    public void setIggid(String iggid) {
        this.iggid = iggid;
    }

    public DialogType() {
    }

    public DialogType(String type, String iggid) {
        this.type = type;
        this.iggid = iggid;
    }
}
