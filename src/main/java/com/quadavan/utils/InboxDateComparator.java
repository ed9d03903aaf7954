package com.quadavan.utils;

import com.quadavan.inbox.pojos.InboxMessage;

import java.util.Comparator;

/**
 * Orders inbox messages by date (epoch seconds as text), oldest first.
 */
public class InboxDateComparator implements Comparator<InboxMessage> {

    @Override
    public int compare(InboxMessage first, InboxMessage second) {
        // Dates that are not whole numbers throw NumberFormatException.
        return Long.compare(Long.parseLong(first.getDate()), Long.parseLong(second.getDate()));
    }
}
