/*
 * Stand-in for the Facebook SDK 3.x HttpMethod (a social service, not rebuilt here).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
