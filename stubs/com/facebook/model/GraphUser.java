/*
 * Stand-in for the Facebook SDK 3.x GraphUser (a social service, not rebuilt here).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getName();
}
