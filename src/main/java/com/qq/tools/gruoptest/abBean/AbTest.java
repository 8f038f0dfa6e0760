/*
 * Holds one A/B experiment record in the TestConfigBean reply: name, arguments, channel, start and
 * end times, group, integer switches, a version with its comparator, and country filters. Every
 * String field starts as "", so it reads as empty rather than null unless a setter is given null.
 * The int fields start at 0. toString prints every field to help with debugging.
 */
package com.qq.tools.gruoptest.abBean;

public class AbTest {
    /**
     * The "" defaults let callers compare or test a field for emptiness without checking for null
     * first.
     */
    private String exName="";
    private String arg="";
    private String channel="";
    private String eTime="";
    private String groupArg="";
    private String groupName="";

    /**
     * newUser, open, random and recover are 0 until they are set. This class gives them no meaning
     * beyond holding the number.
     */
    private int newUser;
    private int open;
    private int random;
    private int recover;
    /**
     * Kept as raw strings. Nothing here parses the start and end times or the version, or checks
     * their format.
     */
    private String sTime="";
    private String ver="";

    private String verComparator="";
    /**
     * Comma-separated country list such as ",CN,US,", matched against the device country as
     * countryCompareType says: "EQ" (listed) or "NE" (not listed).
     */
    private String countryCode="";
    /**
     * Neither this field nor countryCode has a setter in this class, so no method here can change
     * them from their "" defaults.
     */
    private String countryCompareType="";

    public void setExName(String exName) {
        this.exName = exName;
    }

    public String getExName() {
        return exName;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    public String getArg() {
        return arg;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The accessor names use a capital E and S (setETime, getSTime). Anything that maps fields by
     * accessor name has to use these exact names.
     */
    public void setETime(String eTime) {
        this.eTime = eTime;
    }

    public String getETime() {
        return eTime;
    }

    public void setGroupArg(String groupArg) {
        this.groupArg = groupArg;
    }

    public String getGroupArg() {
        return groupArg;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public int getNewUser() {
        return newUser;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getOpen() {
        return open;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public int getRandom() {
        return random;
    }

    public void setRecover(int recover) {
        this.recover = recover;
    }

    public int getRecover() {
        return recover;
    }

    public void setSTime(String sTime) {
        this.sTime = sTime;
    }

    public String getSTime() {
        return sTime;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVer() {
        return ver;
    }

    public String getVerComparator() {
        return verComparator;
    }

    public void setVerComparator(String verComparator) {
        this.verComparator = verComparator;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryCompareType() {
        return countryCompareType;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes, so an empty value shows as '' and can be
        // told apart from a missing one.
        return "AbTest{" +
                "exName='" + exName + '\'' +
                ", arg='" + arg + '\'' +
                ", channel='" + channel + '\'' +
                ", eTime='" + eTime + '\'' +
                ", groupArg='" + groupArg + '\'' +
                ", groupName='" + groupName + '\'' +
                ", newUser=" + newUser +
                ", open=" + open +
                ", random=" + random +
                ", recover=" + recover +
                ", sTime='" + sTime + '\'' +
                ", ver='" + ver + '\'' +
                ", verComparator='" + verComparator + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryCompareType='" + countryCompareType + '\'' +
                '}';
    }
}
