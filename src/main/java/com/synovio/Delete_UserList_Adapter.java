/*
 * Builds one row per entry in the names list, showing the name with the mobile at the same index,
 * alternating two background colours and wiring a delete control. A click passes the row position
 * as a string to Delete_UserList.delete, so the context must be that activity. Both lists are held
 * by reference, so the activity's changes appear after notifyDataSetChanged.
 */
package com.synovio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Delete_UserList_Adapter extends ArrayAdapter<String> {

    private final ArrayList<String> names;
    private final ArrayList<String> mobiles;
    private Context context;

    public Delete_UserList_Adapter(Activity context,ArrayList<String> names,ArrayList<String> mobiles) {
        // Passing names to the superclass makes the row count equal its size, so mobiles must be
        // at least as long.
        super(context, R.layout.user_list, names);
        this.context = context;
        this.names = names;
        this.mobiles = mobiles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call.
        View rowView = inflater.inflate(R.layout.user_list, parent, false);

        TextView username = (TextView) rowView.findViewById(R.id.user_name);
        TextView usermobile = (TextView) rowView.findViewById(R.id.mobile_number);
        TextView delete_button = (TextView) rowView.findViewById(R.id.delete_button);
        RelativeLayout backGround = (RelativeLayout) rowView.findViewById(R.id.backGround);

        username.setText(names.get(position));
        usermobile.setText(mobiles.get(position));

        // Even positions, starting at 0, get the first colour and odd positions the second.
        if(position % 2 == 0){
            backGround.setBackgroundColor(Color.parseColor("#dadada"));
        }else{
            backGround.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The captured final position is the index the activity uses to look up both lists.
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Delete_UserList)context).delete(""+ position);
            }
        });

        return rowView;
    }

    @Override
    public int getPosition(String item) {
        return super.getPosition(item);
    }

}
