/*
 * When the Firebase Instance ID token changes and differs from the saved token, publishes the new
 * value. It looks in the "token" node for the entry holding the old token and swaps in the new
 * token. If no such entry exists, it saves the new token in preferences, stops ChatMessageService
 * and pushes a new active Token entry. A separate query writes the token into the user's own
 * record when that user exists. The two queries run at the same time, and nothing orders their
 * callbacks.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

/**
 * Service for FirebaseInstanceID
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();



        // String.equals returns false for null, so a null refreshed token also counts as changed.
        if (!SaveSharedPreference.getToken(getApplicationContext()).equals(refreshedToken)){

            FirebaseDatabase.getInstance().getReference().child("token").orderByChild("token").equalTo(SaveSharedPreference.getToken(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {


                @Override
                public void onCancelled(DatabaseError databaseError) {

                    String errors =databaseError.toString();
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    if (snapshot.exists()) {
                        // Only the first entry holding the old token is updated, even if several
                        // match.
                        DataSnapshot entry = snapshot.getChildren().iterator().next();
                        Token Msg=new Token();
                        Msg = entry.getValue(Token.class);



                        // The entry's other fields, such as estado and userId, are kept; only the
                        // token changes. The update then rewrites that entry under its existing
                        // key.
                        Msg.setToken(refreshedToken);

                        Map<String, Object> userUpdates = new HashMap<>();
                        String key= SaveSharedPreference.getToken(getApplicationContext());
                        userUpdates.put(entry.getKey(), Msg);

                        FirebaseDatabase.getInstance().getReference("token").updateChildren(userUpdates);



                    }


                    else{


                        // Create new preferences for storing information
                        SaveSharedPreference.setToken(getApplicationContext(),refreshedToken);//set token

                        try{

                            stopService(new Intent(getApplicationContext(),ChatMessageService.class));

                        }
                        catch (Exception ex){
                            ex.getStackTrace();
                        }


                        Token Msg=new Token();

                        Msg.setEstado("");
                        Msg.setToken(refreshedToken);
                        // The second setEstado call wins, so the new entry is stored as "activo".
                        Msg.setEstado("activo");




                        Msg.setUserId(SaveSharedPreference.getMyId(getApplicationContext()));



                        Map<String, Object> appsUpd = new HashMap<>();
                        // push().getKey() makes a unique, time-ordered key locally without writing
                        // anything; the write happens in updateChildren below.
                        String id = FirebaseDatabase.getInstance().getReference("token").push().getKey();
                        appsUpd.put(id, Msg);

                        FirebaseDatabase.getInstance().getReference("token").updateChildren(appsUpd);

                    }
                }

            });

            // Checks that a users entry with this userId exists before writing the token into it.
            FirebaseDatabase.getInstance().getReference().child("users").orderByChild("userId").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {


                @Override
                public void onCancelled(DatabaseError databaseError) {

                    String errors =databaseError.toString();
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    if (snapshot.exists()) {

                        // Writes to the child named by the saved id itself, not to the key of the
                        // matched snapshot.
                        FirebaseDatabase.getInstance().getReference().child("users").child(SaveSharedPreference.getMyId(getApplicationContext())).child("token").setValue(refreshedToken);
                    }



                }

            });

        }




        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        Log.d(TAG, "Refreshed token received");
    }


}
