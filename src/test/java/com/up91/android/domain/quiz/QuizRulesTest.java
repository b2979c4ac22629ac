/*
 * Unit tests of the quiz model built straight from JSON with the sub-quiz deserializer: the class
 * each type code gives, how checking an option changes the draft answer, the answer string sent
 * for each type and how it is judged, composite explanations and unanswered errors. A sub-quiz is
 * checked and genActualAnswer called before its answer is read or sent. The last test loads
 * quizzes through Quiz.loadQuizzes, so it logs in and sets a course first.
 */
package com.up91.android.domain.quiz;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nd.up91.TestBase;
import com.up91.android.domain.Course;
import com.up91.android.domain.User;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;

import org.junit.Test;

import java.util.List;

public class QuizRulesTest extends TestBase {
    /**
     * Registering the deserializer for AbstractSubQuiz makes each entry of SubQuestions the
     * subclass for its type code.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(AbstractSubQuiz.class, new SubQuizDeserializer()).create();

    /**
     * Every sub-question gets four options, a to d; e.g. sub(10, "C") is single choice with answer
     * C and explanation 解10.
     */
    private static String sub(int type, String answer) {
        return "{\"BaseQuestionType\":" + type + ",\"Options\":[\"a\",\"b\",\"c\",\"d\"],\"Answer\":\"" + answer
                + "\",\"Explanation\":\"解" + type + "\"}";
    }

    private static Quiz quiz(int type, String... subs) {
        return GSON.fromJson("{\"Id\":9,\"BaseQuestionType\":" + type + ",\"ComplexExplanation\":\"总解\","
                + "\"SubQuestions\":[" + String.join(",", subs) + "]}", Quiz.class);
    }

    /**
     * genActualAnswer throws when nothing is checked, so callers pass at least one option index.
     */
    private static AbstractSubQuiz one(int type, String answer, int... checks) throws Exception {
        AbstractSubQuiz s = quiz(type, sub(type, answer)).getSubQuizzes().get(0);
        for (int c : checks) {
            s.check(c, true);
        }
        s.genActualAnswer();
        return s;
    }

    /**
     * One character per draft slot, 1 for checked: 0010 means option 2 alone.
     */
    private static String draft(AbstractSubQuiz s) {
        StringBuilder sb = new StringBuilder();
        for (boolean b : s.getDraftAnswer()) {
            sb.append(b ? '1' : '0');
        }
        return sb.toString();
    }

    @Test
    public void deserializerPicksTypeAndRefusesUnknown() {
        Class<?>[] expected = {SubQuizSingle.class, SubQuizMulti.class, SubQuizMulti.class, SubQuizBrief.class,
                SubQuizBrief.class, SubQuizTorF.class};
        int[] types = {10, 15, 18, 20, 25, 30};
        for (int i = 0; i < types.length; i++) {
            // The quiz and its sub-question share the code here, so 15 and 18 both give
            // SubQuizMulti, and 20 and 25 both give SubQuizBrief.
            assertSame(expected[i], quiz(types[i], sub(types[i], "A")).getSubQuizzes().get(0).getClass());
        }
        assertThrows(UnsupportedQuizTypeException.class, () -> quiz(40, sub(40, "A")));
    }

    @Test
    public void checkingFollowsEachType() {
        AbstractSubQuiz single = quiz(10, sub(10, "A")).getSubQuizzes().get(0);
        single.check(0, true);
        // Single choice keeps one checked slot: checking option 2 clears option 0.
        single.check(2, true);
        assertEquals("0010", draft(single));
        single.check(2, false);
        assertEquals("0000", draft(single));
        AbstractSubQuiz multi = quiz(15, sub(15, "A")).getSubQuizzes().get(0);
        multi.check(0, true);
        multi.check(3, true);
        assertEquals("1001", draft(multi));
        // True/false and brief keep two slots whatever the options list holds, and unchecking one
        // selects the other: 10 becomes 01.
        for (int type : new int[] {30, 20}) {
            AbstractSubQuiz s = quiz(type, sub(type, "对")).getSubQuizzes().get(0);
            s.check(1, true);
            assertEquals("01", draft(s));
            s.check(0, true);
            assertEquals("10", draft(s));
            s.check(0, false);
            assertEquals("01", draft(s));
        }
    }

    @Test
    public void answerSentAndJudged() throws Exception {
        AbstractSubQuiz s = one(10, "C", 2);
        assertEquals("C", s.prepareAnswerForServer());
        assertTrue(s.isRight());
        assertFalse(one(10, "C", 1).isRight());
        // Checking 3 then 1 still gives BD, so the answer follows option order, not click order.
        s = one(18, "BD", 3, 1);
        assertEquals("BD", s.prepareAnswerForServer());
        assertTrue(s.isRight());
        assertFalse(one(15, "ABD", 0, 1).isRight());
        s = one(30, "错", 1);
        assertEquals("错", s.prepareAnswerForServer());
        assertTrue(s.isRight());
        // True/false sends the option's text, 对 for option 0.
        assertEquals("对", one(30, "错", 0).prepareAnswerForServer());
        assertFalse(one(30, "错", 0).isRight());
        // Brief sub-quizzes send the option index plus one and are right only for 1, whatever the
        // stored answer.
        s = one(25, "", 0);
        assertEquals("1", s.prepareAnswerForServer());
        assertTrue(s.isRight());
        s = one(20, "", 1);
        assertEquals("2", s.prepareAnswerForServer());
        assertFalse(s.isRight());
    }

    @Test
    public void compositeExplanationAndUnansweredSubQuiz() {
        Quiz composite = quiz(50, sub(10, "A"), sub(30, "对"));
        // A composite quiz puts its own explanation first, then each sub-quiz's as 第N小题: with N
        // from 1 and a <br /> after it; a one-sub quiz gives only the sub-quiz's explanation.
        assertEquals("总解第1小题:解10<br />第2小题:解30<br />", composite.getExplanation());
        assertEquals("解15", quiz(15, sub(15, "A")).getExplanation());
        composite.getSubQuizzes().get(0).check(0, true);
        IllegalAnswerException e = assertThrows(IllegalAnswerException.class, composite::genActualAnswer);
        // The message names the unanswered sub-quiz counting from 1; a one-sub quiz gives 未作答 with
        // no number.
        assertEquals("第2小题未作答", e.getMessage());
        e = assertThrows(IllegalAnswerException.class, quiz(10, sub(10, "A"))::genActualAnswer);
        assertEquals("未作答", e.getMessage());
    }

    @Test
    public void quizzesLoadInOrderAndSubmitGetsPerSubResults() throws Exception {
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
        // Quizzes come back in the order asked for, not in id order.
        List<Quiz> quizzes = Quiz.loadQuizzes(1005, 1001);
        assertEquals(1005, quizzes.get(0).getId());
        assertEquals(1001, quizzes.get(1).getId());
        Quiz q = quizzes.get(0);
        // Submitting before genActualAnswer is refused.
        assertThrows(IllegalAnswerException.class, () -> q.submit(5));
        List<AbstractSubQuiz> subs = q.getSubQuizzes();
        subs.get(0).check(3, true);
        subs.get(1).check(0, true);
        subs.get(2).check(0, true);
        subs.get(2).check(1, true);
        subs.get(2).check(2, true);
        q.genActualAnswer();
        // One result per sub-quiz, 1 for right and 0 for wrong: option 0 on the true/false second
        // sub-quiz is wrong, so the whole quiz is not right.
        assertArrayEquals(new int[] {1, 0, 1}, q.submit(5));
        assertFalse(q.isRight());
    }
}
