package demo.bean;

public class MngoPlayer {
    private String charId;
    private String CharName;
    private String level;
    /**
     * This is a primitive int, so unlike the String fields it can never be null.
     */
    private int ServerId;

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return CharName;
    }

    /**
     * The field name is capitalized, so the parameter charName does not shadow it and no this
     * prefix is needed.
     */
    public void setCharName(String charName) {
        CharName = charName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getServerId() {
        return ServerId;
    }

    public void setServerId(int serverId) {
        ServerId = serverId;
    }

    /**
     * There is no no-argument constructor, so every field must be supplied here.
     */
    public MngoPlayer(String charId, String charName, String level, int serverId) {
        this.charId = charId;
        CharName = charName;
        this.level = level;
        ServerId = serverId;
    }
}
