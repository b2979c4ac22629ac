/*
 * Represents one whole question, possibly a case with several sub-questions, loaded from the
 * server's question-list JSON and cached on disk by id. loadQuiz checks the file cache, then falls
 * back to loadQuizzes and loadQuizFromRemote. There a custom deserializer picks each
 * sub-question's class from its type code. genActualAnswer fixes every sub-answer, after which
 * hasAnswered is true and submit can send one answer string per sub-question. Explanations and
 * correctness are combined across the sub-questions.
 */
package com.up91.android.domain.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.util.Preconditions;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.cache.FileCache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Quiz implements Serializable {
    private static final long serialVersionUID = 8623724302220612622L;

    private static final String CACHE_NAME = "Quiz";

    /**
     * Shared by all instances and written only by loadQuiz, keyed by the decimal id string from
     * genKey.
     */
    private static FileCache<String, Quiz> cache;
    static {
        cache = new FileCache<String, Quiz>(Config.CACHE_PATH, CACHE_NAME);
    }

    private static String genKey(int id) {
        return String.valueOf(id);
    }

    @SerializedName("Id")
    private int id;

    @SerializedName("ComplexBody")
    private String complexBody;

    /**
     * 总题(案例)的解析
     */
    @SerializedName("ComplexExplanation")
    private String complexExplanation;

    @SerializedName("BaseQuestionType")
    private int baseQuizType;

    @SerializedName("SubQuestions")
    private List<AbstractSubQuiz> subQuizzes;

    /**
     * @return 该总题(案例)的ID
     */
    public int getId() {
        return id;
    }

    /**
     * @return 该总题(案例)的题干(html).
     */
    public String getComplexBody() {
        return complexBody;
    }

    /**
     * @return 该总题(案例)的标准解析(html).
     */
    public String getComplexExplanation() {
        return complexExplanation;
    }

    /**
     * @return 该总题(案例)的解析(html).
     */
    public String getExplanation() {
    	String explanation;
        // Type 50 builds a combined explanation: the case explanation, then for each sub-question
        // a numbered prefix, its explanation and a line break. With two sub-questions that gives
        // case text, item 1, break, item 2, break. Other types use the first sub-question's
        // explanation alone.
        if (50 == this.baseQuizType) {
            StringBuilder expBuilder = new StringBuilder(this.complexExplanation);
            for (int i = 0; i < subQuizzes.size(); i++) {
                AbstractSubQuiz subquiz = this.subQuizzes.get(i);
                expBuilder.append(String.format("第%d小题:", i + 1));
                expBuilder.append(subquiz.getExplanation());
                expBuilder.append("<br />");
            }
            explanation = expBuilder.toString();
        } else {
            explanation = this.subQuizzes.get(0).getExplanation();
        }
        return explanation;
    }

    /**
     * @return 该总题(案例)的类型
     */
    public int getBaseQuizType() {
        return baseQuizType;
    }

    /**
     * 获取该总题(案例)下的小题目列表.
     */
    public List<AbstractSubQuiz> getSubQuizzes() {
        return this.subQuizzes;
    }

    /**
     * @return 该总题(案例)是否已作答.
     */
    public boolean hasAnswered() {
        // Starts true, so a quiz with no sub-questions counts as answered.
        boolean answered = true;
        for (AbstractSubQuiz subQuiz : this.subQuizzes) {
            if (!subQuiz.hasActualAnswer()) {
                answered = false;
                break;
            }
        }
        return answered;
    }

    public void genActualAnswer() throws IllegalAnswerException {

        // Stops at the first failing sub-question, while earlier ones keep the actual answers they
        // just received.
        for (int i = 0; i < this.subQuizzes.size(); i++) {
            AbstractSubQuiz subQuiz = this.subQuizzes.get(i);
            try {
                subQuiz.genActualAnswer();
            } catch (IllegalAnswerException ex) {
                ex.printStackTrace();
                // With several sub-questions the message gets the 1-based sub-question number in
                // front, so a failure in the second names item 2. A lone sub-question rethrows the
                // original exception.
                if (1 < subQuizzes.size()) {
                    // 包装多小题错误
                    String msg = String.format("第%d小题%s", i + 1, ex.getMessage());
                    throw new IllegalAnswerException(msg);
                } else {
                    throw ex;
                }
            }
        }
    }

    /**
     * 是否所有小题都正确(完成作答)
     */
    public boolean isRight() {
        // Stops at the first wrong sub-question. An unanswered one counts as wrong because its
        // actual array is null.
        boolean correct = true;
        for (AbstractSubQuiz subQuiz : this.subQuizzes) {
            if (!subQuiz.isRight()) {
                correct = false;
                break;
            }
        }
        return correct;
    }

    /**
     * 获取总题<st>按提交格式</st>的实际答案.
     */
    private List<String> getGeneralActualAnswer() {
        // Guards prepareAnswerForServer, which needs every actual answer to be set.
        if (!hasAnswered()) {
            throw new IllegalStateException();
        }

        List<String> answers = new ArrayList<String>();
        for (AbstractSubQuiz subQuiz : this.subQuizzes) {
            answers.add(subQuiz.prepareAnswerForServer());
        }
        return answers;
    }

    /**
     * 加载指定的问题列表
     * 
     * @param quizIds
     * @return 给定顺序的问题列表。
     */
    public static List<Quiz> loadQuizzes(int... quizIds) {
        // validate args
        Preconditions.validateNullArray("未指定题目ID", quizIds);
        // load data from remote server
        return loadQuizFromRemote(quizIds);
    }

    /**
     * 读取问题. 有需要则会从网络加载.和读取多个问题不同, 本函数会限制单一参数, 并会检查本地以及服务器可能的数据返回错误(无数据等). 若需要进行多问题加载,
     * 请使用{@link #loadQuizzes}
     * 
     * @param quizId
     */
    public static Quiz loadQuiz(int quizId) {
        // Looks in the cache first. On a miss the quiz is fetched, and an empty or missing result
        // becomes OperationFailException rather than a null return.
        Quiz quiz = cache.get(genKey(quizId));
        if (null == quiz) {
            List<Quiz> quizzes = loadQuizzes(quizId);
            if (null != quizzes && 0 < quizzes.size()) {
                quiz = quizzes.get(0);
            }
            if (null == quiz) {
                throw new OperationFailException();
            }
            // Only successful single loads are cached; loadQuizzes never writes to the cache.
            cache.put(genKey(quizId), quiz);
        }
        return quiz;
    }

    /**
     * 从服务器获取题目.
     * 
     * @param quizIds
     */
    @SuppressWarnings("unchecked")
    private static List<Quiz> loadQuizFromRemote(int... quizIds) {

        Params params = new Params();
        for (int quizId : quizIds) {
            // Each id is put under the same questionIds key, once per id and in argument order.
            params.put(Fields.QUESTION_IDS, quizId);
        }
        String json = UPServer.getServer().doPost(Commands.GET_QUESTION_LIST, params);

        Type listType = new TypeToken<List<Quiz>>() {}.getType();
        // The adapter is needed because AbstractSubQuiz is abstract, and Gson cannot create
        // instances of it for the SubQuestions elements on its own.
        Gson gson = new GsonBuilder().registerTypeAdapter(AbstractSubQuiz.class, new SubQuizDeserializer()).create();

        return gson.fromJson(json, listType);
    }

    /**
     * 提交作答。
     * 
     * @param costSeconds
     * @throws IllegalAnswerException
     */
    public int[] submit(long costSeconds) throws IllegalAnswerException {
        // Checked here as well as in getGeneralActualAnswer, so the caller gets
        // IllegalAnswerException rather than IllegalStateException.
        if (!hasAnswered()) {
            throw new IllegalAnswerException();
        }

        List<String> answers = getGeneralActualAnswer();
        Preconditions.validateNullList("答案没有内容", answers);

        Params postParams = new Params();
        postParams.put(Fields.PLAT_CODE, Config.ORIGIN);
        postParams.put(Fields.QUESTION_ID, this.id);
        postParams.put(Fields.COST_SECONDS, costSeconds);

        Params headParams = new Params();
        headParams.put(Fields.Header.CATEGORY, HeaderParams.Category.answer);
        headParams.put(Fields.Header.ACTION, HeaderParams.Action.save);
        // The header value carries the quiz id, the same value as the questionId field.
        headParams.put(Fields.Header.VALUE, this.id);

        // Answers are added in sub-question order, one answers entry each.
        for (String answer : answers) {
            postParams.put(Fields.ANSWERS, answer);
        }

        String json = UPServer.getServer().doPost(Protocol.Commands.SUBMIT_ANSWER, postParams, headParams);
        return ResultExtractor.extractAnswerResultType(json);
    }
}
