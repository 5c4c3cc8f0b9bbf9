/*
 * Lists questions, each with its text and a spinner of answer texts whose first row is a
 * placeholder. The chosen answer for each question lives in the static array
 * AddToMyCartActivity.generalAnswerSelection, indexed by list position. getView restores that
 * choice on every bind, and the spinner listener writes it back. The array must hold at least as
 * many entries as there are questions.
 */
package com.lanlaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.activity.AddToMyCartActivity;
import com.lanlaro.model.Answer;
import com.lanlaro.model.Question;

import java.util.ArrayList;
import java.util.List;

public class ProductQuestionListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Question> mQuestion;

    public ProductQuestionListAdapter(Context context, List<Question> question) {
        mContext = context;
        mQuestion = question;
    }

    @Override
    public int getCount() {
        return mQuestion.size();
    }

    @Override
    public Question getItem(int position) {
        return mQuestion.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are list positions, so they change whenever the question list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity for this cast; inflating with a null parent drops
            // the root layout parameters of the row layout.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_product_detail_question, null);
            holder = new ViewHolder();
            holder.Question = (TextView) convertView.findViewById(R.id.tvQuestion);
            holder.Answer = (Spinner) convertView.findViewById(R.id.sAnswer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<Answer> ansList = mQuestion.get(position).getAnswerList();
        List<String> ansValues = new ArrayList<String>();
        for (Answer ans : ansList) {
            ansValues.add(ans.getAnswerText());
        }

        // A fresh adapter on each bind rebuilds the answers from this question, so a recycled row
        // never keeps another question's answers.
        ArrayAdapter<String> ansAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_textview, ansValues);
        holder.Answer.setAdapter(new NothingSelectedSpinnerAdapter(ansAdapter, R.layout.row_spinner_nothing_selected, mContext));
        // The answer already picked for this question, or the placeholder (-1 + 1) when none is.
        holder.Answer.setSelection(AddToMyCartActivity.generalAnswerSelection[position] + 1);
        holder.Answer.setPrompt(mQuestion.get(position).getQuestionText());
        ansAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.Question.setText(mQuestion.get(position).getQuestionText());

        holder.Answer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the placeholder, so pos 2 stores answer index 1; picking the
                // placeholder leaves the stored choice unchanged.
                if (pos > 0) {
                    AddToMyCartActivity.generalAnswerSelection[position] = pos - 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView Question;
        Spinner Answer;
    }
}
