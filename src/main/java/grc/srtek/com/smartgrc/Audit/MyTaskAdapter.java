/*
 * Turns each TaskModel in the list into a freshly inflated mytask_row view for a ListView. Each
 * row shows the activity name, an HH:mm start–end range cut from the model's time strings, the
 * status, the store name and, when getmOther has text, a comments line. The status text is
 * coloured by a case-insensitive match on "completed" or "not completed". The list passed to the
 * constructor is the one getView indexes by position.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.TaskModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.R;

import java.util.ArrayList;

public class MyTaskAdapter extends ArrayAdapter<TaskModel> {

    private final Context context;
    private final ArrayList<TaskModel> values;
    private DataBase_Adapter mDataBase;

    public MyTaskAdapter(Context context, int textViewResourceId,
                         ArrayList<TaskModel> ActivityList) {
        // getView inflates its own row layout, so the superclass gets -1 as its resource id
        // instead of textViewResourceId.
        super(context, -1, ActivityList);
        this.context = context;
        // The same list reference the superclass holds; getView reads rows straight from it by
        // position.
        this.values = ActivityList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(
                R.layout.mytask_row, parent, false);


        TextView lActivityTextView = (TextView) rowView
                .findViewById(R.id.activityName);

        TextView lActivityTime = (TextView) rowView
                .findViewById(R.id.time);

        TextView lActivityStatus = (TextView) rowView
                .findViewById(R.id.status);


        TextView lActivityStore = (TextView) rowView
                .findViewById(R.id.StoreName);


        TextView lActivityComments = (TextView) rowView
                .findViewById(R.id.Comments);

        lActivityStore.setText("Store : " + values.get(position).getmStoreName());

        // The comments line is made visible only for a non-null, non-empty value; otherwise it
        // keeps the visibility set in the layout.
        if (values.get(position).getmOther() != null && values.get(position).getmOther().length() > 0) {
            lActivityComments.setText("Comments : " + values.get(position).getmOther());
            lActivityComments.setVisibility(View.VISIBLE);
        }


        // Times must be "<date> <hh:mm...>": the text after the first space is split on ':' and
        // its first two parts are kept. For example, start "d 09:30:00" and end "d 10:15:00" give
        // "(09:30 - 10:15)". A value with no space, or no ':' after it, throws
        // ArrayIndexOutOfBoundsException.
        String[] lTime1 = values.get(position).getmStartTime().split(" ")[1].split(":");

        String[] lETime1 = values.get(position).getmEndTime().split(" ")[1].split(":");

        lActivityTextView.setText(values.get(position).getmActivity());

        lActivityTime.setText("(" + lTime1[0] + ":" + lTime1[1] + " - " + lETime1[0] + ":" + lETime1[1] + ")");

        lActivityStatus.setText(values.get(position).getmActivityStatus());

        // The status is matched without regard to case. Any other status, such as "Pending", keeps
        // the text colour from the layout.
        if (lActivityStatus.getText().toString().equalsIgnoreCase("completed")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lActivityStatus.setTextColor(Color.parseColor("#B5E61D"));
            } else {
                lActivityStatus.setTextColor(Color.parseColor("#B5E61D"));
            }
        } else if (lActivityStatus.getText().toString().equalsIgnoreCase("not completed")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lActivityStatus.setTextColor(Color.parseColor("#FF3333"));
            } else {
                lActivityStatus.setTextColor(Color.parseColor("#FF3333"));
            }
        }

        return rowView;
    }

}
