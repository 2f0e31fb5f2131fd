/*
 * Stand-in for the Facebook SDK 3.x OpenGraphAction (a social service, not rebuilt here).
 */
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
}
