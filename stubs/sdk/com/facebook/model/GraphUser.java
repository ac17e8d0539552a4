// Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphUser): the /me reply of a stand-in Request.
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
