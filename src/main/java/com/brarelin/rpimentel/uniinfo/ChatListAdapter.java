/*
 * Turns each ChatMessageList into a row that shows the other party's name, an excerpt and the date
 * of the newest message, and a highlight when the chat is unread. Tapping a row opens ChatActivity
 * for that chat. players is the caller's list itself, not a copy, so rows the activity adds to
 * that list appear once the list view refreshes.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter<ChatMessageList> implements Filterable {
    private LayoutInflater mInflater;
    Context context;
    int resource;
    ArrayList<ChatMessageList> players,filterList;
    ComercioAdapter.CustomFilter filter;
    DatabaseReference reference;
    public ChatListAdapter(Context context, int resource, ArrayList<ChatMessageList> objects) {
        super(context, resource, objects);
        this.players=objects;
        filterList=objects;
        this.resource=resource;
        this.context=context;
    }
    public int getCount() {
        return players.size();
    }

    public ChatMessageList getItem(int position) {
        return players.get(position);
    }

    /**
     * indexOf compares with equals, which ChatMessageList does not override, so it finds this same
     * object. The result is the position unless the same object also sits earlier in the list.
     */
    public long getItemId(int position) {
        return players.indexOf(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh chatlistlay row is inflated on every call, so nothing carries over from a
        // recycled view.
        View v = mInflater.inflate(R.layout.chatlistlay, null);
        ChatMessage ultimo=null;
        ChatMessageList as=null;
        try {
            as=players.get(position);

            TextView nombre = (TextView) v.findViewById(R.id.Nombre);
            TextView tipo = (TextView) v.findViewById(R.id.txtdescripcion);
            TextView email = (TextView) v.findViewById(R.id.textView2);
            // Both branches set the color and the typeface: red bold for unread, grey normal
            // otherwise.
            if(as.isMensajeNoLeido()){
                email.setTextColor(Color.RED);
                email.setTypeface(null, Typeface.BOLD);
            }else{
                email.setTextColor(Color.parseColor("#8a000000"));
                email.setTypeface(null, Typeface.NORMAL);
            }

            // Shows the other participant: if the saved own id owns the chat, the row shows
            // chatWithName, otherwise it shows myName.
            if(as.myId.equals(SaveSharedPreference.getMyId(getContext()))){

                nombre.setText(as.chatWithName.toString());
            }else{
                nombre.setText(as.myName.toString());
            }
            // Picks the message with the greatest time; each time is turned into a string and
            // parsed back to a long. With no messages, ultimo stays null and the date and excerpt
            // keep the layout's text.
            for (ChatMessage dato : as.chatMessages.values()) {
                if(ultimo==null || Long.parseLong(dato.getMessageTime()+"")>Long.parseLong(ultimo.getMessageTime()+"")){
                    ultimo=dato;
                }

            }
            if(ultimo!=null){
                email.setText( DateFormat.format("dd-MM-yyyy (HH:mm:ss)",ultimo.getMessageTime()));
                // Caps the excerpt at 30 characters: a 45-character message shows "-" followed by
                // its first 30 characters.
                if(ultimo.getMessageText().length()>30){
                    tipo.setText( "-"+ultimo.getMessageText().substring(0,30));
                }else{
                    tipo.setText( "-"+ultimo.getMessageText().toString());
                }

            }

            final ChatMessageList finalAs = as;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static ChatActivity fields are set before startActivity so they hold
                    // this row's chat when the activity starts. myName comes from preferences, not
                    // from the row.
                    ChatActivity.chatWith = finalAs.chatWith;
                    ChatActivity.chatWithName = finalAs.chatWithName;
                    ChatActivity.myId=finalAs.myId;
                    ChatActivity.myName=SaveSharedPreference.getMyName(context.getApplicationContext());
                    context.startActivity(new Intent(context, ChatActivity.class));
                }
            });

        }catch (Exception ex){ex.toString();System.out.print("");}

        return v;
    }

}
