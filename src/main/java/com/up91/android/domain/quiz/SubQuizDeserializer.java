/*
 * Lets Gson build the right concrete sub-question class. It reads the BaseQuestionType number from
 * each JSON object, then hands normal field mapping back to the context. Quiz registers it for
 * AbstractSubQuiz, so it runs for each element of SubQuestions.
 */
package com.up91.android.domain.quiz;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.up91.android.domain.exception.UnsupportedQuizTypeException;

import java.lang.reflect.Type;

/**
 * 小题反序列化器.<br>
 * 依据type 值自动匹配到 {@link SubQuizSingle}, {@link SubQuizMulti}, {@link SubQuizBrief} 以及 {@link SubQuizTorF}类
 * 
 */
public class SubQuizDeserializer implements JsonDeserializer<AbstractSubQuiz> {
    @Override
    public AbstractSubQuiz deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        int questionType = json.getAsJsonObject().get("BaseQuestionType").getAsInt();
        Class<?> clz = null;
        // The mapping matches isSingleChoice: 10 is single choice, 15 and 18 multiple choice, 20
        // and 25 short answer, and 30 true or false.
        switch (questionType) {
            case 10: // 单选
                clz = SubQuizSingle.class;
                break;
            case 15: // 多选
            case 18: // 多选
                clz = SubQuizMulti.class;
                break;
            case 20: // 简答
            case 25: // 简答
                clz = SubQuizBrief.class;
                break;
            case 30: // 判断
                clz = SubQuizTorF.class;
                break;
        }

        // Any other code throws UnsupportedQuizTypeException, failing the parse.
        if (null == clz) {
            throw new UnsupportedQuizTypeException();
        }

        // Delegating with the concrete class avoids coming back into this deserializer, which is
        // registered only for the abstract type.
        return context.deserialize(json, clz);
    }

}
