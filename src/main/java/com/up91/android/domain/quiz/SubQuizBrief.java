/*
 * Self-graded short-answer sub-question with two fixed self-assessment options; choosing the first
 * counts as correct, and the server gets 1 or 2.
 */
package com.up91.android.domain.quiz;

import java.util.Arrays;
import java.util.List;

/**
 * 简答题
 * 
 */
public class SubQuizBrief extends AbstractSubQuiz {
    private static final long serialVersionUID = 1L;
    private final static List<String> OPTIONS = Arrays.asList("这题我会,对下答案", "这题不会,看下答案");
    private final static boolean[] CHECK_LIST = new boolean[]{true, false};
    public final static String RIGHT = "1";
    public final static String WRONG = "2";
    
    @Override
    public boolean[] getExpectedAnswer() {
        // The first option is always the expected one, so isRight holds only when the user picked
        // it.
        return CHECK_LIST;
    }

    @Override
    public List<String> getOptions() {
        return OPTIONS;
    }

    public String getActualAnswerDisp() {
        return null;
    }
    
    @Override
    public String prepareAnswerForServer() {
        // Sends RIGHT when the first option was chosen and WRONG otherwise.
        return this.getActualAnswer()[0] ? RIGHT : WRONG;
    }
    
    @Override
    public void check(int index, boolean checked) {
        super.check(index, checked);
        // After each call the other index holds the opposite value, so unchecking one option
        // checks the other.
        this.getDraftAnswer()[1 - index] = !this.getDraftAnswer()[index];
    }
}
