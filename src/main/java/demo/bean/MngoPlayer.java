/*
 * Holds one character's charId, CharName, level and ServerId, all set together by the only
 * constructor; there is no no-arg constructor.
 */
package demo.bean;

public class MngoPlayer {
    private String charId;
    private String CharName;
    /**
     * level is kept as a String while ServerId is an int, so a numeric level needs parsing before
     * any arithmetic.
     */
    private String level;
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
     * CharName and ServerId start with a capital, so this setter and the constructor assign them
     * without this, as the parameter name differs in case.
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

    public MngoPlayer(String charId, String charName, String level, int serverId) {
        this.charId = charId;
        CharName = charName;
        this.level = level;
        ServerId = serverId;
    }
}
