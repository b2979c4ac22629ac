package com.nd.up91.view.quiz;

/**
 * Decides whether explanations show before answering (READING) or only after (PRACTICE).
 */
public enum QuizMode {
    /** 浏览模式; 训练模式 */
    READING, PRACTICE
}
