/*
 * Holds a prompt text and its related phone number as public fields.
 */
package com.veltaria.mo.suiping;

public class SuipingInfo {
    public  String prompt;//具体文字提示
    public  String prompt_tel;//关联电话
}
