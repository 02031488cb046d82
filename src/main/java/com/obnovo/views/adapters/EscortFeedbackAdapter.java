/*
 * Backs a list of yes-or-no feedback questions, one row per model in the list passed in. Each row
 * shows the question and a radio group whose checked button is restored from the model's value.
 * Each new choice is written back into that model as "1" or "0". The caller reads the answers from
 * the same list through getDataList, since the adapter keeps no separate copy.
 */
package com.obnovo.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnovo.R;
import com.obnovo.model.EscortFeedbackModel;

import java.util.ArrayList;

public class EscortFeedbackAdapter extends BaseAdapter {

    /**
     * Held by reference, so rows write answers straight into these models.
     */
    ArrayList<EscortFeedbackModel> dataList;

    public EscortFeedbackAdapter(ArrayList<EscortFeedbackModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Gives the first index whose element equals the item at i. It matches i unless an earlier
        // element is equal to that item.
        return dataList.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        MyViewHolder viewHolder;

        // Views are inflated only for a new row; a reused row gets its holder back from the view's
        // tag instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_feedback, viewGroup, false);
            viewHolder = new MyViewHolder();
            viewHolder.question = (TextView) convertView.findViewById(R.id.question);
            viewHolder.btnYes = (RadioButton) convertView.findViewById(R.id.radioYES);
            viewHolder.btnNo = (RadioButton) convertView.findViewById(R.id.radioNO);
            viewHolder.radioGroup = convertView.findViewById(R.id.radioGroup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        viewHolder.question.setText(dataList.get(position).getQuestion());

        // A recycled row shows this question's own answer ("1" YES, "0" NO, none yet otherwise);
        // the old listener is dropped first so it records nothing for its former position.
        viewHolder.radioGroup.setOnCheckedChangeListener(null);
        if ("1".equals(dataList.get(position).getValue())) {
            viewHolder.radioGroup.check(R.id.radioYES);
        } else if ("0".equals(dataList.get(position).getValue())) {
            viewHolder.radioGroup.check(R.id.radioNO);
        } else {
            viewHolder.radioGroup.clearCheck();
        }

        // The listener keeps this bind's position, so a tap writes into the question the row
        // currently shows; the next bind replaces the listener.
        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Radio button that is now checked in the group
                RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(viewHolder.radioGroup.getCheckedRadioButtonId());
                // "1" for a YES answer, "0" otherwise
                String answer = "YES".equalsIgnoreCase(checkedRadioButton.getText().toString())?"1":"0";
                dataList.get(position).setValue(answer);
            }
        });

        return convertView;
    }

    private static class MyViewHolder {
        TextView question;
        RadioButton btnNo;
        RadioButton btnYes;
        RadioGroup radioGroup;

    }

    public ArrayList<EscortFeedbackModel> getDataList() {
        return dataList;
    }
}
