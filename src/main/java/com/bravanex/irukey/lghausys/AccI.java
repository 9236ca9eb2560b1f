/*
 * Holds one row of the accounts table, filled by AccM.refreshInfoList in column order and never
 * changed afterwards, since there are no setters. Activities read it through the getters, and
 * columnId is the key that AccM uses for updates and deletes.
 */
package com.bravanex.irukey.lghausys;

/**
 * One account row. iconName is "0" when the account is bookmarked and "1" when it is not; murl is
 * null when the account has no log-in URL.
 */
public class AccI {
    /**
     * Database primary key, not the list position: positions shift when an earlier row is deleted,
     * but this value stays with the row.
     */
    private int columnId;
    private String title;
    private String desc;
    private String murl;
    private String iconName;
    private int period;
    private String seed;
    private String pin;

    public AccI(int columnId, String title, String desc, String murl, String iconName, int period, String seed, String pin) {
        this.columnId = columnId;
        this.title = title;
        this.desc = desc;
        this.murl = murl;
        this.iconName = iconName;
        this.period = period;
        this.seed = seed;
        this.pin = pin;
    }

    public int getColumnId() {
        return columnId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getMurl() {
        return murl;
    }

    public String getIconName() {
        return iconName;
    }

    public int getPeriod() {
        return period;
    }

    public String getSeed() {
        return seed;
    }

    public String getPin() {
        return pin;
    }
}
