/*
 * Holds one account's display data: title, description, link, refresh period, icon name, date,
 * beacon entries and two raw strings. The constructors chain from the seven-argument form, which
 * normalises the period, and each longer form sets one more field, with the widest also splitting
 * a pipe-separated beacon string into a list.
 */
package com.bravanex.irukey.doosan;

import java.util.ArrayList;

public class AccI {
    private int columnId;
    private static final String TITLE_DEFAULT = "";
    private static final String DESC_DEFAULT = "";
    private static final String MURL_DEFAULT = "";
    private static final int PERIOD_DEFAULT = 30;

    private String title = TITLE_DEFAULT;
    private String desc = DESC_DEFAULT;
    private String murl = MURL_DEFAULT;
    private int period = PERIOD_DEFAULT;
    /**
     * Stays empty unless the ten-argument constructor receives a non-empty beacon string.
     */
    private ArrayList<String> beaconList= new ArrayList<String>();
    private String ridBase;
    private String diff;
    private String date="";
    private String iconName="";

    public AccI(){}

    public AccI(String ridBase, String diff, int columnId_,
                       String title_, String desc_,
                       String period_, String murl_){
        this();
        this.ridBase = ridBase;
        this.diff = diff;
        this.columnId = columnId_;
        this.title = title_;
        this.desc = desc_;
        this.murl = murl_;

        // An empty period becomes "0" so it maps to the default below. A null period throws here,
        // and a non-numeric one makes Integer.valueOf throw NumberFormatException.
        period_=period_.compareTo("")==0? "0": period_;
        Integer intPeriod = Integer.valueOf(period_);
        // A zero value falls back to PERIOD_DEFAULT, so "" or "0" gives 30 while "45" gives 45.
        this.period = intPeriod ==0 ? PERIOD_DEFAULT : intPeriod;
    }

    public AccI(String ridBase, String diff, int columnId_, String title_, String desc_, String period_, String murl_, String icon){
        this(ridBase,diff,columnId_,title_,desc_,period_,murl_);
        this.iconName = icon;
    }

    public AccI(String ridBase,String diff,int columnId_, String title_, String desc_, String period_, String murl_, String icon, String date){
        this(ridBase,diff,columnId_,title_,desc_,period_,murl_,icon);
        this.date = date;
    }


    public AccI(String ridBase, String diff, int columnId_, String title_, String desc_,String period_, String murl_, String icon,String date,  String beacon){
        this(ridBase,diff,columnId_,title_,desc_,period_,murl_,icon,date);

        // Bcn list
        if(beacon != null && !beacon.equals("")) {
            // Splits on a literal pipe: "b1|b2" yields two entries, "b1||b2" keeps an empty middle
            // entry, and String.split drops trailing empty entries.
            String[] bcns = beacon.split("\\|");

            for (String p : bcns) {
                this.beaconList.add(p);
            }
        }
    }


    // accessor
    public int getColumnId() { return columnId; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public int getPeriod(){ return period; }
    public String getMurl() { return murl; }
    public String getIconName(){
        return iconName;
    }
    public String getDate(){ return this.date;}
    /**
     * Returns the live list, so a caller's changes show up in this object.
     */
    public ArrayList<String> getBeaconList(){ return this.beaconList; }
    public String getRidBase(){ return this.ridBase; }
    public String getDiff(){ return this.diff; }
}
