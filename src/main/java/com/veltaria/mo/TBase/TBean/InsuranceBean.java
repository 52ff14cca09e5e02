package com.veltaria.mo.TBase.TBean;

/**
 * Insurance policy details. policyStatus and status are ints; dates, amounts and the other status
 * fields are kept as strings exactly as received.
 */
public class InsuranceBean {
    public String effectiveDate;
    public String expiryDate;
    public String expiryStatus;
    public String policyCode;
    public String policyEndLine;
    public String policyNo;
    public String parentPolicyNo;
    public String policyStartLine;
    public int policyStatus;
    public String tenDaysStatus;
    public int status;
    public String statusName;
    public String sumInsured;
    public String premium;

}
