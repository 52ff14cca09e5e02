/*
 * Contract for a number display set through an int or float withNumber, setDuration, an end
 * listener and start.
 */
package com.veltaria.mo.dto;

import com.veltaria.mo.view.RiseNumberTextView;

public interface IRiseNumber {

    void setDuration(long duration);

    void start();

    void withNumber(int number);

    void withNumber(float number);

    void setOnEndListener(RiseNumberTextView.OnEndListener onEndListener);

}
