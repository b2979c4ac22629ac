/*
 * Binds the sub-questions of one quiz to list rows. Each row has a type label, an HTML body in a
 * WebView, options as radio or check buttons inside a RadioGroup, and an answer summary with a
 * right/wrong indicator. setQuiz supplies both the rows and the quiz whose answered state,
 * together with the mode, decides what is shown. Reading mode or an answered quiz reveals the
 * expected answer, only an answered quiz reveals the user's answer and indicator, and options are
 * clickable only outside reading mode before answering. Ticking an option writes into the
 * sub-question, then notifies the submit listener with the whole quiz.
 */
package com.nd.up91.view.quiz;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.quiz.AbstractSubQuiz;
import com.up91.android.domain.quiz.Quiz;
import com.up91.common.android.helper.HtmlTextHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class SubQuizListAdapter extends SimpleListAdapter<AbstractSubQuiz> implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Receives the owning quiz after every option change.
     */
    public interface OnSubmitDirectlyListener {
        public void onSubmitDirectly(Quiz quiz);
    }

    private static final String TAG = "SubQuizListAdapter";

    private static final String TYPE_PATTERN = "[%s]";
    private static final String EXPECTIVE_ANSWER_PATTERN = "正确答案: %s";
    private static final String ACTUAL_ANSWER_PATTERN = "   您的答案: %s";
    /**
     * Drawable levels set on the result indicator image.
     */
    private static final int ANSWER_INDICATOR_WRONG = 1;
    private static final int ANSWER_INDICATOR_RIGHT = 2;

    private Quiz mQuiz;
    /**
     * Read on every bind, so a change affects only rows bound afterwards.
     */
    private QuizMode mMode = QuizMode.PRACTICE;
    private OnSubmitDirectlyListener mOnSubmitDirectlyListener;

    public SubQuizListAdapter(Context context, List<AbstractSubQuiz> data) {
        super(context, data);
    }

    public void setOnSubmitDirectlyListener(OnSubmitDirectlyListener listener) {
        mOnSubmitDirectlyListener = listener;
    }

    public void setMode(QuizMode mode) {
        mMode = mode;
    }

    /**
     * Must be called before any row is bound, because the visibility checks read mQuiz.
     */
    public void setQuiz(Quiz quiz) {
        mQuiz = quiz;
        setData(quiz.getSubQuizzes());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and reused through the tag when the list
        // recycles the row.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.quiz_body_page_subquiz_list_item, parent,
                    false);
            holder = new ViewHolder();
            holder.wvBody = (WebView) convertView.findViewById(R.id.wv_subquiz_body);
            holder.tvAnswerResult = (TextView) convertView.findViewById(R.id.tv_subquiz_answer_result);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_subquiz_type);
            holder.areaOptions = (RadioGroup) convertView
                    .findViewById(R.id.area_subquiz_options);
            holder.ivResultIndicator = (ImageView) convertView.findViewById(R.id.iv_subquiz_result_indicator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AbstractSubQuiz subQuiz = getData().get(position);
        handleType(holder.tvType, subQuiz);
        handleBody(holder.wvBody, subQuiz);
        handleOptions(holder.areaOptions, subQuiz);
        handleAnswerResult(holder.tvAnswerResult, holder.ivResultIndicator, subQuiz);
        return convertView;
    }

    private void handleType(TextView tvType, AbstractSubQuiz subQuiz) {
        tvType.setText(String.format(TYPE_PATTERN, subQuiz.getTypeName()));
    }

    private void handleAnswerResult(TextView tvAnswerResult, ImageView ivResultIndicator, AbstractSubQuiz subQuiz) {
        // The summary reads like "正确答案: B". The user's answer is appended only for objective
        // sub-questions once the quiz is answered.
        if (isExceptedAnswerVisible()) {
            StringBuilder answerResult = new StringBuilder();
            answerResult.append(String.format(EXPECTIVE_ANSWER_PATTERN,
                    subQuiz.getExpectedAnswerDisp()));
            if (subQuiz.isObjective() && isActualAnswerVisible()) {
                answerResult.append(String.format(ACTUAL_ANSWER_PATTERN,
                        subQuiz.getActualAnswerDisp()));
            }
            // Objective summaries are set as plain text. Other summaries are rendered as HTML with
            // images that open in a lightbox, which requires the context to be a FragmentActivity.
            if (subQuiz.isObjective()) {
                tvAnswerResult.setText(answerResult);
            } else {
                HtmlTextHelper.setHtmlTextAndImageLightBox(tvAnswerResult,
                        answerResult.toString(), (FragmentActivity) getContext());
            }
            tvAnswerResult.setVisibility(View.VISIBLE);
        } else {
            tvAnswerResult.setVisibility(View.GONE);
        }
        
        if (isActualAnswerVisible()) {
            // Level 2 is drawn for a right answer and level 1 for a wrong one.
            ivResultIndicator.getDrawable().setLevel(subQuiz.isRight() ? ANSWER_INDICATOR_RIGHT : ANSWER_INDICATOR_WRONG);
            ivResultIndicator.setVisibility(View.VISIBLE);
        } else {
            ivResultIndicator.setVisibility(View.GONE);
        }
    }

    private void handleBody(WebView wvContent, AbstractSubQuiz subQuiz) {
        WebViewHelper.setContentAsDefaultStyle(wvContent, subQuiz.getBody());
    }

    private void handleOptions(RadioGroup areaOptions, AbstractSubQuiz subQuiz) {
        // A recycled row still holds the previous sub-question's buttons and selection, so both
        // are cleared before rebuilding.
        areaOptions.removeAllViews();
        areaOptions.clearCheck();
        handleObjQuiz(areaOptions, subQuiz);
    }

    private void handleObjQuiz(RadioGroup areaOptions, AbstractSubQuiz subQuiz) {
        // Both arrays are indexed by option position and must be at least as long as the option
        // list.
        final boolean[] expectedAnswer = subQuiz.getExpectedAnswer();
        final boolean[] draftAnswer = subQuiz.getDraftAnswer();
        int currIndex;
        int optionIndicator;
        int itemLayout;

        for (String option : subQuiz.getOptions()) {
            boolean isSingle = subQuiz.isSingleChoice();
            if (isSingle) {
                itemLayout = R.layout.quiz_body_page_subquiz_single;
            } else {
                itemLayout = R.layout.quiz_body_page_subquiz_multi;
            }

            // Inflating with the group as root attaches the button as its last child. currIndex
            // therefore equals the option's position, because dividers are only added after the
            // loop.
            mInflater.inflate(itemLayout, areaOptions);
            currIndex = areaOptions.getChildCount() - 1;
            CompoundButton item = (CompoundButton) areaOptions.getChildAt(currIndex);
            // The id doubles as the option index read back in onCheckedChanged, and as the id
            // passed to RadioGroup.check.
            item.setId(currIndex);
            if (isExceptedAnswerVisible()) {
                // Once answers are visible, each option's icon shows one of four outcomes: a
                // missed correct option, a wrong pick, a correct pick, or neither. Non-objective
                // sub-questions keep the layout's default icon.
                if (subQuiz.isObjective()) {
                    if (expectedAnswer[currIndex] && !draftAnswer[currIndex]) {
                        // 漏选
                        if (isSingle) {
                            optionIndicator = R.drawable.ic_single_normal_layer_drawable;
                        } else {
                            optionIndicator = R.drawable.ic_multi_normal_layer_drawable;
                        }
                    } else if (!expectedAnswer[currIndex] && draftAnswer[currIndex]) {
                        // 错选
                        if (isSingle) {
                            optionIndicator = R.drawable.btn_quiz_option_single_checked;
                        } else {
                            optionIndicator = R.drawable.btn_quiz_option_multi_checked;
                        }
                    } else if (expectedAnswer[currIndex] && draftAnswer[currIndex]) {
                        if (isSingle) {
                            optionIndicator = R.drawable.ic_single_checked_layer_drawable;
                        } else {
                            optionIndicator = R.drawable.ic_multi_checked_layer_drawable;
                        }
                    } else {
                        if (isSingle) {
                            optionIndicator = R.drawable.btn_quiz_option_single_selector;
                        } else {
                            optionIndicator = R.drawable.btn_quiz_option_multi_selector;
                        }
                    }
                    item.setCompoundDrawablesWithIntrinsicBounds(optionIndicator, 0, 0, 0);
                }
            } else {
                if (isSingle) {
                    optionIndicator = R.drawable.btn_quiz_option_single_selector;
                } else {
                    optionIndicator = R.drawable.btn_quiz_option_multi_selector;
                }
                item.setCompoundDrawablesWithIntrinsicBounds(optionIndicator, 0, 0, 0);
                // Draft choices are restored before the listener is attached near the end of the
                // loop, so restoring records no change and triggers no submit.
                if (isSingle) {
                    if (draftAnswer[currIndex]) {
                        areaOptions.check(item.getId());
                    }
                } else {
                    item.setChecked(draftAnswer[currIndex]);
                }
            }
            
            // Example: the option at position 2 gets the prefix "C.".
            if (hasPrefix(subQuiz)) {
                option = getPrefix(currIndex) + option;
            }
            HtmlTextHelper.setHtmlText(item, option);
            
            item.setId(currIndex);
            item.setTag(subQuiz);
            item.setOnCheckedChangeListener(this);
            item.setClickable(isOptionEditable());
        }
        // Adds one more divider than there are options, placing them before, between and after the
        // options. With 3 options the children become divider, A, divider, B, divider, C, divider.
        // After this, child positions no longer match option positions, which is why the handler
        // reads the view id instead.
        for (int i = 0; i <= subQuiz.getOptions().size() * 2; i += 2) {
            View divider = mInflater
                    .inflate(R.layout.quiz_body_page_subquiz_options_divider, areaOptions, false);
            areaOptions.addView(divider, i);
        }
    }

    // These sub-quiz types show their options without letter prefixes
    private boolean hasPrefix(AbstractSubQuiz subQuiz) {
        boolean hasPrefix = true;
        switch (subQuiz.getType()) {
        case 20:
        case 25:
        case 30:
            hasPrefix = false;
            break;
        default:
            hasPrefix = true;
        }
        return hasPrefix;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        AbstractSubQuiz subQuiz = (AbstractSubQuiz) btn.getTag();
        // The button id is the option index assigned while binding.
        subQuiz.check(btn.getId(), isChecked);

        RadioGroup rg = (RadioGroup) btn.getParent();
        // Every child is redrawn so sibling icons reflect the new selection.
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).invalidate();
        }
        if (null != mOnSubmitDirectlyListener) {
            mOnSubmitDirectlyListener.onSubmitDirectly(mQuiz);
        }
    }

    // disable me!
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes rows unselectable as list items, so input comes
        // only through the option buttons inside them.
        return false;
    }

    private static class ViewHolder {
        private TextView tvType;
        private WebView wvBody;
        private RadioGroup areaOptions;
        private TextView tvAnswerResult;
        private ImageView ivResultIndicator;
    }

    private String getPrefix(int index) {
        // Example: index 0 gives "A." and index 3 gives "D.".
        return (char) (index + 'A') + ".";
    }

    private boolean isReadingMode() {
        return QuizMode.READING == mMode;
    }

    private boolean isExceptedAnswerVisible() {
        // The expected answer appears in reading mode or once the quiz is answered.
        return isReadingMode() || mQuiz.hasAnswered();
    }

    private boolean isActualAnswerVisible() {
        return mQuiz.hasAnswered();
    }

    private boolean isOptionEditable() {
        return !isReadingMode() && !mQuiz.hasAnswered();
    }
}
