// Stand-in for the Facebook app events SDK: event names.
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
