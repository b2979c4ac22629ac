/*
 * Multiple-choice sub-question whose expected answer string holds one capital letter per correct
 * option; AC marks the first and third options.
 */
package com.up91.android.domain.quiz;

public class SubQuizMulti extends AbstractSubQuiz {
	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean[] getExpectedAnswer() {
		boolean[] checkList = new boolean[this.getOptions().size()];
		
		String expectedAnswer = this.getExpectedAnswerDisp();
		for (char c : expectedAnswer.toCharArray()) {
			checkList[c - 'A'] = true;
		}
		return checkList;
	}

	public String getActualAnswerDisp() {
		// Shows the actual answer in the same letter form that is sent to the server.
		return super.prepareAnswerForServer();
	}
}
