package com.quadavan;

import android.content.Context;

import com.quadavan.inbox.InboxManager;

/**
 * Applied to the raw inbox reply before it is parsed; the reply is taken as it comes.
 */
public class InboxFetchCallback implements InboxManager.StringTransformer {

    public InboxFetchCallback(Context context) {
    }

    @Override
    public String transform(String value) {
        // The same reference is returned, so null stays null.
        return value;
    }
}
