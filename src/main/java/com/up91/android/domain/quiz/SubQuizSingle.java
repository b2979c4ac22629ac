/*
 * Single-choice sub-question: the first letter of the expected answer picks the one correct
 * option, and checking an option clears the others.
 */
package com.up91.android.domain.quiz;

import org.apache.commons.lang3.ArrayUtils;

public class SubQuizSingle extends AbstractSubQuiz {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean[] getExpectedAnswer() {
		boolean[] checkList = new boolean[this.getOptions().size()];
		
		String expectedAnswer = this.getExpectedAnswerDisp();
		// Only the first character counts, so B sets index 1.
		char c = expectedAnswer.charAt(0);
		checkList[c - 'A'] = true;
		
		return checkList;
	}

	public String getActualAnswerDisp() {
		// Turns the first checked index back into its letter, so index 2 gives C.
		int index = ArrayUtils.indexOf(this.getActualAnswer(), true);
		return String.valueOf((char) (index + 'A'));
	}
	
	
    @Override
    public void check(int index, boolean checked) {
        super.check(index, checked);
        // Unchecking leaves the other options alone, so the draft can end with nothing checked,
        // which genActualAnswer then rejects.
        if (checked) {
            for (int i = 0; i < this.getDraftAnswer().length; i++) {
                if (i != index) {
                    this.getDraftAnswer()[i] = !this.getDraftAnswer()[index];
                }
            }            
        }
    }
	
}
