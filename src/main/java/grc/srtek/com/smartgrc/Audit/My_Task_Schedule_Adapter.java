/*
 * Turns each TaskModel in the given list into a my_task_schedule_row view that shows only the
 * activity name. getView reads the model by position from the list passed to the constructor. An
 * empty or null name leaves the text view with the text from the layout. Any exception while
 * binding is caught, and the row is returned with what had been set so far.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.TaskModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.R;

import java.util.ArrayList;

public class My_Task_Schedule_Adapter extends ArrayAdapter<TaskModel> {

    private final Context context;
    private final ArrayList<TaskModel> values;
    private DataBase_Adapter mDataBase;

    public My_Task_Schedule_Adapter(Context context, int textViewResourceId,
                                    ArrayList<TaskModel> ActivityList) {
        // The row layout is inflated in getView, so the superclass is given -1 instead of
        // textViewResourceId.
        super(context, -1, ActivityList);
        this.context = context;
        this.values = ActivityList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(
                R.layout.my_task_schedule_row, parent, false);

        if (rowView != null) {

            // For example, a missing scheduleTV id makes setText throw a NullPointerException. It
            // is caught here, and the row still comes back, showing the layout's own text.
            try {

                TextView lScheduleTV = (TextView) rowView
                        .findViewById(R.id.scheduleTV);

                TaskModel lModel = values.get(position);

                if (lModel != null) {

                    String lScheduleName = lModel.getmActivity();
                    lModel.getmId();

                    // An empty or null activity name is skipped, so the layout's text stays in
                    // place.
                    if (!TextUtils.isEmpty(lScheduleName)) {
                        lScheduleTV.setText(lScheduleName);
                    }
                }
            } catch (Exception e) {

            }
        }
        return rowView;
    }

}
