/*
 * Stand-in for the Facebook SDK 3.x LoginButton (a sign-in service, not rebuilt here): a click
 * signs in the account this device is signed into Facebook with (Session.setDeviceAccount).
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.logIn(getContext());
            }
        });
    }

    /** The stand-in's sign-in grants whatever is asked. */
    public void setReadPermissions(List<String> permissions) {
    }
}
