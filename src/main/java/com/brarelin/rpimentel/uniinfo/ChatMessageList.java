/*
 * Holds one chat record as it is read from the chat node: the two participants' ids and names, the
 * messages keyed by their ids, and an unread flag that exists only locally. getlast returns the
 * newest message time, which the chat list uses for ordering.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.HashMap;

public class ChatMessageList {
    String chatWith,chatWithName,myId,myName;
    boolean mensajeNoLeido=false;
    HashMap<String, ChatMessage> chatMessages = new HashMap<>();
    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public boolean isMensajeNoLeido() {
        return mensajeNoLeido;
    }

    public void setMensajeNoLeido(boolean mensajeNoLeido) {
        this.mensajeNoLeido = mensajeNoLeido;
    }

    public HashMap<String, ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(HashMap<String, ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    /**
     * Starts from a new ChatMessage rather than null, so the null check never applies. The result
     * is the blank message's time unless a stored message has a greater one, in which case it is
     * the greatest stored time.
     */
    public long getlast( ){
        ChatMessage ultimo=new ChatMessage();
        for (ChatMessage dato : chatMessages.values()){
            if(ultimo==null || Long.parseLong(dato.getMessageTime()+"")>Long.parseLong(ultimo.getMessageTime()+"")){
                ultimo=dato;
            }
        }
        return Long.parseLong(ultimo.getMessageTime()+"");
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public String getChatWithName() {
        return chatWithName;
    }

    public void setChatWithName(String chatWithName) {
        this.chatWithName = chatWithName;
    }

}
