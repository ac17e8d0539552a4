// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.status.StatusSetResponseBean): the reply
// type of a status post; the app declares a listener for it but never sends one.
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {
}
