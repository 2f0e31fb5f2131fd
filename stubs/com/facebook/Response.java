/*
 * Stand-in for the Facebook SDK 3.x Response (a social service, not rebuilt here): the answer to a
 * Graph request.
 */
package com.facebook;

public class Response {

    Response() {
    }
}
