/*
 * Drives a scrolling list of multiple-choice questions, each drawn with up to ten option rows
 * whose image boxes act as checkboxes. The selection lives in selectedKeys as strings made of the
 * question id, a tilde and the option id, and each box's tag holds "1" or "0" so a click can read
 * its current state. A row click flips its box and key, then checkOptionLabel applies the label
 * rules. A checked "None of the Above", "Yes" or "No" becomes the question's only key and clears
 * other boxes, while checking any other option drops a "None of the Above" choice. Binding
 * rebuilds every box from selectedKeys, so a recycled row shows its own question's answers.
 * validateSelection and getSelectedKeys read the result when the host needs it.
 */
package com.obnovo.views.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.AssessmentOptions;
import com.obnovo.model.AssessmentQuestions;

import java.util.ArrayList;
import java.util.List;

public class AssessmentQuestionsAdapter extends RecyclerView.Adapter<AssessmentQuestionsAdapter.ItemView>{


    /**
     * The questions in adapter order. Every position passed to the methods below indexes into this
     * list, and each question's option list decides how many of the ten slots are shown and which
     * keys can exist.
     */
    private List<AssessmentQuestions> data;
    /**
     * Tag value for a checked box. The click handlers and checkOptionLabel compare against the
     * literals "0" and "1" rather than these two fields, so the fields must keep exactly those
     * values for the checks to agree.
     */
    private String check = "1";
    private String uncheck = "0";
    /**
     * Every selected answer as questionId~optionId, shared by all rows. addKey appends without
     * looking for an existing copy, and removeKey drops only the first equal entry, so each check
     * and uncheck must be paired through the box tag.
     */
    private List<String> selectedKeys = new ArrayList<>();
    /**
     * Scratch list rebuilt by validateSelection and printData: one "true" or "false" entry per
     * question, at the same index as that question in data.
     */
    private List<String> selectedQuestions = new ArrayList<>();


    /**
     * Keeps the given list itself; binds, clicks and validation all index into it by position, so
     * its order must match the adapter positions shown on screen.
     */
    public AssessmentQuestionsAdapter(List<AssessmentQuestions> data) {
        this.data = data;

        selectedKeys.clear();
        selectedQuestions.clear();
    }

    @Override
    public AssessmentQuestionsAdapter.ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assesment,parent, false);
        return new ItemView(view);
    }

    /**
     * Fills the question text and one slot per option, up to ten. Each listener captures this
     * holder and position, so a click acts on the question bound at the time the listener was set.
     * A recycled holder first hides the slots this question does not use and shows each box as
     * this question's recorded keys say.
     */
    @Override
    public void onBindViewHolder(ItemView holder, int position) {
        // The question text is reset on every bind because the holder may still show a question
        // bound earlier.
        holder.tvQuestion.setText(data.get(position).getA_QUESTION());

        // Arrays let one loop reset all ten slots; slot i always shows option i of the bound
        // question.
        RelativeLayout[] rows = {holder.row1, holder.row2, holder.row3, holder.row4, holder.row5, holder.row6, holder.row7, holder.row8, holder.row9, holder.row10};
        ImageView[] boxes = {holder.chkbox1, holder.chkbox2, holder.chkbox3, holder.chkbox4, holder.chkbox5, holder.chkbox6, holder.chkbox7, holder.chkbox8, holder.chkbox9, holder.chkbox10};
        for (int i = 0; i < rows.length; i++) {
            // Slots past the option count are hidden and left unchecked. With more than ten
            // options the extra ones get no slot at all.
            boolean shown = i < data.get(position).getA_OPTIONS().size();
            // A box counts as checked only when its exact key is recorded. Example: question "7"
            // with key "7~3" recorded checks only the slot whose option id is "3", whatever the
            // recycled holder showed before.
            boolean checked = shown && selectedKeys.contains(data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(i).getID());
            rows[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            boxes[i].setBackgroundResource(checked ? R.drawable.checkbox : R.drawable.uncheckbox);
            // This tag is what the next click reads, so it must be set together with the drawable.
            boxes[i].setTag(checked ? check : uncheck);
        }

        // Second pass sets label text and click listeners for the options that exist. An index of
        // ten or more matches no case and is skipped, so at most ten options are clickable.
        for(int i = 0;i<data.get(position).getA_OPTIONS().size();i++){
            switch (i){
                case 0:
                {
                    // The key is built once at bind time and the click adds or removes exactly
                    // this string, so its format must match the keys built in the first loop, in
                    // onNoneOfTheAboveId and in validateSelection.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(0).getID();
                    // The label text, not the slot, picks the rules checkOptionLabel applies to
                    // this option.
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option1.setText(label);
                    holder.row1.setVisibility(View.VISIBLE);
                    // Setting a new listener replaces the one left from any earlier bind of this
                    // holder, so a recycled row never reacts for its old question.
                    holder.row1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tag "0" means unchecked, so this branch checks the box and records
                            // the key; any other tag unchecks the box and removes the key.
                            if("0".equalsIgnoreCase(holder.chkbox1.getTag().toString())){
                                holder.chkbox1.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox1.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox1.setTag(uncheck);
                                removeKey(key);
                            }
                            // Read after the toggle, so checkOptionLabel sees the new state: "1"
                            // after a check and "0" after an uncheck.
                            final String tag = holder.chkbox1.getTag().toString();
                            // Must run after addKey or removeKey, because the label rules rewrite
                            // the question's keys on top of the toggled state.
                            checkOptionLabel(holder, tag, position, 0, label);

                        }
                    });
                }
                break;
                case 1:
                {
                    // Slot 2 follows the same toggle-then-rules pattern with child index 1. With
                    // slot 1 it forms the pair onYesOrNo handles, so a Yes or No here unchecks box
                    // 1.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(1).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option2.setText(label);
                    holder.row2.setVisibility(View.VISIBLE);
                    holder.row2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox2.getTag().toString())){
                                holder.chkbox2.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox2.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox2.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox2.getTag().toString();
                            checkOptionLabel(holder, tag, position, 1, label);

                        }
                    });
                }
                break;
                case 2:
                {
                    // From slot 3 on, onYesOrNo has no matching case, so a Yes or No label here
                    // clears no other box, although a check still leaves its key as the question's
                    // only key.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(2).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option3.setText(label);
                    holder.row3.setVisibility(View.VISIBLE);
                    holder.row3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox3.getTag().toString())){
                                holder.chkbox3.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox3.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox3.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox3.getTag().toString();
                            checkOptionLabel(holder, tag, position, 2, label);

                        }
                    });
                }
                break;
                case 3:
                {
                    // Child index 3 is passed on so onNoneOfTheAbove keeps box 4 when this option
                    // is None of the Above.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(3).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option4.setText(label);
                    holder.row4.setVisibility(View.VISIBLE);
                    holder.row4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox4.getTag().toString())){
                                holder.chkbox4.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox4.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox4.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox4.getTag().toString();
                            checkOptionLabel(holder, tag, position, 3, label);

                        }
                    });
                }
                break;
                case 4:
                {
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(4).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option5.setText(label);
                    holder.row5.setVisibility(View.VISIBLE);
                    holder.row5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox5.getTag().toString())){
                                holder.chkbox5.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox5.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox5.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox5.getTag().toString();
                            checkOptionLabel(holder, tag, position, 4, label);

                        }
                    });
                }
                break;
                case 5:
                {
                    // Slot 6 uses child index 5; the index passed must equal the option index used
                    // for the key, or the rule methods keep the wrong box or key.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(5).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option6.setText(label);
                    holder.row6.setVisibility(View.VISIBLE);
                    holder.row6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox6.getTag().toString())){
                                holder.chkbox6.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox6.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox6.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox6.getTag().toString();
                            checkOptionLabel(holder, tag, position, 5, label);

                        }
                    });
                }
                break;
                case 6:
                {
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(6).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option7.setText(label);
                    holder.row7.setVisibility(View.VISIBLE);
                    holder.row7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox7.getTag().toString())){
                                holder.chkbox7.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox7.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox7.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox7.getTag().toString();
                            checkOptionLabel(holder, tag, position, 6, label);

                        }
                    });
                }
                break;
                case 7:
                {
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(7).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option8.setText(label);
                    holder.row8.setVisibility(View.VISIBLE);
                    holder.row8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox8.getTag().toString())){
                                holder.chkbox8.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox8.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox8.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox8.getTag().toString();
                            checkOptionLabel(holder, tag, position, 7, label);

                        }
                    });
                }
                break;
                case 8:
                {
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(8).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option9.setText(label);
                    holder.row9.setVisibility(View.VISIBLE);
                    holder.row9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox9.getTag().toString())){
                                holder.chkbox9.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox9.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox9.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox9.getTag().toString();
                            checkOptionLabel(holder, tag, position, 8, label);

                        }
                    });
                }
                break;
                case 9:
                {
                    // The tenth and last slot. When a question has exactly ten options and the
                    // last is None of the Above, noNoneOfTheAbove unchecks this box whenever
                    // another ordinary option is clicked.
                    final String key = data.get(position).getA_ID() + "~" + data.get(position).getA_OPTIONS().get(9).getID();
                    final String label = data.get(position).getA_OPTIONS().get(i).getOPTION();
                    holder.option10.setText(label);
                    holder.row10.setVisibility(View.VISIBLE);
                    holder.row10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("0".equalsIgnoreCase(holder.chkbox10.getTag().toString())){
                                holder.chkbox10.setBackgroundResource(R.drawable.checkbox);
                                holder.chkbox10.setTag(check);
                                addKey(key);
                            }else{
                                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                                holder.chkbox10.setTag(uncheck);
                                removeKey(key);
                            }
                            final String tag = holder.chkbox10.getTag().toString();
                            checkOptionLabel(holder, tag, position, 9, label);

                        }
                    });
                }
                break;
            }
        }

    }

    /**
     * One row per question. With an empty list nothing is shown and validateSelection returns
     * true.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the question text plus ten parallel slots: rowN is the clickable row, chkboxN the
     * image used as a checkbox, optionN its label. The layout must define all ten of each id,
     * since every bind and the rule methods touch all ten boxes.
     */
    class ItemView extends RecyclerView.ViewHolder{
        private TextView tvQuestion, option1, option2, option3, option4, option5, option6, option7, option8, option9, option10;
        private ImageView chkbox1, chkbox2, chkbox3, chkbox4, chkbox5, chkbox6, chkbox7, chkbox8, chkbox9, chkbox10;
        private RelativeLayout row1, row2, row3, row4, row5, row6, row7, row8, row9, row10;

        ItemView(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.question);
            row1 = (RelativeLayout) itemView.findViewById(R.id.lay_option1);
            row2 = (RelativeLayout) itemView.findViewById(R.id.lay_option2);
            row3 = (RelativeLayout) itemView.findViewById(R.id.lay_option3);
            row4 = (RelativeLayout) itemView.findViewById(R.id.lay_option4);
            row5 = (RelativeLayout) itemView.findViewById(R.id.lay_option5);
            row6 = (RelativeLayout) itemView.findViewById(R.id.lay_option6);
            row7 = (RelativeLayout) itemView.findViewById(R.id.lay_option7);
            row8 = (RelativeLayout) itemView.findViewById(R.id.lay_option8);
            row9 = (RelativeLayout) itemView.findViewById(R.id.lay_option9);
            row10 = (RelativeLayout) itemView.findViewById(R.id.lay_option10);
            chkbox1 = (ImageView) itemView.findViewById(R.id.chkbox1);
            // Gives each box a tag before it is first bound; onBindViewHolder then sets every tag
            // again from selectedKeys, and the click handler calls toString on it, so it must
            // never be left null.
            chkbox1.setTag(uncheck);
            chkbox2 = (ImageView) itemView.findViewById(R.id.chkbox2);
            chkbox2.setTag(uncheck);
            chkbox3 = (ImageView) itemView.findViewById(R.id.chkbox3);
            chkbox3.setTag(uncheck);
            chkbox4 = (ImageView) itemView.findViewById(R.id.chkbox4);
            chkbox4.setTag(uncheck);
            chkbox5 = (ImageView) itemView.findViewById(R.id.chkbox5);
            chkbox5.setTag(uncheck);
            chkbox6 = (ImageView) itemView.findViewById(R.id.chkbox6);
            chkbox6.setTag(uncheck);
            chkbox7 = (ImageView) itemView.findViewById(R.id.chkbox7);
            chkbox7.setTag(uncheck);
            chkbox8 = (ImageView) itemView.findViewById(R.id.chkbox8);
            chkbox8.setTag(uncheck);
            chkbox9 = (ImageView) itemView.findViewById(R.id.chkbox9);
            chkbox9.setTag(uncheck);
            chkbox10 = (ImageView) itemView.findViewById(R.id.chkbox10);
            chkbox10.setTag(uncheck);
            option1 = (TextView) itemView.findViewById(R.id.option1);
            option2 = (TextView) itemView.findViewById(R.id.option2);
            option3 = (TextView) itemView.findViewById(R.id.option3);
            option4 = (TextView) itemView.findViewById(R.id.option4);
            option5 = (TextView) itemView.findViewById(R.id.option5);
            option6 = (TextView) itemView.findViewById(R.id.option6);
            option7 = (TextView) itemView.findViewById(R.id.option7);
            option8 = (TextView) itemView.findViewById(R.id.option8);
            option9 = (TextView) itemView.findViewById(R.id.option9);
            option10 = (TextView) itemView.findViewById(R.id.option10);
        }
    }

    /**
     * Applies the label rules after a click has already toggled one box and its key; labels match
     * case-insensitively. Example: options Red, Blue, None of the Above. Checking None (child 2,
     * tag "1") clears boxes 1 and 2 and leaves only its key. Checking Red next runs
     * noNoneOfTheAbove, which unchecks box 3 because the count is 3, and noNoneOfTheAboveId, which
     * removes None's key.
     */
    private void checkOptionLabel(ItemView holder, String tag, int parentPosition, int childPosition, String label){
        // Unchecking None of the Above does nothing more here, because the click handler's
        // removeKey already dropped its key.
        if("None of the Above".equalsIgnoreCase(label)){
            if("1".equalsIgnoreCase(tag)){
                onNoneOfTheAbove(holder, parentPosition, childPosition);
                onNoneOfTheAboveId(parentPosition, childPosition);
            }

        }else{
            // Yes and No are kept out of this branch so they never trigger the None of the Above
            // clearing; they are handled in the branch below. This branch also runs on an uncheck.
            if(!"Yes".equalsIgnoreCase(label) && !"No".equalsIgnoreCase(label)){
                noNoneOfTheAbove(holder, parentPosition);
                noNoneOfTheAboveId(parentPosition);
            }
        }

        // Yes or No, checked or unchecked, clears the other box of the first two slots.
        if("Yes".equalsIgnoreCase(label) || "No".equalsIgnoreCase(label)){
            onYesOrNo(holder, parentPosition, childPosition);
            // Only a check makes this answer the sole key; on uncheck the caller's removeKey has
            // already run.
            if("1".equalsIgnoreCase(tag)){
                onNoneOfTheAboveId(parentPosition, childPosition);
            }
        }

    }

    /**
     * Unchecks every box except the one at childPosition, changing only tags and drawables; the
     * matching key reset is done by onNoneOfTheAboveId. Boxes of hidden slots are reset as well,
     * and a childPosition outside 0 to 9 matches no case and changes nothing.
     */
    private void onNoneOfTheAbove(ItemView holder, int parentPosition, int childPosition){
        switch (childPosition){
            // Child 0 keeps box 1 and clears boxes 2 to 10; each later case keeps box
            // childPosition + 1 the same way.
            case 0:
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 1:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 2:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 3:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 4:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 5:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 6:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 7:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            case 8:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
            // Child 9 keeps box 10 and clears boxes 1 to 9.
            case 9:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                break;
        }

    }

    /**
     * Unchecks the box whose slot number equals the question's option count, i.e. the last option
     * slot shown, when that last option is "None of the Above"; otherwise every box stays as it is.
     */
    private void noNoneOfTheAbove(ItemView holder, int parentPosition){
        List<AssessmentOptions> options = data.get(parentPosition).getA_OPTIONS();
        // Reached only from a row click, so the question has at least one option and size - 1 is a
        // valid index.
        if (!"None of the Above".equalsIgnoreCase(options.get(options.size() - 1).getOPTION())) {
            return;
        }
        // An option count above 10 matches no case and leaves every box as it is.
        switch (data.get(parentPosition).getA_OPTIONS().size()){
            // Case n unchecks box n, the last visible slot, chosen by the option count alone.
            // Example: five options ending in None of the Above unchecks box 5.
            case 1:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                break;
            case 2:
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                break;
            case 3:
                holder.chkbox3.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox3.setTag(uncheck);
                break;
            case 4:
                holder.chkbox4.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox4.setTag(uncheck);
                break;
            case 5:
                holder.chkbox5.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox5.setTag(uncheck);
                break;
            case 6:
                holder.chkbox6.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox6.setTag(uncheck);
                break;
            case 7:
                holder.chkbox7.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox7.setTag(uncheck);
                break;
            case 8:
                holder.chkbox8.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox8.setTag(uncheck);
                break;
            case 9:
                holder.chkbox9.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox9.setTag(uncheck);
                break;
            case 10:
                holder.chkbox10.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox10.setTag(uncheck);
                break;
        }
    }

    /**
     * Treats slots 0 and 1 as the Yes/No pair, so a click on either unchecks the other. Only the
     * box changes here; keys are reset by onNoneOfTheAboveId when the click was a check. Any other
     * childPosition matches no case.
     */
    private void onYesOrNo(ItemView holder, int parentPosition, int childPosition){
        switch (childPosition){
            case 0:
                holder.chkbox2.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox2.setTag(uncheck);
                break;
            case 1:
                holder.chkbox1.setBackgroundResource(R.drawable.uncheckbox);
                holder.chkbox1.setTag(uncheck);
                break;
        }
    }

    /**
     * Appends without a duplicate check; callers rely on the box tag, and on onNoneOfTheAboveId
     * clearing first, to avoid adding the same key twice.
     */
    private void addKey(String s){
        selectedKeys.add(s);
    }

    //Remove the key from the list
    private void removeKey(String s){
        // List.remove(Object) drops only the first equal entry and does nothing when no entry
        // matches.
        selectedKeys.remove(s);
    }

    //Keep only the given option selected for the question
    void onNoneOfTheAboveId(int parentPosition, int childPosition){
        /*** Remove all the old selected option from arrayList ***/
        String q_id = data.get(parentPosition).getA_ID();
        // Removes one copy of each key for this question, then adds back the chosen one. Called
        // after the click handler's addKey, so the just-added key is removed here and re-added,
        // leaving exactly one copy. Example: question "7" with keys "7~1" and "7~4" selected;
        // choosing option "9" leaves only "7~9" for that question.
        for(int i = 0;i<data.get(parentPosition).getA_OPTIONS().size();i++){
            // Keys are built from the question's current option ids, so a key whose option id is
            // no longer in the list is left in selectedKeys.
            removeKey(q_id+"~"+data.get(parentPosition).getA_OPTIONS().get(i).getID());
        }


        /*** Add the chosen option to the arrayList ***/
        final String key = q_id + "~" + data.get(parentPosition).getA_OPTIONS().get(childPosition).getID();
        // Adding after the removal loop is what leaves the chosen key as the only one for this
        // question; the other order would delete it again.
        addKey(key);
    }

    //If None of the above option was select in that list than remove from array
    void noNoneOfTheAboveId(int parentPosition){
        // Removes the key of every option labelled None of the Above in this question. It matches
        // by label, not slot, so it finds such an option wherever it sits, and it leaves the boxes
        // to noNoneOfTheAbove.
        String q_id = data.get(parentPosition).getA_ID();
        for(int i=0; i<data.get(parentPosition).getA_OPTIONS().size(); i++){
            String optionId = data.get(parentPosition).getA_OPTIONS().get(i).getID();
            String label = data.get(parentPosition).getA_OPTIONS().get(i).getOPTION();
            if("None of the Above".equalsIgnoreCase(label)) {
                // One copy is removed per matching option; if that option was not selected,
                // nothing changes.
                removeKey(q_id + "~" + optionId);

            }
        }
    }


    //Validate if at least one option is selected for each question
    public boolean validateSelection(){
        // Marks each question "true" when at least one of its option keys is in selectedKeys,
        // then passes only if no question is still "false". Keys of options past the tenth are
        // still checked, though no slot can add them.
        selectedQuestions.clear();
        for(int i=0; i<data.size(); i++){
            // Seeding one "false" per question keeps index i aligned with question i for the set
            // call below.
            selectedQuestions.add("false");
        }

        for(int i=0; i<data.size(); i++){
            int optionSize = data.get(i).getA_OPTIONS().size();
            String q_id = data.get(i).getA_ID();
            for(int j=0; j<optionSize; j++) {
                final String key = q_id + "~" + data.get(i).getA_OPTIONS().get(j).getID();
                // A single matching key marks the question as answered; further matches only set
                // "true" again.
                if(selectedKeys.contains(key)){
                    selectedQuestions.set(i,"true");
                }
            }
        }

        // Example: three questions where only the first and third have a recorded key give [true,
        // false, true], so the result is false. With no questions the list is empty and the result
        // is true.
        return !selectedQuestions.contains("false");
    }

    /**
     * Logs at error level the operation text and then every selected key in list order. It only
     * reads state and changes nothing.
     */
    public void printSelected(String operation, String s){
        Log.e("SelectedIndex", "Operation : " + operation + " " + s);
        for(int i=0; i<selectedKeys.size(); i++){
            Log.e("SelectedIndex", "item " + i + " : " +selectedKeys.get(i));
        }
    }

    /**
     * Runs the same marking pass as validateSelection with logging and leaves selectedQuestions as
     * that method would. The size logs around set show the list length stays equal to the question
     * count, since set replaces an entry in place.
     */
    public void printData(){
        selectedQuestions.clear();
        for(int i=0; i<data.size(); i++){
            selectedQuestions.add("false");
        }

        Log.e("selectedQuestions", "Size:" + selectedQuestions.size());

        for(int i=0; i<data.size(); i++){
            int optionSize = data.get(i).getA_OPTIONS().size();
            String q_id = data.get(i).getA_ID();
            // Logged once per question, with the total question count alongside that question's
            // option count.
            Log.e("SelectedQuestions", "ArraySize : " + data.size()+ " OptionSize: "+optionSize);
            for(int j=0; j<optionSize; j++) {
                final String key = q_id + "~" + data.get(i).getA_OPTIONS().get(j).getID();
                if(selectedKeys.contains(key)){
                    Log.e("selectedQuestions", "Before Add Size:" + selectedQuestions.size());
                    selectedQuestions.set(i,"true");
                    Log.e("SelectedQuestions", "Add ArrayIndexAt : " + i + " optionpositionof : " + j);
                    Log.e("selectedQuestions", "After Add Size:" + selectedQuestions.size());
                }
            }
        }

        Log.e("selectedQuestions", "Size:" + selectedQuestions.size());
        // Prints each question's final "true" or "false" mark by its index in data.
        for(int i=0; i<selectedQuestions.size(); i++){
            Log.e("Selected", "Question:" + i + " "+ selectedQuestions.get(i));
        }
    }


    /**
     * Returns the adapter's own list, not a copy, so any change a caller makes alters what later
     * binds, clicks and validateSelection see. The keys appear in the order the add and rule steps
     * left them.
     */
    public List<String> getSelectedKeys(){
        return selectedKeys;
    }
}
