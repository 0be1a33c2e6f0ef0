/*
 * Builds the current user's list of chats from the "chat" node of the Firebase Realtime Database.
 * onCreate starts three one-shot queries: chats whose myId is the saved own id, chats whose
 * chatWith is the saved own id, and chats whose myId is the saved chat reference. The last group
 * is moved over to the signed-in Firebase user. Each callback appends to the shared alrts list,
 * sorts it newest first and installs a new ChatListAdapter, so the screen shows the union of
 * whichever queries have answered, in whatever order they return. Exceptions are written as text
 * under the "errores" node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatListActivity extends AppCompatActivity {

    /**
     * Shared by all three query callbacks. It is created by the first callback that has results
     * and never cleared, so each later callback adds to what the earlier ones stored.
     */
    ArrayList<ChatMessageList> alrts;
    ListView chatList;
    /**
     * Static, so each new onCreate replaces the value left by an earlier instance of this
     * activity; the same holds for adapter below.
     */
    static FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    static ArrayAdapter<ChatMessageList> adapter;
    /**
     * chatl wraps the chat list and mensaje is the panel shown in its place; a callback swaps them
     * as soon as its query finds any chat.
     */
    LinearLayout chatl,mensaje;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);


        try{
        final FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseDatabase = FirebaseDatabase.getInstance();
        reference= firebaseDatabase.getReference().child("chat");
        // Keeps the whole chat node mirrored in the local cache, so the single-value reads below
        // can be answered from it.
        reference.keepSynced(true);
        chatList=(ListView)findViewById(R.id.chatList);
        chatl=(LinearLayout)findViewById(R.id.listchat);
        mensaje=(LinearLayout)findViewById(R.id.mensaje);
        String miid=SaveSharedPreference.getMyId(getApplicationContext());
        // without an own id, fall back to the stored chat reference
        if(miid.equals("") && !SaveSharedPreference.getRefChat(getApplicationContext()).equals("")){miid= SaveSharedPreference.getRefChat(getApplicationContext());}

        // miid only decides whether any query runs; each query reads its id from preferences
        // again. With neither id saved, nothing is queried and both panels keep their layout
        // visibility.
        if(!miid.equals("")) {
            Query query2 = reference.orderByChild("myId").equalTo(SaveSharedPreference.getMyId(getApplicationContext()));
            query2.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        // Keeps this filtered result synced locally as well, in addition to the
                        // whole node.
                        reference.orderByChild("myId").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).keepSynced(true);
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            ChatMessageList chatlist = postSnapshot.getValue(ChatMessageList.class);

                            // The unread flag exists only locally; it is true when the chat's push
                            // key is in ChatMessageService.chatMensajeNoLeido, and the adapter
                            // uses it to highlight the date.
                            if(ChatMessageService.chatMensajeNoLeido.contains(postSnapshot.getKey())){
                                chatlist.setMensajeNoLeido(true);
                            }else{
                                chatlist.setMensajeNoLeido(false);
                            }
                            if(alrts==null)alrts=new ArrayList<>();
                            alrts.add(chatlist);

                        }if(alrts!=null){
                            // Newest first by getlast: chats whose last messages are at 100 and
                            // 250 end up as [250, 100]. Long.compareTo avoids the overflow a
                            // subtraction could cause.
                            Collections.sort(alrts, new Comparator<ChatMessageList>() {
                                @Override
                                public int compare(ChatMessageList course1, ChatMessageList course2) {
                                    return Long.valueOf(course2.getlast()).compareTo(Long.valueOf(course1.getlast()));
                                }
                            });
                            // A new adapter is built over the same growing list in every callback,
                            // so the adapter installed by the last callback to finish shows the
                            // rows from all of them.
                            adapter = new ChatListAdapter(ChatListActivity.this,R.layout.firebaseuserlay,alrts);
                            ChatListActivity.this.chatList.setAdapter(adapter);
                            ChatListActivity.this.chatList.deferNotifyDataSetChanged();
                        }
                        mensaje.setVisibility(View.GONE);
                        chatl.setVisibility(View.VISIBLE);
                    }else {
                        // No chat has the own id as myId. The panels are left as they are unless
                        // another query finds chats.
                        System.out.print("NO tiene chat");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read is turned into text and discarded; the list simply lacks
                    // that query's rows.
                    databaseError.toString();
                }
            });
            Query query3 = reference.orderByChild("chatWith").equalTo(SaveSharedPreference.getMyId(getApplicationContext()));
            query3.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        reference.orderByChild("chatWith").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).keepSynced(true);
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            ChatMessageList chatlist = postSnapshot.getValue(ChatMessageList.class);
                            if(alrts==null)alrts=new ArrayList<>();
                                // Skips chats whose chatWith equals their myId. Such a chat, when
                                // its id is the saved own id, also matches query2, and this check
                                // keeps it from being listed twice.
                                if(!chatlist.chatWith.equals(chatlist.myId)){
                                    if(ChatMessageService.chatMensajeNoLeido.contains(postSnapshot.getKey())){
                                        chatlist.setMensajeNoLeido(true);
                                    }else{
                                        chatlist.setMensajeNoLeido(false);
                                    }
                                    alrts.add(chatlist);
                                }

                        }if(alrts!=null){
                            Collections.sort(alrts, new Comparator<ChatMessageList>() {
                                @Override
                                public int compare(ChatMessageList course1, ChatMessageList course2) {
                                    return Long.valueOf(course2.getlast()).compareTo(Long.valueOf(course1.getlast()));
                                }
                            });
                            adapter = new ChatListAdapter(ChatListActivity.this,R.layout.firebaseuserlay,alrts);
                            ChatListActivity.this.chatList.setAdapter(adapter);
                            ChatListActivity.this.chatList.deferNotifyDataSetChanged();
                        }
                        mensaje.setVisibility(View.GONE);
                        chatl.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toString();
                }
            });
            Query query4 = reference.orderByChild("myId").equalTo(SaveSharedPreference.getRefChat(getApplicationContext()));
            query4.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Unlike the other two callbacks, this one has its own try, so an exception
                    // while moving chats is logged to "errores" and not lost.
                    try{
                    if(dataSnapshot.exists()){
                        reference.orderByChild("myId").equalTo(SaveSharedPreference.getRefChat(getApplicationContext())).keepSynced(true);
                        for(DataSnapshot postSnapshot:dataSnapshot.getChildren()){
                            ChatMessageList chatlist=postSnapshot.getValue(ChatMessageList.class);
                            if(alrts==null)alrts=new ArrayList<>();
                            // move chats stored under the reference id to the signed-in user
                            if(fUser!=null ){

                                // Rewrites the owner of the chat from the reference id to the
                                // Firebase uid, so later myId queries for the uid will find it.
                                chatlist.myId=fUser.getUid();

                                // An empty or missing display name leaves the stored name in place.
                                if(fUser.getDisplayName()!=null && !"".equals(fUser.getDisplayName())){
                                    chatlist.myName=fUser.getDisplayName();
                                }

                                // Using the push key as the update path replaces that single chat
                                // record under "chat" with the modified object; sibling chats are
                                // untouched.
                                Map<String, Object> values = new HashMap<>();
                                values.put(postSnapshot.getKey(), chatlist);
                                reference.updateChildren(values);

                                // The new uid and name are written after clearUserName, so they
                                // are the values left in preferences for later screens and
                                // queries.
                                SaveSharedPreference.clearUserName(getApplicationContext());
                                SaveSharedPreference.setMyId(getApplicationContext(),fUser.getUid());
                                SaveSharedPreference.setMyName(getApplicationContext(),chatlist.myName);
                            }

                            // The unread flag is set after the write above, so only the in-memory
                            // copy used for display gets it.
                            if(ChatMessageService.chatMensajeNoLeido.contains(postSnapshot.getKey())){
                                chatlist.setMensajeNoLeido(true);
                            }else{
                                chatlist.setMensajeNoLeido(false);
                            }
                            alrts.add(chatlist);
                        }
                        if(alrts!=null){
                            Collections.sort(alrts, new Comparator<ChatMessageList>() {
                                @Override
                                public int compare(ChatMessageList course1, ChatMessageList course2) {
                                    return Long.valueOf(course2.getlast()).compareTo(Long.valueOf(course1.getlast()));
                                }
                            });
                            adapter = new ChatListAdapter(ChatListActivity.this,R.layout.firebaseuserlay,alrts);
                            ChatListActivity.this.chatList.setAdapter(adapter);
                            ChatListActivity.this.chatList.deferNotifyDataSetChanged();
                        }
                        mensaje.setVisibility(View.GONE);
                        chatl.setVisibility(View.VISIBLE);



                    }
                    } catch (Exception ex) {
                        ex.toString();

                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;
                        Map<String, Object> values = new HashMap<>();
                        // The key is Date.toString(), which has one-second resolution, so two
                        // errors in the same second share a key and the later one replaces the
                        // earlier. The value is the exception text followed by the manufacturer,
                        // model, SDK level and release.
                        values.put(new Date().toString(),ex.toString()+"manufacturer " + manufacturer +" | model "+ model +" |version "+ version + "  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(values);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.toString();
                }
            });
        }
        }catch (Exception ex){


            // Catches failures during setup, such as a view cast or a preference read, and logs
            // them in the same format as the query4 handler.
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            Map<String, Object> values = new HashMap<>();
            values.put(new Date().toString(),ex.toString()+"manufacturer " + manufacturer +" | model "+ model +" |version "+ version + "  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(values);
        }

    }
}
