/*
 * Price-structure entry with a minimum distance, a time slot and a price, all kept as strings.
 */
package com.valtavex.module;

public class Price extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    public String mindistance;
    
    public String timeslot;
    
    public String price;
}
