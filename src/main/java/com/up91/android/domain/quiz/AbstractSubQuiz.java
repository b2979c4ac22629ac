/*
 * Models one sub-question parsed from server JSON and tracks the user's answer as per-option
 * boolean arrays. check toggles options in a draft array sized to the options. genActualAnswer
 * validates the draft and keeps a copy as the actual answer. isRight compares that copy with the
 * subclass's expected array, and prepareAnswerForServer turns it into letters. Subclasses supply
 * the expected answer and the display text, and may override options, check and the server format.
 */
package com.up91.android.domain.quiz;

import com.google.gson.annotations.SerializedName;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 小题
 * 
 */
public abstract class AbstractSubQuiz implements Serializable {

    private static final long serialVersionUID = 1L;

    private final static String NON_ANSWER_CHECKED_TIP = "未作答";

    // Json Field
    @SerializedName("BaseQuestionType")
    private int type;

    @SerializedName("SubjectQuestionTypeTitle")
    private String typeName;

    @SerializedName("Body")
    private String body;

    @SerializedName("Explanation")
    private String explanation;

    @SerializedName("Options")
    private List<String> options;

    /**
     * Raw answer text from the server. Subclasses parse it into a boolean array, for example
     * letters for choice questions.
     */
    @SerializedName("Answer")
    private String expectiedAnswer;

    /**
     * Created lazily, so the options must be available at first use; its length fixes how many
     * options can be checked.
     */
    private boolean[] draftAnswer;

    /**
     * 实际选择
     */
    private boolean[] actualAnswer;

    public String getTypeName() {
        return typeName;
    }

    /**
     * @return 该小题的类型。
     */
    public final int getType() {
        return type;
    }

    /**
     * @return 该小题的题干。可能为html代码或纯文本。
     */
    public final String getBody() {
        return body;
    }

    public final String getExplanation() {
        return explanation;
    }

    /**
     * @return 选项列表。
     */
    public List<String> getOptions() {
        return options;
    }

    public abstract boolean[] getExpectedAnswer();

    /**
     * @return 返回文本形式的标准答案。
     */
    public String getExpectedAnswerDisp() {
        return expectiedAnswer;
    }

    /**
     * @return 返回文本形式的实际答案。
     */
    public abstract String getActualAnswerDisp();

    /**
     * @return 返回草稿(未最终确定)答案。由于初始化时可能会不含参数, 所以使用初始化函数返回。
     *         依赖选项数量{@link #getOptions()}, 需进行非空性检查
     */
    public final boolean[] getDraftAnswer() {
        if (null == this.draftAnswer) {
            // Allocated on first access with every option unchecked.
            this.draftAnswer = new boolean[this.getOptions().size()];
        }
        return this.draftAnswer;
    }

    /**
     * @return 返回实际答案。由于可能未进行作答，所以可能为空。
     */
    public final boolean[] getActualAnswer() {
        return this.actualAnswer;
    }

    public final boolean hasActualAnswer() {
        return this.actualAnswer != null;
    }

    public boolean isRight() {
        // Arrays.equals gives false while the actual answer is still null, and also when the two
        // lengths differ.
        return Arrays.equals(this.getExpectedAnswer(), this.getActualAnswer());
    }

    public String prepareAnswerForServer() {
        StringBuilder actualAnsBuilder = new StringBuilder();
        // Needs an actual answer. Each checked index maps to a letter counted from A, so {true,
        // false, true} gives AC.
        for (int i = 0; i < this.getActualAnswer().length; i++) {
            if (this.getActualAnswer()[i]) {
                actualAnsBuilder.append((char) ('A' + i));
            }
        }
        return actualAnsBuilder.toString();
    }

    /**
     * 根据当前选择, 生成最终答案。
     * 
     * @throws IllegalAnswerException
     *             答案不合法
     */
    public final void genActualAnswer() throws IllegalAnswerException {
        validateDraftAnswer();
        // The clone keeps later check calls on the draft from changing the answer that was fixed.
        this.actualAnswer = ArrayUtils.clone(this.getDraftAnswer());
    }

    /**
     * 验证答案合法性
     * 
     * @throws IllegalAnswerException
     *             未选中任何选项
     */
    protected boolean validateDraftAnswer() throws IllegalAnswerException {
        // A draft with no option checked is rejected with the unanswered tip.
        if (!ArrayUtils.contains(getDraftAnswer(), true)) {
            throw new IllegalAnswerException(NON_ANSWER_CHECKED_TIP);
        }
        return true;
    }

    /**
     * 编辑指定选项的选中状态。
     */
    public void check(int index, boolean checked) {
        // No bounds check; an index outside the options throws ArrayIndexOutOfBoundsException.
        this.getDraftAnswer()[index] = checked;
    }

    /**
     * @return 是否为单选题。
     * @throws UnsupportedQuizTypeException
     */
    public boolean isSingleChoice() throws UnsupportedQuizTypeException {
        // Codes 10, 20, 25 and 30 count as single choice and 15 and 18 as multiple; any other code
        // throws.
        switch (this.type) {
            case 10: // 单选
            case 20: // 简答
            case 25: // 简答
            case 30: // 判断
                return true;
            case 15: // 多选
            case 18: // 多选
                return false;
            default:
                throw new UnsupportedQuizTypeException();
        }
    }

    /**
     * @return 是否为客观题
     */
    public boolean isObjective() {
        // Only codes 20 and 25 count as non-objective; every other code, unknown ones included,
        // returns true.
        switch (this.type) {
            case 20: // 简答
            case 25: // 简答
                return false;
            default:
                return true;

        }
    }
}
