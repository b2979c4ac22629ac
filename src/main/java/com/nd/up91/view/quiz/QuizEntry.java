/*
 * Selects where QuizNaviFragment loads quiz ids from: a catalog scope or the favorites.
 */
package com.nd.up91.view.quiz;

public enum QuizEntry {
    Spec,
    Favor
}
