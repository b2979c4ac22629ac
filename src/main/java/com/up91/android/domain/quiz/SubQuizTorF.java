/*
 * True-or-false sub-question with two fixed options; both the display text and the server answer
 * are the option text itself.
 */
package com.up91.android.domain.quiz;

import java.util.Arrays;
import java.util.List;

/**
 * 判断题
 *
 */
public class SubQuizTorF extends AbstractSubQuiz {
	private static final long serialVersionUID = 1L;
	private static final String RIGHT = "对";
	private static final String WRONG = "错";
	private final static List<String> OPTIONS = Arrays.asList(RIGHT, WRONG);
	private final static boolean[] RIGHT_CHECK_LIST = new boolean[]{true, false};
	private final static boolean[] WRONG_CHECK_LIST = new boolean[]{false, true};
	
	@Override
	public boolean[] getExpectedAnswer() {
	    // Any expected text other than the first option's text maps to the second option.
	    return RIGHT.equals(this.getExpectedAnswerDisp()) ? RIGHT_CHECK_LIST : WRONG_CHECK_LIST;
	}

	@Override
	public List<String> getOptions() {
		return OPTIONS;
	}

	public String getActualAnswerDisp() {
		// Index 0 being set means the first option was chosen.
		return this.getActualAnswer()[0] ? RIGHT : WRONG;
	}
	
	@Override
	public String prepareAnswerForServer() {
	    // Sends the option text rather than the parent's letter form.
	    return this.getActualAnswer()[0] ? RIGHT : WRONG;
	}
	
	@Override
	public void check(int index, boolean checked) {
		super.check(index, checked);
		// Same pairing as the short-answer type: after each call the two options hold opposite
		// values.
		this.getDraftAnswer()[1 - index] = !this.getDraftAnswer()[index];
	}
}
