/*
 * Keeps the preparation-time and people-serving TextViews of a list row, looked up once when the
 * holder is built so binding code does not search the view tree again. The setters only replace
 * the stored reference and leave the row's layout unchanged.
 */
package com.garmelin.sayedaty.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    private TextView preparingTime, serving;

    public HeaderHolder(View view) {
        super(view);
        preparingTime = view.findViewById(R.id.preparation_time);
        serving = view.findViewById(R.id.people_serving);
    }

    public TextView getPreparingTime() {
        return preparingTime;
    }

    public void setPreparingTime(TextView preparingTime) {
        this.preparingTime = preparingTime;
    }

    public TextView getServing() {
        return serving;
    }

    public void setServing(TextView serving) {
        this.serving = serving;
    }
}
