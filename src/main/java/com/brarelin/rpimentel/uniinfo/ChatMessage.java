package com.brarelin.rpimentel.uniinfo;

import java.util.Date;

/**
 * One chat message, stored under "chatsemestre" or inside a chat's chatMessages. Built from
 * Firebase through the no-arg constructor and the setters, so the getter and setter names are the
 * stored property names.
 */
public class ChatMessage {
    String messageText;
    /**
     * The sender's display name, shown above the text.
     */
    String messageUser;
    /**
     * The sender's user id.
     */
    String messageUserId;
    /**
     * Milliseconds since the epoch.
     */
    long messageTime;
    /**
     * The message this one answers or reports, or null.
     */
    ChatMessage messageReferenced;

    /**
     * Stamps the current time, so a new message sorts after the ones already sent.
     */
    public ChatMessage(String messageText, String messageUser, String messageUserId) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageUserId = messageUserId;
        this.messageTime = new Date().getTime();
    }

    /**
     * Firebase needs a no-argument constructor. messageTime stays 0 here, which
     * ChatMessageList.getlast relies on as its starting value.
     */
    public ChatMessage() {
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public String getMessageUserId() {
        return messageUserId;
    }

    public void setMessageUserId(String messageUserId) {
        this.messageUserId = messageUserId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public ChatMessage getMessageReferenced() {
        return messageReferenced;
    }

    public void setMessageReferenced(ChatMessage messageReferenced) {
        this.messageReferenced = messageReferenced;
    }
}
