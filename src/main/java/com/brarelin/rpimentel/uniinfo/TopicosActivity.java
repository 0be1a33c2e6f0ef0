/*
 * Loads every topic name from the local "Temas" table into a static list and shows it through a
 * TemaAdapter, whose rows handle subscribing.
 */
package com.brarelin.rpimentel.uniinfo;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class TopicosActivity extends AppCompatActivity {

    static ArrayAdapter<String> adapter;
    DBHelper dbHelper;
    DbCRUD dbCRUD;
    static ArrayList<String> temas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicos);
        ListView l = (ListView) findViewById(R.id.temasList);
        dbHelper = new DBHelper(getApplicationContext());
        dbCRUD = new DbCRUD(getApplicationContext());

        // The list is static and outlives the activity, so it is emptied first to avoid duplicate
        // topics when the activity is created again.
        if(temas.size()>0) temas.clear();
        Cursor c = dbCRUD.getTableList("Temas");
        if(c != null){
        // The first row is read before moveToNext, so the cursor must come back already positioned
        // on a row. A null cursor leaves the list empty and sets no adapter.
        do {
                temas.add(c.getString(c.getColumnIndex("tema")));
            } while (c.moveToNext());
            c.close();
            adapter = new TemaAdapter(this, R.layout.temalay,temas);
            l.setAdapter(adapter);

        }
    }
}
