package com.quadavan.inbox.pojos;

/**
 * An entry of a message's popup list.
 */
public interface InboxItem {

    /**
     * The text a popup entry shows.
     */
    String getLabel();
}
