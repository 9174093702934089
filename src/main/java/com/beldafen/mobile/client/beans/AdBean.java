/*
 * Holds one advertisement's descriptive fields as public strings, including number-like values
 * such as score and payout, and is Serializable so instances can go through Java serialization.
 */
package com.beldafen.mobile.client.beans;

public class AdBean implements java.io.Serializable {
    public String  name                 ;
    public String  score                ;
    public String  intro                ;
    public String  banner_image_url     ;
    public String  icon_image_url       ;
    public String  payout               ;
    public String  countries            ;
    public String  adtype               ;
    public String  ad_platfrom          ;
    public String  url                  ;
    public String  category             ;
}
