/*
 * Carries one public int score from the constructor, mutable afterward.
 */
package com.veltaria.mo.event;

public class ScoreHolder {

    public int score;

    public ScoreHolder(int score){
        this.score=score;
    }
}
